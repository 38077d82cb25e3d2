package com.example.jddapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.gamelogic.console.gameEngine
import com.example.jddapp.ui.screens.PantallaDetalleEquipo
import com.example.jddapp.ui.screens.PartidaEnJuegoViewModelFactory
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

class PartidaDetalleEquipoDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Usar el backStackEntry de la ruta padre "partida_en_juego"
        // para compartir el ViewModel de la partida en curso
        val partidaEntry = remember(backStackEntry) {
            // Throws IllegalArgumentException when no game entry is on the back stack, so this
            // screen is only reachable from inside a running game.
            navController.getBackStackEntry(AppRoutes.PARTIDA_EN_JUEGO)
        }

        val factory = PartidaEnJuegoViewModelFactory(partidaEntry.savedStateHandle, gameEngine)
        // Scoped to the game entry, this returns the game screen's existing ViewModel; the factory
        // is used only if that entry has none yet.
        val viewModel: PartidaEnJuegoViewModel = viewModel(viewModelStoreOwner = partidaEntry, factory = factory)

        // Leer teamId de los argumentos de la propia entrada de detalle del equipo
        val teamId = backStackEntry.arguments?.getString("teamId").orEmpty()

        PantallaDetalleEquipo(
            viewModel = viewModel,
            teamId = teamId,
            onClose = { navController.popBackStack() }
        )
    }
}
