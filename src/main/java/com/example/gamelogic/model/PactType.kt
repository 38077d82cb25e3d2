/*
 * Declares the four pact types as an enum that kotlinx.serialization can serialize.
 */
package com.example.gamelogic.model

import kotlinx.serialization.Serializable

// --- Tipos de Pacto ---

@Serializable
enum class PactType {
    UNO_X_UNO,
    UNO_X_DOS,
    DOS_X_UNO,
    CERO_X_UNO,
}
