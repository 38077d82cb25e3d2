package com.example.jddapp

import java.net.URLEncoder

/**
 * Objeto que centraliza todas las rutas de navegación de la aplicación.
 */
object AppRoutes {
    /**
     * Los nombres entre llaves deben coincidir con los argumentos que lee cada pantalla; las
     * funciones de abajo arman la ruta concreta.
     */
    const val INICIO = "inicio"
    const val SELECCION_MODO = "seleccion_modo"
    const val DETALLE_JUGADOR = "detalle_jugador/{playerId}"
    const val DETALLE_EQUIPO = "detalle_equipo/{teamId}"

    // Ruta con el argumento opcional configJson.
    const val CONFIGURACION_PARTIDA = "configuracion_partida/{modoId}?configJson={configJson}"

    // Ruta para la pantalla del juego, recibe la configuración de la partida.
    const val PARTIDA_EN_JUEGO = "partida_en_juego/{configJson}"

    /** Ruta de la pantalla de configuración; el JSON, si lo hay, se codifica para la URL. */
    fun configuracionPartidaRoute(modoId: String, configJson: String? = null): String {
        // Con null se omite la consulta y configJson queda sin valor, como argumento opcional.
        return if (configJson != null) {
            // Escapa "/", "?", "&" y "=" del JSON (y los espacios pasan a "+") para que quede como
            // un solo valor de consulta.
            val encodedJson = URLEncoder.encode(configJson, "UTF-8")
            "configuracion_partida/$modoId?configJson=$encodedJson"
        } else {
            "configuracion_partida/$modoId"
        }
    }

    /** Ruta para Repetir Partida */
    fun repetirPartidaRoute(modoId: String, configJson: String) = "configuracion_partida/$modoId?configJson=$configJson"

    /** Ruta dinámica para cargar un detalle de jugador. */
    fun detalleJugadorRoute(playerId: String) = "detalle_jugador/$playerId"

    /** Ruta dinámica para cargar un detalle de equipo. */
    fun detalleEquipoRoute(teamId: String) = "detalle_equipo/$teamId"

    /** Genera la ruta para la pantalla de partida. */
    fun partidaEnJuegoRoute(configJson: String) = "partida_en_juego/$configJson"
}
