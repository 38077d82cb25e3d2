/*
 * Lists the player colors and marks each one bright.
 */
package com.example.gamelogic.model

import kotlinx.serialization.Serializable

@Serializable
enum class ConsoleColor {
    /**
     * Order matters, because the console app picks colors by index.
     */
    ROJO, AZUL, VERDE, AMARILLO, VIOLETA, CYAN, NEGRO, BLANCO, GRIS, GRIS_CLARO,NARANJA,  MAGENTA, CAFE, ROSA;

    // Every color currently counts as bright
    fun isBright(): Boolean {
        // The when has no else, so a new constant must be added to a branch.
        return when (this) {
            ROJO, AZUL, VERDE, AMARILLO, VIOLETA, CYAN, NARANJA, GRIS_CLARO -> true
            NEGRO, BLANCO, GRIS, MAGENTA, CAFE, ROSA -> true
        }
    }
}
