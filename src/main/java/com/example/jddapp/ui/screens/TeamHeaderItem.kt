package com.example.jddapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.gamelogic.model.GameState
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.PartidaUiState

/**
 * Composes the team header item in the UI.
 *
 * If a team is present in the game state, a team header bar is created with the first team
 * and its mapped color. The header bar is selected if the team's ID matches the currently
 * selected team ID in the UI state. When the header bar is clicked, the view model is triggered
 * to select the team.
 *
 * @param gameState The current state of the game.
 * @param viewModel The view model responsible for managing the game.
 * @param uiState The current UI state of the game.
 */
@Composable
internal fun LazyItemScope.TeamHeaderItem(
    gameState: GameState,
    viewModel: PartidaEnJuegoViewModel,
    uiState: PartidaUiState
) {
    // Only the first team gets a header. With no teams, this item draws nothing rather than an
    // empty bar.
    val playerGroupTeam = gameState.teams.firstOrNull()
    if (playerGroupTeam != null) {
        // Highlighting compares ids, so the bar stays selected whenever the UI state holds this
        // team's id.
        TeamHeaderBar(
            playerGroupTeam,
            viewModel.mapConsoleColorToUiColor(playerGroupTeam.color),
            playerGroupTeam.id == uiState.selectedTeamId,
            { viewModel.selectTeam(playerGroupTeam.id) }
        )
    }
}
