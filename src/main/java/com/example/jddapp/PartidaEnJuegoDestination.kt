/*
 * Navigation destination for a running match. It wraps the configJson route argument in a
 * SavedStateHandle, obtains PartidaEnJuegoViewModel via PartidaEnJuegoViewModelFactory and shows
 * PantallaPartidaEnJuego. Its callbacks push player or team detail routes, end the game, or return
 * to configuration. The team detail destination fetches the entry registered under
 * AppRoutes.PARTIDA_EN_JUEGO to reuse this view model.
 */
package com.example.jddapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.gamelogic.console.gameEngine
import com.example.jddapp.ui.screens.PantallaPartidaEnJuego
import com.example.jddapp.ui.screens.PartidaEnJuegoViewModelFactory
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

class PartidaEnJuegoDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Leer configJson de los argumentos de la ruta
        val configJsonRaw = backStackEntry.arguments?.getString("configJson").orEmpty()

        // Crear SavedStateHandle con el configJsonRaw
        val savedStateHandle = SavedStateHandle().apply {
            set("configJson", configJsonRaw)
        }

        // Pasa el SavedStateHandle explícitamente a la factory
        val factory = PartidaEnJuegoViewModelFactory(savedStateHandle, gameEngine)
        // The handle built above only matters when no view model exists yet for this entry; on
        // recomposition the stored instance is returned and the new handle is discarded.
        val viewModel: PartidaEnJuegoViewModel = viewModel(
            factory = factory
        )

        // Game termination calls gameEngine.endGame() before popping back to SELECCION_MODO, which
        // stays because inclusive is false.
        PantallaPartidaEnJuego(
            navController = navController,
            viewModel = viewModel,
            gameEngine = gameEngine,
            onPlayerNavigate = { playerId ->
                navController.navigate(AppRoutes.detalleJugadorRoute(playerId))
            },
            onTeamNavigate = { teamId ->
                navController.navigate(AppRoutes.detalleEquipoRoute(teamId))
            },
            onGameTerminated = {
                gameEngine.endGame()
                navController.popBackStack(AppRoutes.SELECCION_MODO, inclusive = false)
            },
            onRepeatPartida = { modoId, configJson ->
                // Volver a la configuración dejando "seleccion_modo" como base de la pila
                navController.navigate(
                    AppRoutes.repetirPartidaRoute(modoId, configJson)
                ) {
                    // Everything above mode selection is popped before the push, leaving mode
                    // selection then configuration, so this match and its view model are dropped.
                    popUpTo(AppRoutes.SELECCION_MODO) { inclusive = false }
                }
            }
        )
    }
}
