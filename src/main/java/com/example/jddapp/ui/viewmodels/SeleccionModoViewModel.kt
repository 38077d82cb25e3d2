/*
 * Keeps the mode-selection screen state in a StateFlow that starts with GameModeInfo.allModes and
 * no selection. Each action swaps in an updated copy through update, so collectors get a new
 * value.
 */
package com.example.jddapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.example.gamelogic.model.GameModeInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// ViewModel para PantallaSeleccionModo
class SeleccionModoViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(SeleccionModoUiState())
    /**
     * Read-only view, so only this ViewModel changes the state.
     */
    val uiState: StateFlow<SeleccionModoUiState> = _uiState.asStateFlow()

    fun seleccionarModo(modo: GameModeInfo) {
        _uiState.update {
            it.copy(modoSeleccionado = modo)
        }
    }

    fun toggleOtrosModos() {
        _uiState.update {
            // Flips the flag, so two calls restore it.
            it.copy(otrosModosExpandido = !it.otrosModosExpandido)
        }
    }
}
