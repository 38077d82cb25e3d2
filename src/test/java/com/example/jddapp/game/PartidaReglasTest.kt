/*
 * Checks PartidaEnJuegoViewModel rules without UI. Each helper sets up a game on the shared
 * gameEngine and then builds a fresh ViewModel over it, so state always reads the latest game.
 * Delayed life changes are advanced with the Robolectric main looper. The tests cover the healing
 * cap per mode, its removal, batching of pending changes, selection rules, and final scoring with
 * the winner message.
 */
package com.example.jddapp.game

import androidx.lifecycle.SavedStateHandle
import com.example.gamelogic.console.gameEngine
import com.example.gamelogic.model.Boss
import com.example.gamelogic.model.ConsoleColor.AZUL
import com.example.gamelogic.model.ConsoleColor.ROJO
import com.example.gamelogic.model.ConsoleColor.VERDE
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.PlayerInfoData
import com.example.gamelogic.model.TeamConfigData
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.StatIdentifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Reglas del ViewModel de la partida en las que se apoyan los trabajos de la pantalla. */
@RunWith(RobolectricTestRunner::class)
class PartidaReglasTest {
    private val state get() = gameEngine.currentGameState.value!!

    /**
     * Setup runs before the ViewModel is created, so the ViewModel starts from the new game; the
     * SavedStateHandle is empty.
     */
    private fun vm(setup: () -> Unit) = setup().let { PartidaEnJuegoViewModel(SavedStateHandle(), gameEngine) }
    private fun individual(modo: GameModeInfo, vida: Int, limite: Boolean = true) =
        vm { gameEngine.setupIndividualPlayerGame(modo, listOf("Ana" to ROJO, "Beto" to AZUL), vida, limiteDeVidaActivo = limite) }
    private fun equipos(limite: Boolean = true) = vm {
        gameEngine.setupTeamBasedGame(listOf(TeamConfigData("Rojos", ROJO, 30, listOf(PlayerInfoData("Ana", ROJO))),
            TeamConfigData("Azules", AZUL, 30, listOf(PlayerInfoData("Beto", AZUL)))), limite)
    }
    private fun desafio(limite: Boolean = true) =
        vm { gameEngine.setupDesafioGame(listOf("Ana" to ROJO), 50, 1, Boss(name = "Urano", initialLife = 100, currentLife = 100), 0, limite) }
    private fun esperar() = ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS)

    @Test
    fun curacionLimitadaSegunModo() {
        // Adding 20 to 40 would give 60, but Batalla stops at 48; each later line replaces the
        // game before the next check.
        individual(GameModeInfo.Batalla, 40).run { modificarVidaDelJugadorSeleccionadoConRetraso(20); esperar() }
        assertEquals(48, state.players[0].currentLife) // 120 %
        individual(GameModeInfo.Duelo, 40).run { modificarVidaDelJugadorSeleccionadoConRetraso(50); esperar() }
        assertEquals(80, state.players[0].currentLife) // vida inicial + 40
        equipos().run { modificarVidaDelEquipoSeleccionadoConRetraso(20); esperar() }
        assertEquals(36, state.teams[0].currentLife) // 120 % del equipo
        desafio().run { selectBoss(); modificarVidaDelBossConRetraso(80); esperar() }
        assertEquals(150, state.activeBoss!!.currentLife) // 150 % del jefe
    }

    @Test
    fun sinLimiteDeVidaLaCuracionNoTieneTope() {
        individual(GameModeInfo.Batalla, 40, limite = false).run {
            // The text edit path is used here: with the limit off, 60 is stored even though it is
            // 150 % of 40.
            requestStatTextEdit(StatIdentifier.VIDA_JUGADOR, 40); onStatInputChange("60"); applyStatTextChange(); esperar()
        }
        assertEquals(60, state.players[0].currentLife)
        equipos(limite = false).run { modificarVidaDelEquipoSeleccionadoConRetraso(20); esperar() }
        assertEquals(50, state.teams[0].currentLife)
        desafio(limite = false).run { selectBoss(); modificarVidaDelBossConRetraso(80); esperar() }
        // With the limit, 100 + 80 would be cut to 150; without it, the full 180 stays.
        assertEquals(180, state.activeBoss!!.currentLife)
    }

    @Test
    fun losCambiosSeAgrupanHastaQueSeAplican() {
        val vm = individual(GameModeInfo.Batalla, 40)
        vm.modificarVidaDelJugadorSeleccionadoConRetraso(1)
        vm.modificarVidaDelJugadorSeleccionadoConRetraso(1)
        vm.modificarVidaDelJugadorSeleccionadoConRetraso(-5)
        // 2900 ms is short of the batch delay, so +1 +1 -5 is still pending as -3 and the engine
        // keeps 40.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertEquals(-3, vm.uiState.value.vidaJugadorChangeAccumulator)
        assertTrue(vm.uiState.value.showVidaJugadorChangeIndicator)
        assertEquals(40, state.players[0].currentLife)
        // Cambiar la selección aplica lo pendiente al jugador anterior, no al nuevo.
        vm.selectPlayer(state.players[1].id)
        assertEquals(listOf(37, 40), state.players.map { it.currentLife })
        assertFalse(vm.uiState.value.showVidaJugadorChangeIndicator)
        esperar()
        // After the wait Beto is still at 40, so the flushed total is not applied again to the new
        // selection.
        assertEquals(40, state.players[1].currentLife)
    }

    @Test
    fun elegirUnJugadorDejaDeElegirAlJefe() {
        desafio().run {
            selectBoss()
            selectPlayer(state.players[0].id)
            assertFalse(uiState.value.isBossSelectedForMenu)
            // With the boss deselected, this boss change is expected to have no effect, leaving
            // 100.
            modificarVidaDelBossConRetraso(-5); esperar()
        }
        assertEquals(100, state.activeBoss!!.currentLife)
    }

    @Test
    fun puntajeFinalYGanador() {
        val vm = vm { gameEngine.setupIndividualPlayerGame(GameModeInfo.Batalla, listOf("Ana" to ROJO, "Beto" to AZUL), 20, muerteSubitaActiva = true) }
        gameEngine.updateDefense("Ana", 5)
        vm.startPlayerScoreInput()
        // The three inputs weigh 2, 4 and 6 points each, and the total adds remaining life and
        // half the defense rounded down, e.g. Ana 3·2 + 1·4 + 2·6 + 20 + 2 = 44.
        vm.onScoreInputChange("3", "1", "2")
        vm.submitPlayerScore()
        // Blank and non-numeric inputs count as 0.
        vm.onScoreInputChange("", "x", "3")
        vm.submitPlayerScore()
        assertEquals(listOf(44, 38), state.players.map { it.finalScore }) // 6+4+12+20+5/2 y 0+0+18+20
        assertEquals("¡Felicidades, Ana, ganaste la partida!", vm.uiState.value.gameOverMessage)
    }

    @Test
    fun omitirPasaAlSiguienteSinPuntaje() {
        val vm = vm { gameEngine.setupIndividualPlayerGame(GameModeInfo.Batalla, listOf("Ana" to ROJO, "Beto" to AZUL, "Caro" to VERDE), 20, muerteSubitaActiva = true) }
        vm.startPlayerScoreInput()
        // Skipping leaves Ana without a final score and moves input to Beto.
        vm.skipPlayerScoreInput()
        assertEquals("Beto", vm.uiState.value.playerForScoreInput?.name)
        vm.onScoreInputChange("1", "", "")
        vm.submitPlayerScore()
        // Caro is saved without typing anything and gets 20, her life alone, so the inputs are
        // reset after each save.
        vm.submitPlayerScore()
        assertEquals(listOf(null, 22, 20), state.players.map { it.finalScore })
        assertEquals("¡Felicidades, Beto, ganaste la partida!", vm.uiState.value.gameOverMessage)
    }
}
