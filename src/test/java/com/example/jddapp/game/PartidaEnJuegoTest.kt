/*
 * Exercises the in-game screen from MainActivity. iniciar goes through mode selection and
 * configuration, then swaps in a game built directly on the shared gameEngine, so tests can pick
 * individual, team or boss games. Changes made with the Sumar and Restar buttons are held as a
 * pending total and only reach the engine after esperarLote advances the main looper. escribir
 * instead types a value through the menu's edit field. Assertions read the engine state, so each
 * check shows what the screen actually committed.
 */
package com.example.jddapp.game

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.gamelogic.console.gameEngine
import com.example.gamelogic.model.Boss
import com.example.gamelogic.model.ConsoleColor.AZUL
import com.example.gamelogic.model.ConsoleColor.ROJO
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.PlayerInfoData
import com.example.gamelogic.model.TeamConfigData
import com.example.jddapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Trabajos de la pantalla de partida, desde MainActivity y el botón "Iniciar partida" de la configuración. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PartidaEnJuegoTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val state get() = gameEngine.currentGameState.value!!
    private fun player(n: String) = state.players.first { it.name == n }

    // Inicia una Batalla desde la configuración y, si se pide, la reemplaza por otra partida del motor.
    private fun iniciar(setup: () -> Unit = { gameEngine.setupIndividualPlayerGame(GameModeInfo.Batalla, listOf("Ana" to ROJO, "Beto" to AZUL, "Caro" to ROJO), 40) }) {
        rule.onNodeWithContentDescription("Batalla").performClick()
        rule.onNodeWithContentDescription("Siguiente").performClick()
        rule.onNodeWithText("Iniciar partida").performClick()
        // Running setup inside runOnIdle applies it on the UI thread once the started Batalla has
        // settled, so the screen shows the engine's replacement game; waitForIdle then lets
        // recomposition finish before any node lookup.
        rule.runOnIdle(setup)
        rule.waitForIdle()
    }

    private fun click(texto: String) = rule.onNodeWithText(texto).performClick()
    /**
     * Sumar and Restar appear in both the vida and defensa menus, so the match is narrowed to the
     * node under the menu_$stat tag.
     */
    private fun menu(stat: String, cd: String) = rule.onNode(hasContentDescription(cd) and hasAnyAncestor(hasTestTag("menu_$stat")))
    private fun SemanticsNodeInteraction.veces(n: Int) = repeat(n) { performClick() }

    private fun esperarLote() {
        // 3100 ms is enough for a batch to be applied, while PartidaReglasTest shows 2900 ms is
        // not, so the delay lies between the two.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS)
        rule.waitForIdle()
    }

    // Escribe un valor en la estadística del menú (el valor actual abre la edición).
    private fun escribir(stat: String, actual: Int, nuevo: String) {
        // Tapping the shown current value opens the edit field; the value must match exactly or
        // the node is not found.
        rule.onNode(hasText("$actual") and hasAnyAncestor(hasTestTag("menu_$stat"))).performClick()
        rule.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("menu_$stat"))).performTextReplacement(nuevo)
        click("OK")
        esperarLote()
    }

    @Test
    fun vidaYDefensaDeUnJugador() {
        iniciar()
        rule.onNodeWithText("Batalla").assertExists()
        click("Beto")
        menu("vida", "Restar").veces(3)
        menu("vida", "Sumar").performClick()
        menu("defensa", "Sumar").veces(2)
        // Three Restar and one Sumar give a pending -2, shown as an indicator while the engine
        // still holds 40.
        rule.onNodeWithText("-2").assertExists()
        assertEquals(40, player("Beto").currentLife)
        esperarLote()
        assertEquals(38, player("Beto").currentLife)
        assertEquals(2, player("Beto").defensePoints)
        rule.onNodeWithText("-2").assertDoesNotExist()
        // 45 is above the starting 40 but within the 48 cap that Batalla allows.
        escribir("vida", 38, "45")
        assertEquals(45, player("Beto").currentLife)
        assertEquals(40, player("Ana").currentLife)
    }

    @Test
    fun vidaYDefensaDeUnEquipo() {
        iniciar {
            gameEngine.setupTeamBasedGame(listOf(
                TeamConfigData("Rojos", ROJO, 30, listOf(PlayerInfoData("Ana", ROJO), PlayerInfoData("Beto", ROJO))),
                TeamConfigData("Azules", AZUL, 30, listOf(PlayerInfoData("Caro", AZUL), PlayerInfoData("Dani", AZUL)))))
        }
        rule.onNodeWithText("Equipos").assertExists()
        rule.onNodeWithText("Dani").assertExists()
        click("Azules")
        menu("vida", "Restar").veces(2)
        menu("defensa", "Sumar").performClick()
        esperarLote()
        val azules = state.teams.first { it.name == "Azules" }
        // Two Restar take life from 30 to 28, and one Sumar takes defense from 0 to 1.
        assertEquals(28 to 1, azules.currentLife to azules.defensePoints)
        escribir("defensa", 1, "5")
        assertEquals(5, state.teams.first { it.name == "Azules" }.defensePoints)
        assertEquals(30, state.teams.first { it.name == "Rojos" }.currentLife)
    }

    @Test
    fun vidaYDefensaDelJefe() {
        iniciar {
            gameEngine.setupDesafioGame(listOf("Ana" to ROJO), 50, 5, Boss(name = "Heracles", initialLife = 100, currentLife = 100, luckNumbers = listOf(7)), 3)
        }
        rule.onNodeWithText("Desafío").assertExists()
        rule.onNodeWithText("7").assertExists()
        // Un desafiante en solitario puede tener cinco pactos, uno más que imágenes de pacto.
        rule.onAllNodesWithContentDescription("Pacto 5").onFirst().assertExists()
        click("Heracles")
        menu("vida", "Restar").veces(3)
        menu("defensa", "Sumar").performClick()
        rule.onNodeWithText("-3").assertExists()
        esperarLote()
        // A single Sumar yields 4, so the boss begins at 3 defense; life is 100 minus the three
        // Restar.
        assertEquals(97 to 4, state.activeBoss!!.currentLife to state.activeBoss!!.defensePoints)
        escribir("vida", 97, "120")
        assertEquals(120, state.activeBoss!!.currentLife)
        assertEquals(50, player("Ana").currentLife)
    }

    @Test
    fun usarUnPacto() {
        iniciar()
        // No player is clicked first, and the test expects the pact to land on Ana, the first
        // player, and not on Beto.
        rule.onNode(hasContentDescription("Pacto 1") and hasAnyAncestor(hasTestTag("menu"))).performClick()
        click("Confirmar")
        rule.waitForIdle()
        assertEquals(1, player("Ana").usedPacts.size)
        assertEquals(0, player("Beto").usedPacts.size)
    }

    @Test
    fun mazoConConfirmacion() {
        iniciar()
        // The pact is recorded straight in the engine so that Mazo has something to clear.
        gameEngine.usePact("Beto", com.example.gamelogic.model.PactType.UNO_X_UNO)
        click("Mazo")
        click("Confirmar")
        rule.waitForIdle()
        // Every player drops from 40 to 20, and Beto's pact is cleared after confirming.
        assertEquals(listOf(20, 20, 20), state.players.map { it.currentLife })
        assertEquals(0, player("Beto").usedPacts.size)
    }
}
