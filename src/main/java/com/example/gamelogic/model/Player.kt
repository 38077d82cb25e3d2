/*
 * Holds one player's serializable game state: identity, color, life and defense totals, pact
 * counters and limit, coin flags, optional team and final result.
 */
package com.example.gamelogic.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Each construction without an id gets a fresh random UUID, while copy() keeps the existing one.
 * usedPacts, isDefeated, hasUsedTesoroModerado and finalScore are val, so changing them needs
 * copy().
 */
@Serializable
data class Player(
    val id: String = UUID.randomUUID().toString(),
    var name: String,
    var color: ConsoleColor,
    var initialLife: Int,
    var currentLife: Int,
    var defensePoints: Int = 0,
    var pactsUsed: Int = 0,
    var maxPacts: Int = 1,
    var esElegibleParaMoneda: Boolean = false,
    var monedaEstaActiva: Boolean = false,
    var teamId: String? = null,
    val usedPacts: List<PactType> = emptyList(),
    val isDefeated: Boolean = false,
    val hasUsedTesoroModerado: Boolean = false,
    val finalScore: Int? = null
)
