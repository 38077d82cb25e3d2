/*
 * Takes each GameState emitted by the game engine and merges it into the view model's shared UI
 * state. When both a previous state and a new one exist, it compares them to raise three kinds of
 * event. It asks for defeat confirmation when a player's or team's life has just reached zero. It
 * opens a breakdown dialog when living alliances drop to one during the Conquista alliance stage.
 * It shows a popup when the game has just ended. It then makes sure the menu selection points only
 * at entities that still exist, picks a default when nothing is left selected, and stores the new
 * state with loading and error cleared.
 */
package com.example.jddapp.ui.viewmodels

import android.util.Log
import com.example.gamelogic.model.ConquistaStage
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Colaborador responsable de recolectar los nuevos 'GameState' emitidos desde la capa de dominio.
 * Actualiza el 'uiState' del ViewModel principal.
 */
internal class GameStateCollector(private val viewModel: PartidaEnJuegoViewModel) : FlowCollector<GameState?> {
    override suspend fun emit(gameStateFromEngine: GameState?) {
        Log.i(viewModel.TAG, "Collector: >>> Nuevo GameState recibido del ENGINE <<<")
        viewModel._uiState.update { currentUiState ->
            var newSelectedPlayerId = currentUiState.selectedPlayerId
            var newSelectedTeamId = currentUiState.selectedTeamId
            var newIsBossSelected = currentUiState.isBossSelectedForMenu

            // --- 1. Detección de Eventos (Muerte y Fin de Alianza) ---
            val gameStateAntiguo = viewModel._uiState.value.gameState
            // Events are detected only when both states exist, so the first emission and any null
            // emission never raise a dialog or confirmation.
            if (gameStateAntiguo != null && gameStateFromEngine != null) {
                // Detección de defeat por jugador (sin resolución de equipos)
                for (playerActual in gameStateFromEngine.players) {
                    val playerAntiguo = gameStateAntiguo.players.find { it.id == playerActual.id }
                    // A player triggers confirmation only when life goes from positive to exactly
                    // 0 and the player is not already flagged defeated: life 3 → 0 requests it,
                    // but 0 → 0 does not.
                    if (playerAntiguo != null && playerAntiguo.currentLife > 0 && playerActual.currentLife == 0 && !playerActual.isDefeated) {
                        viewModel.requestDefeatConfirmation(playerActual.id, playerActual.name, isTeam = false)
                    }
                }
                for (teamActual in gameStateFromEngine.teams) {
                    val teamAntiguo = gameStateAntiguo.teams.find { it.id == teamActual.id }
                    // Teams use the same positive-to-zero test but have no defeated-flag check.
                    if (teamAntiguo != null && teamAntiguo.currentLife > 0 && teamActual.currentLife == 0) {
                        viewModel.requestDefeatConfirmation(teamActual.id, teamActual.name, isTeam = true)
                    }
                }
                if (gameStateAntiguo.conquistaStage == ConquistaStage.ALIANZAS && gameStateFromEngine.gameMode is GameModeInfo.Conquista) {
                    // An alliance counts as alive while any of its players is undefeated. The
                    // dialog opens only when the count goes from more than one to exactly one, as
                    // in 2 → 1, and not for 1 → 1 or 3 → 0.
                    val numAlianzasVivasAhora = gameStateFromEngine.teams.count { team ->
                        gameStateFromEngine.players.any { it.teamId == team.id && !it.isDefeated }
                    }
                    val numAlianzasVivasAntes = gameStateAntiguo.teams.count { team ->
                        gameStateAntiguo.players.any { it.teamId == team.id && !it.isDefeated }
                    }
                    if (numAlianzasVivasAhora == 1 && numAlianzasVivasAntes > 1) {
                        viewModel._uiState.update { it.copy(showBreakdownDialog = true) }
                    }
                }

                // --- DETECCIÓN DE FIN DE PARTIDA / MUERTE SÚBITA ---
                val wasGameOver = viewModel.gameEngine.isGameOver(gameStateAntiguo)
                val isNowGameOver = viewModel.gameEngine.isGameOver(gameStateFromEngine)

                // --- Popup en cuanto el juego termina ---
                if (!wasGameOver && isNowGameOver) {
                    if (gameStateFromEngine.muerteSubitaActiva) {
                        viewModel._uiState.update { it.copy(showMuerteSubitaEvaluationDialog = true) }
                    } else {
                        val mensaje = viewModel.buildWinnerMessage(gameStateFromEngine)
                        viewModel._uiState.update { it.copy(gameOverMessage = mensaje) }
                    }
                }
            }

            // A null state clears every selection, including the boss flag.
            if (gameStateFromEngine == null) {
                newSelectedPlayerId = null; newSelectedTeamId = null; newIsBossSelected = false
            } else {
                // Each selection whose entity has disappeared is dropped on its own before a
                // default is chosen.
                if (newSelectedPlayerId != null && gameStateFromEngine.players.none { it.id == newSelectedPlayerId }) newSelectedPlayerId = null
                if (newSelectedTeamId != null && (gameStateFromEngine.teams.none { it.id == newSelectedTeamId })) newSelectedTeamId = null
                if (newIsBossSelected && gameStateFromEngine.activeBoss == null) newIsBossSelected = false
                if (newSelectedPlayerId == null && newSelectedTeamId == null && !newIsBossSelected) {
                    when {
                        // The default is chosen in this order: a two-player Desafio game with
                        // teams gets its first team, Equipos mode gets its first team if there is
                        // one, and any other game gets its first player. If no case matches,
                        // nothing stays selected.
                        gameStateFromEngine.gameMode is GameModeInfo.Desafio && gameStateFromEngine.players.size == 2 && !gameStateFromEngine.teams.isNullOrEmpty() -> {
                            newSelectedTeamId = gameStateFromEngine.teams.first().id ; newSelectedPlayerId = null
                        }
                        gameStateFromEngine.gameMode is GameModeInfo.Equipos -> {
                            newSelectedTeamId = gameStateFromEngine.teams.firstOrNull()?.id ; newSelectedPlayerId = null
                        }
                        gameStateFromEngine.players.isNotEmpty() -> {
                            newSelectedPlayerId = gameStateFromEngine.players.first().id ; newSelectedTeamId = null
                        }
                    }
                }
            }

            Log.d(viewModel.TAG, "COLLECTOR: Actualizando UiState. selP: $newSelectedPlayerId, selT: $newSelectedTeamId, selB: $newIsBossSelected")
            // The result is copied from currentUiState, so every field not listed here keeps its
            // current value.
            currentUiState.copy(
                gameState = gameStateFromEngine,
                selectedPlayerId = newSelectedPlayerId,
                selectedTeamId = newSelectedTeamId,
                isBossSelectedForMenu = newIsBossSelected,
                isLoading = false,
                error = null
                // No tocamos showMuerteSubitaEvaluationDialog aquí, se activa por separado
            )
        }
    }
}
