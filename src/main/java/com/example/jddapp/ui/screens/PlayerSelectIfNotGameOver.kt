package com.example.jddapp.ui.screens

import com.example.gamelogic.model.Player
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * Represents the action of selecting a player in the game.
 *
 * If the game is not over, the action triggers the view model to select the specified player.
 *
 * @param isGameOver Indicates if the game is over.
 * @param viewModel The view model managing the game.
 * @param player The player to be selected.
 */
private class PlayerSelectIfNotGameOver(
    private val isGameOver: Boolean,
    private val viewModel: PartidaEnJuegoViewModel,
    private val player: Player
) : () -> Unit {
    /**
     * Invokes the player selection action if the game is not over.
     */
    override fun invoke() {
        // Unlike the other player handlers, this one does not check for defeat. Only a finished
        // game blocks the selection.
        if (!isGameOver) {
            viewModel.selectPlayer(player.id)
        }
    }
}
