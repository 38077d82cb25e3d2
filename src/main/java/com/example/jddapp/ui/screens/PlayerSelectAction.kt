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
internal class PlayerSelectAction(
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
        // A finished game or a defeated player makes the tap do nothing, so the view model only
        // receives selections for players who can still act.
        if (!isGameOver && !player.isDefeated) {
            viewModel.selectPlayer(player.id)
        }
    }
}
