/*
 * Picks which stats menu to draw for the current selection, and draws nothing once the game is
 * over. The player menu wins over the team menu. A defeated or missing player falls through to the
 * team check, and that check needs an undefeated selected team. Both menus get the same view model
 * and UI state. Their team taps go to onNavigateToTeamDetail with a team id.
 */
package com.example.jddapp.ui.screens

import androidx.compose.runtime.Composable

import com.example.gamelogic.model.Player
import com.example.gamelogic.model.Team
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.PartidaUiState

internal class MenuStatsContent(
    private val isGameOver: Boolean,
    private val selectedPlayer: Player?,
    private val viewModel: PartidaEnJuegoViewModel,
    private val uiState: PartidaUiState,
    private val selectedTeam: Team?,
    private val onNavigateToTeamDetail: (String) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (!isGameOver && selectedPlayer != null && selectedPlayer.isDefeated == false) {
            PlayerInTeamStatsMenu(
player = selectedPlayer,
viewModel = viewModel,
uiState = uiState,
onTeamClick = {
                            val teamId = selectedPlayer.teamId
                            if (teamId != null) {
                                onNavigateToTeamDetail(teamId)
                            }
                        }
                    )
        } else if (!isGameOver && selectedTeam != null && selectedTeam.isDefeated == false) {
            TeamStatsMenu(
team = selectedTeam,
viewModel = viewModel,
uiState = uiState,
onTeamClick = { onNavigateToTeamDetail(selectedTeam.id) }
                    )
        }
    }
}
