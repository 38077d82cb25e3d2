/*
 * Draws the player's moderate-treasure icon as a composable function object, dimming it once the
 * player has used that treasure.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.gamelogic.model.Player

// 💎 ICONO TESORO MODERADO
internal class TesoroModeradoIcon(
    private val iconRes: Int,
    private val jugador: Player
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Alpha is 0.6 once hasUsedTesoroModerado is true and 1 otherwise, read on each call.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = "Tesoro Moderado",
            modifier = Modifier
                .alpha(if (jugador.hasUsedTesoroModerado) 0.6f else 1f),
            contentScale = ContentScale.Fit
        )
    }
}
