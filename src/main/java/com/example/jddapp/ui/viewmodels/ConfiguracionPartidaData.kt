package com.example.jddapp.ui.viewmodels

import kotlinx.serialization.Serializable

// Clase para guardar los datos de la configuración de la partida de manera serializable
@Serializable
data class ConfiguracionPartidaData(
    val modoDeJuegoDisplayName: String,
    val jugadoresIndividuales: List<PlayerConfigItem> = emptyList(),
    val equipos: List<TeamSetupItem> = emptyList(),
    val alianzas: List<AlianzaSetupItem> = emptyList(),
    val vidaInicialGlobalInput: String = "100",
    val desafio_pactosPorJugadorInput: String = "2",
    val limiteDeVidaActivo: Boolean = true,
    val aniquilacionActiva: Boolean = false,
    val muerteSubitaActiva: Boolean = false,
    val desafio_suerteJefe1: Int = 7,
    val desafio_suerteJefe2: Int = 7
)
