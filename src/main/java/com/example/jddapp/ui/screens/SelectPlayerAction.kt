/*
 * Tap handler that selects a player through the view model, ignoring taps on defeated players.
 */
package com.example.jddapp.ui.screens

import com.example.gamelogic.model.Player
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

private class SelectPlayerAction(
    private val player: Player,
    private val viewModel: PartidaEnJuegoViewModel
) : Function0<Unit> {
    override fun invoke() {
        if (player.isDefeated == false) {
            viewModel.selectPlayer(player.id)
        }
    }
}
