package com.example.gamelogic.model

import java.util.UUID

// --- El Estado de la Partida ---

data class GameState(
    val id: String = UUID.randomUUID().toString(),
    val gameMode: GameModeInfo,
    val players: List<Player>,
    val teams: List<Team>,
    val availableAllianceColors: Set<ConsoleColor>,
    val activeBoss: Boss?,
    var firstPlayerBelowQuarterLifeLostId: String? = null,
    var mazoActivations: Int = 0,
    val conquistaStage: ConquistaStage = ConquistaStage.ALIANZAS,
    val limiteDeVidaActivo: Boolean = true,
    val aniquilacionActiva: Boolean = false,
    val muerteSubitaActiva: Boolean = false,
    val lastAliveDuelistName: String? = null
)
