package com.example.jddapp

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

/**
 * Grafo de navegación: empieza en la selección de modo y registra cada ruta de AppRoutes que
 * tiene pantalla, con sus argumentos.
 */
@Composable
fun AppNavigationGraph() {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = AppRoutes.SELECCION_MODO) {
        composable(AppRoutes.SELECCION_MODO) { SeleccionModoDestination(navController)(this, it) }
        composable(
            AppRoutes.CONFIGURACION_PARTIDA,
            arguments = listOf(
                navArgument("modoId") { type = NavType.StringType },
                navArgument("configJson") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { ConfiguracionPartidaDestination(navController)(this, it) }
        composable(
            AppRoutes.PARTIDA_EN_JUEGO,
            arguments = listOf(navArgument("configJson") { type = NavType.StringType })
        ) { PartidaEnJuegoDestination(navController)(this, it) }
        composable(
            AppRoutes.DETALLE_JUGADOR,
            arguments = listOf(navArgument("playerId") { type = NavType.StringType })
        ) { PartidaDetalleJugadorDestination(navController)(this, it) }
        composable(
            AppRoutes.DETALLE_EQUIPO,
            arguments = listOf(navArgument("teamId") { type = NavType.StringType })
        ) { PartidaDetalleEquipoDestination(navController)(this, it) }
    }
}
