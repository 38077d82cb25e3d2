package com.example.jddapp.ui.screens

import com.example.gamelogic.model.Player
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * A class responsible for handling the action of selecting a player.
 *
 * @param isGameOver Flag indicating whether the game is over.
 * @param player The player to be selected.
 * @param viewModel The view model responsible for handling the game logic.
 */
private class PlayerSelectOnRow(
    private val isGameOver: Boolean,
    private val player: Player,
    private val viewModel: PartidaEnJuegoViewModel
) : () -> Unit {
    /**
     * Invoked action to handle the player selection.
     *
     * If the game is not over and the player is not defeated, triggers the selectPlayer
     * action in the view model with the given player's ID.
     */
    override fun invoke() {
        // Taps are ignored once the game is over or the player is defeated. Selection reaches the
        // view model only for players still in play.
        if (!isGameOver && !player.isDefeated) {
            viewModel.selectPlayer(player.id)
        }
    }
}
