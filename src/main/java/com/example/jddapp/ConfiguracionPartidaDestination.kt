/*
 * Navigation destination for the match setup screen. It reads modoId and configJson from the back
 * stack entry's arguments and builds a view model through ConfiguracionPartidaViewModelFactory. It
 * then wires the screen so that a finished configuration JSON pushes the in-game route and back
 * pops this entry.
 */
package com.example.jddapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.jddapp.ui.screens.PantallaConfiguracionPartida
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel

class ConfiguracionPartidaDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing modoId argument becomes an empty string, while configJson stays nullable and
        // reaches the factory as null.
        val modoId = backStackEntry.arguments?.getString("modoId").orEmpty()
        val configJsonFromArgs = backStackEntry.arguments?.getString("configJson")

        // La factory crea un SavedStateHandle con los argumentos de navegación
        val factory = ConfiguracionPartidaViewModelFactory(
            modoId = modoId,
            configJson = configJsonFromArgs
        )

        // viewModel() caches per ViewModelStoreOwner, so the factory runs only the first time for
        // this entry, and later recompositions reuse that instance with its original arguments.
        val viewModel: ConfiguracionPartidaViewModel = viewModel(
            factory = factory
        )

        // Navegar a la partida con el JSON de configuración
        val onConfigJsonChanged: (String) -> Unit = { configJson ->
            val route = AppRoutes.partidaEnJuegoRoute(configJson)
            navController.navigate(route)
        }

        // The match is pushed on top, so this configuration entry stays beneath it.
        PantallaConfiguracionPartida(
            viewModel = viewModel,
            onConfigJsonChanged = onConfigJsonChanged,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
