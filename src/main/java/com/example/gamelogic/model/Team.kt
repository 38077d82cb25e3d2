/*
 * Serializable team state: name, color, life and defense totals, the two moneda flags and member
 * player ids.
 */
package com.example.gamelogic.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Without an explicit id, each instance gets a random UUID string.
 */
@Serializable
data class Team(
    val id: String = UUID.randomUUID().toString(),
    var name: String = "Equipo",
    var color: ConsoleColor?,
    var initialLife: Int = 0,
    var currentLife: Int = 0,
    var defensePoints: Int = 0,
    var esElegibleParaMoneda: Boolean = false,
    var monedaEstaActiva: Boolean = false,
    val playerIds: List<String>,
    val isDefeated: Boolean = false
)
