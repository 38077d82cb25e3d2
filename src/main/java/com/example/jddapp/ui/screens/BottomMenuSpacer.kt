package com.example.jddapp.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.gamelogic.model.Player
import com.example.gamelogic.model.Team

/**
 * A composable function that adds spacing at the bottom of the screen based on the game state.
 *
 * This composable takes in various state variables to determine if a bottom menu should be displayed,
 * and adjusts the space accordingly.
 *
 * @param isGameOver Indicates if the game is over.
 * @param selectedPlayer The currently selected player, if any.
 * @param selectedTeam The currently selected team, if any.
 * @param isBossSelected Indicates if the boss is selected.
 */
@Composable
internal fun LazyItemScope.BottomMenuSpacer(
    isGameOver: Boolean,
    selectedPlayer: Player?,
    selectedTeam: Team?,
    isBossSelected: Boolean
) {
    // The bottom menu counts as visible only while the game runs and at least one of player, team
    // or boss is selected.
    val bottomMenuVisible =
        !isGameOver && (selectedPlayer != null || selectedTeam != null || isBossSelected)
    // The taller 220dp spacer reserves scroll room while the menu shows. Otherwise only 50dp of
    // padding is added.
    val spacerHeight = if (bottomMenuVisible) 220.dp else 50.dp
    Spacer(modifier = Modifier.height(spacerHeight))
}
