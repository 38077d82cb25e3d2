/*
 * Tap handler that selects a team through the view model while the game is still running.
 */
package com.example.jddapp.ui.screens

import com.example.gamelogic.model.Team
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

internal class SelectTeamAction(
    private val isGameOver: Boolean,
    private val viewModel: PartidaEnJuegoViewModel,
    private val team: Team
) : Function0<Unit> {
    override fun invoke() {
        // The flag is captured when the handler is built, not reread on each tap.
        if (isGameOver == false) {
            viewModel.selectTeam(team.id)
        }
    }
}
