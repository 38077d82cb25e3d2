/*
 * Shows one player's detail while a game is running. It finds the back stack entry of the running
 * game's route, and gets or creates the game view model from that entry's store, with a factory
 * built from the entry's saved state and the game engine. It then reads the player id argument and
 * passes both to the detail screen. The game route must already be on the back stack, because the
 * lookup throws otherwise.
 */
package com.example.jddapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.gamelogic.console.gameEngine
import com.example.jddapp.ui.screens.PantallaDetalleJugador
import com.example.jddapp.ui.screens.PartidaEnJuegoViewModelFactory
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * The class is itself a composable function of a content scope and a back stack entry, so an
 * instance can serve as a destination's content.
 */
internal class PartidaDetalleJugadorDestination(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The view model is scoped to the running game's entry so it is shared with that screen.
        val partidaBackStackEntry = remember(backStackEntry) {
            navController.getBackStackEntry(AppRoutes.PARTIDA_EN_JUEGO)
        }
        val partidaViewModel: PartidaEnJuegoViewModel = viewModel(
            viewModelStoreOwner = partidaBackStackEntry,
            factory = PartidaEnJuegoViewModelFactory(
                savedStateHandle = partidaBackStackEntry.savedStateHandle,
                gameEngine = gameEngine
            )
        )

        // With no playerId argument, an empty id is passed on to the screen.
        val playerId = backStackEntry.arguments?.getString("playerId") ?: ""
        PantallaDetalleJugador(
            viewModel = partidaViewModel,
            playerId = playerId,
            onClose = { navController.popBackStack() }
        )
    }
}
