package com.example.jddapp.ui.screens

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.gamelogic.engine.GameEngine
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * Factory que se encarga de proveer el [GameEngine] y el [SavedStateHandle]  para el [PartidaEnJuegoViewModel].
 *
 * Su rol:
 * - Acá se declaran las dependencias necesarias (SavedStateHandle para manejar el estado de navegación, y GameEngine para la lógica de partida).
 * - Luego se instancia el [PartidaEnJuegoViewModel] pasando directamente estas dependencias.
 *
 * @param savedStateHandle Manejador de estado que conserva los argumentos de navegación (por ejemplo, la configuración inicial de la partida).
 * @param gameEngine Motor lógico del juego, encargado de procesar movimientos y estados de juego.
 */
class PartidaEnJuegoViewModelFactory(
    private val savedStateHandle: SavedStateHandle,
    private val gameEngine: GameEngine
) : ViewModelProvider.Factory {

    /**
     * Crea una instancia del [PartidaEnJuegoViewModel] con las dependencias necesarias.
     *
     * @throws IllegalArgumentException si la [modelClass] solicitada no es de tipo [PartidaEnJuegoViewModel].
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Acepta PartidaEnJuegoViewModel o un supertipo suyo; la instancia recibe el mismo
        // SavedStateHandle y GameEngine pasados al constructor de la factory.
        if (modelClass.isAssignableFrom(PartidaEnJuegoViewModel::class.java)) {
            // El cast no se puede verificar porque T se borra; la comprobación anterior garantiza
            // que el tipo encaja.
            @Suppress("UNCHECKED_CAST")
            return PartidaEnJuegoViewModel(savedStateHandle, gameEngine) as T
        }
        // Incluye el nombre de la clase pedida para ubicar qué pantalla usó mal la factory.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
