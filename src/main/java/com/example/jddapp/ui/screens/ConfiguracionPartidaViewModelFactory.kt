package com.example.jddapp.ui.screens

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.gamelogic.engine.GameEngine
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel

/**
 * Factory para crear instancias de [ConfiguracionPartidaViewModel].
 *
 * Su rol es pasar el [SavedStateHandle] y el [GameEngine] al ViewModel.
 */
class ConfiguracionPartidaViewModelFactory(
    private val savedStateHandle: SavedStateHandle,
    private val gameEngine: GameEngine
) : ViewModelProvider.Factory {

    /**
     * Crea el ViewModel solicitado con sus dependencias necesarias.
     *
     * @throws IllegalArgumentException si se intenta usar con una clase distinta a [ConfiguracionPartidaViewModel].
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // También es verdadero si se pide un supertipo, como ViewModel; el cast es no verificado
        // porque T se borra en tiempo de ejecución.
        if (modelClass.isAssignableFrom(ConfiguracionPartidaViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ConfiguracionPartidaViewModel(savedStateHandle, gameEngine) as T
        }
        // Cualquier otra clase falla aquí en vez de recibir un ViewModel del tipo equivocado.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
