package com.example.gamelogic.model

import kotlinx.serialization.Serializable

/**
 * Define las etapas de juego para el modo Conquista.
 */
@Serializable
enum class ConquistaStage {
    /**
     * Declared first, so ALIANZAS has ordinal 0 and compares below INDIVIDUAL.
     */
    ALIANZAS,
    INDIVIDUAL
}
