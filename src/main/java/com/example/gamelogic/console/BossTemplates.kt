/*
 * Builds the boss for a challenge game, starting at full life: 180 points for two challengers, 120
 * for one.
 */
package com.example.gamelogic.console

import com.example.gamelogic.model.Boss

object BossTemplates {
    fun heracles(isTwoPlayer: Boolean): Boss {
        return Boss(
            name = if (isTwoPlayer) "Heracles" else "Heracles", // Puedes renombrar si lo deseas
            initialLife = if (isTwoPlayer) 180 else 120,
            currentLife = if (isTwoPlayer) 180 else 120
        )
    }
}
