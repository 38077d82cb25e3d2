package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color

/**
 * Datos del diálogo para crear una alianza en partida; Color.Unspecified significa que aún no se
 * eligió color.
 */
data class AddNewAlianzaDialogState(
    val initiatingPlayerId: String? = null,
    val nombre: String = "",
    val color: Color = Color.Unspecified
)
