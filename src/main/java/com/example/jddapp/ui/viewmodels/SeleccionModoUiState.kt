package com.example.jddapp.ui.viewmodels

import com.example.gamelogic.model.GameModeInfo

// Estado para PantallaSeleccionModo
data class SeleccionModoUiState(
    val modosDisponibles: List<GameModeInfo> = GameModeInfo.allModes,
    val modoSeleccionado: GameModeInfo? = null,
    val otrosModosExpandido: Boolean = false
)
