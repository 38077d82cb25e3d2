package com.example.jddapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.gamelogic.model.Boss
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.PartidaUiState

/**
 * Composes the boss item in the UI.
 *
 * This function displays a boss card with the boss avatar and, if applicable, indicators for the
 * luck numbers associated with the boss. Clicking the card selects the boss through the view model
 * unless the game is over.
 *
 * @param viewModel The view model responsible for handling game logic.
 * @param activeBoss The currently active boss in the game.
 * @param uiState The current UI state of the game.
 * @param isGameOver Indicates whether the game is over.
 */
@Composable
internal fun LazyItemScope.BossItem(
    viewModel: PartidaEnJuegoViewModel,
    activeBoss: Boss,
    uiState: PartidaUiState,
    isGameOver: Boolean
) {
    Spacer(modifier = Modifier.height(64.dp))
    val bossAvatarRes = viewModel.getBossAvatarResource(activeBoss.name)
    BossCardItem(
        activeBoss,
        bossAvatarRes,
        uiState.isBossSelectedForMenu,
        {
            // The card can still be tapped after the game ends, but the click is dropped and the
            // boss is not selected.
            if (!isGameOver) {
                viewModel.selectBoss()
            }
        })
    // With no luck numbers, both the extra spacer and the row are skipped, leaving no gap under
    // the card.
    if (activeBoss.luckNumbers.isNotEmpty()) {
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Gaps go only between indicators. For example, three numbers give two 16dp spacers,
            // with none before the first or after the last.
            activeBoss.luckNumbers.forEachIndexed { numIndex, luckNum ->
                if (numIndex > 0) Spacer(modifier = Modifier.width(16.dp))
                BossLuckIndicator(luckNum)
            }
        }
    }
}
