package com.example.gamelogic.model

import java.util.UUID

import kotlinx.serialization.Serializable

/**
 * Representa un Boss con sus puntos de vida y características especiales.
 */
@Serializable
data class Boss(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    var initialLife: Int,
    var currentLife: Int,
    var defensePoints: Int = 0,
    var luckNumbers: List<Int> = emptyList()
)
