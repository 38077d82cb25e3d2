package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color

/**
 * Selector de color abierto: para qué sirve el color elegido, el título del diálogo, los colores
 * que ofrece y el jugador o equipo al que se aplica.
 */
data class ActiveColorPickerSession(
    val purpose: ColorPickerPurpose,
    val title: String,
    val availableColors: List<Color>,
    val targetPlayerId: String? = null,
    val targetTeamId: String? = null
)
