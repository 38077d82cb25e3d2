/*
 * Builds the top bar's action row, showing Ranking and Mazo buttons depending on the game mode and
 * hiding both once the game is over. Each button only forwards its tap to the view model, through
 * showRankingDialog or requestMazoConfirmation.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

internal class TopBarActions(
    private val state: GameState,
    private val isGameOver: Boolean,
    private val model: PartidaEnJuegoViewModel
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
topAppBarScope: RowScope
) {
        // Buttons are laid out left to right and centred vertically in the bar.
        Row(
modifier = Modifier,
horizontalArrangement = Arrangement.Start,
verticalAlignment = Alignment.CenterVertically
                ) {
            // The ranking is only available in the multi-player modes
            val showTopButton = state.gameMode is GameModeInfo.Batalla ||
                    state.gameMode is GameModeInfo.Equipos ||
                    state.gameMode is GameModeInfo.Conquista
            if (showTopButton && !isGameOver) {
                TextButton(
onClick = { model.showRankingDialog() }
                        ) {
                    Text("Ranking")
                }
            }
            // Mazo is offered in every mode except Duelo and Desafio. So Batalla or Conquista show
            // both buttons, and Duelo and Desafio show neither, since neither is a ranking mode.
            val showMazoButton = state.gameMode !is GameModeInfo.Duelo &&
                    state.gameMode !is GameModeInfo.Desafio
            if (showMazoButton && !isGameOver) {
                Button(
onClick = { model.requestMazoConfirmation() },
modifier = Modifier.padding(end = 8.dp),
colors = ButtonDefaults.buttonColors(
containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
contentColor = MaterialTheme.colorScheme.onSurface
                                )
                        ) {
                    Text("Mazo")
                }
            }
        }
    }
}
