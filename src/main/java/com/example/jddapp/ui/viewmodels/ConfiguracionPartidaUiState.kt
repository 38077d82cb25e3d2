/*
 * Holds, as one immutable value, the whole setup screen for a match: the chosen mode, who plays
 * and in which groups, the numeric settings, the challenge-mode boss, the rule toggles with their
 * dialog flags, and the derived start permissions and error text. Each numeric setting is stored
 * twice, as the raw typed text and its parsed Int.
 */
package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color
import com.example.gamelogic.model.GameModeInfo

/**
 * Every property is a val, so any change means building a new instance, for example with copy().
 * The defaults keep each Input string and its Parsed number equal ("100" and 100, "120" and 120),
 * so a fresh state starts consistent.
 */
data class ConfiguracionPartidaUiState(
    val modoDeJuego: GameModeInfo? = null,
    val jugadoresIndividuales: List<PlayerConfigItem> = emptyList(),
    val equipos: List<TeamSetupItem> = emptyList(),

    // Conquista Mode
    val alianzas: List<AlianzaSetupItem> = emptyList(),

    // Shared / Global
    val vidaInicialGlobalInput: String = "100",
    val vidaInicialGlobalParsed: Int = 100,

    val conquista_alianzasDisponiblesUi: List<Color> = emptyList(),

    // Desafio Mode
    val desafio_configStep: DesafioConfigStep = DesafioConfigStep.JUGADORES,
    val desafio_selectedBossIndex: Int = 0,
    val desafio_jefeNombre: String = "Heracles",
    val desafio_vidaJefeInput: String = "120",
    val desafio_vidaJefeParsed: Int = 120,
    val desafio_defensaJefeInput: String = "0",
    val desafio_defensaJefeParsed: Int = 0,
    val desafio_pactosPorJugadorInput: String = "2",
    val desafio_pactosPorJugadorParsed: Int = 2,

    val activeColorPickerSession: ActiveColorPickerSession? = null,

    val puedeIniciarPartida: Boolean = false,
    val puedeAvanzarAlPasoJefe: Boolean = false,
    val errorMensaje: String? = null,

    val limiteDeVidaActivo: Boolean = true,
    val showLimiteVidaDialog: Boolean = false,

    val aniquilacionActiva: Boolean = false,
    val showAniquilacionDialog: Boolean = false,

    val muerteSubitaActiva: Boolean = false,
    val showMuerteSubitaDialog: Boolean = false,

    val showDesafioJefeInfoDialog: Boolean = false,
    val desafio_suerteJefe1: Int = 7,
    val desafio_suerteJefe2: Int = 7,
    val showSuerteInfoDialog: Boolean = false
)
