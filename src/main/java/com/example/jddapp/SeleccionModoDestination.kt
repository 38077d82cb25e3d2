/*
 * Shows the mode picker and, when a mode is chosen, pushes the configuration route for that modoId
 * without popping itself, so going back from configuration returns here.
 */
package com.example.jddapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.jddapp.ui.screens.PantallaSeleccionModo

class SeleccionModoDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        PantallaSeleccionModo(
            onNavigateToConfiguracion = { modoId ->
                navController.navigate(AppRoutes.configuracionPartidaRoute(modoId))
            }
        )
    }
}
