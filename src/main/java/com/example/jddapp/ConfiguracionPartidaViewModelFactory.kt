/*
 * Builds ConfiguracionPartidaViewModel by packing the route arguments into a new SavedStateHandle
 * and handing it the shared gameEngine, whatever modelClass is requested.
 */
package com.example.jddapp

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.gamelogic.console.gameEngine
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel

class ConfiguracionPartidaViewModelFactory(
    private val modoId: String,
    private val configJson: String?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val savedStateHandle = SavedStateHandle().apply {
            set("modoId", modoId)
            set("configJson", configJson)
        }
        // The unchecked cast means this factory only works where ConfiguracionPartidaViewModel is
        // the requested type.
        return ConfiguracionPartidaViewModel(
            savedStateHandle = savedStateHandle,
            gameEngine = gameEngine
        ) as T
    }
}
