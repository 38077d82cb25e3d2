package com.example.jddapp.ui.viewmodels

import kotlinx.coroutines.flow.update

/**
 * Colaborador responsable de convertir una excepción genérica en un estado de error
 * legible para la UI, actualizando el `uiState` con un mensaje de error formateado.
 */
internal class ErrorStateHandler(private val viewModel: PartidaEnJuegoViewModel) {

    suspend fun handle(e: Throwable) {
        // Loading is cleared so the error replaces the spinner; a null message shows as "Error:
        // null".
        viewModel._uiState.update { it.copy(isLoading = false, error = "Error: ${e.message}") }
    }
}
