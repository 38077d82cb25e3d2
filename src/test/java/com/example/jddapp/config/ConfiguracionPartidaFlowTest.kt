/*
 * Each test must call abrir first and iniciarYVer last. Between them it edits fields, found by the
 * text they show, and buttons, found by content description. After starting, it reads the
 * resulting GameState straight from the top-level gameEngine rather than from the screen. The
 * qualifier sets a 480 by 2000 dp screen, tall enough for the checks that need the form displayed.
 * botonesRellenosLegibles also reads drawn text colors through the text layout and the theme's
 * colors through MaterialTheme.
 */
package com.example.jddapp.config

import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.graphics.ColorUtils
import com.example.gamelogic.console.gameEngine
import com.example.gamelogic.model.ConsoleColor
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import com.example.jddapp.MainActivity
import com.example.jddapp.ui.theme.DorsetWhite
import com.example.jddapp.ui.theme.ElJuegoDeDiosesTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each mode's configuration from MainActivity: pick the mode, change the setup, start, see the game. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class ConfiguracionPartidaFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun abrir(modo: String) {
        // gameEngine is a top-level value, not owned by the activity, so any game it still holds
        // is ended before choosing a mode; the state read at the end then belongs to this test.
        gameEngine.endGame()
        click(modo)
        click("Siguiente")
        // The heading check confirms navigation reached this mode's configuration before any field
        // is edited.
        rule.onNodeWithText("Configuración: $modo").assertIsDisplayed()
    }

    private fun click(descripcion: String) = rule.onNodeWithContentDescription(descripcion).performClick()

    /**
     * A field is matched by the text it exposes, which can be its current value such as the
     * default "Jugador 1" or a label such as "Vida inicial"; after replacement the old value no
     * longer matches.
     */
    private fun escribir(campo: String, valor: String) = rule.onNodeWithText(campo).performTextReplacement(valor)

    /**
     * Requiring the start button to be gone proves the screen left configuration. Each given
     * string may sit inside longer text and appear several times, so only the first match is
     * checked. The !! expects starting to have produced a game state.
     */
    private fun iniciarYVer(vararg textos: String): GameState {
        rule.onNodeWithText("Iniciar partida").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Iniciar partida").assertDoesNotExist()
        textos.forEach { rule.onAllNodesWithText(it, substring = true).onFirst().assertExists() }
        return gameEngine.currentGameState.value!!
    }

    /**
     * GetTextLayoutResult passes the node's layouts to the lambda, which adds them to the list;
     * single() demands exactly one. useUnmergedTree reaches the Text node itself rather than the
     * merged button.
     */
    private fun colorDe(texto: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(texto, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.color
    }

    @Test
    fun botonesRellenosLegibles() {
        abrir("Batalla")
        // While enabled, both filled buttons must draw their labels in DorsetWhite.
        assertEquals(listOf(DorsetWhite, DorsetWhite), listOf(colorDe("Agregar jugador"), colorDe("Iniciar partida")))
        // Clearing the first player's name disables starting, and the disabled label must then use
        // another color.
        escribir("Jugador 1", "")
        rule.onNodeWithText("Iniciar partida").assertIsNotEnabled()
        assertNotEquals(DorsetWhite, colorDe("Iniciar partida"))
        // The switches draw the theme's onPrimary over its primary.
        var esquema: ColorScheme? = null
        // Setting new content that only reads MaterialTheme.colorScheme inside
        // ElJuegoDeDiosesTheme exposes the theme's colors; it comes after the button checks
        // because it replaces the configuration screen.
        rule.runOnUiThread { rule.activity.setContent { ElJuegoDeDiosesTheme { esquema = MaterialTheme.colorScheme } } }
        rule.waitForIdle()
        // 4.5 is the WCAG AA minimum contrast ratio for normal text.
        esquema!!.run { assertTrue(ColorUtils.calculateContrast(onPrimary.toArgb(), primary.toArgb()) >= 4.5) }
    }

    @Test
    fun batalla() {
        abrir("Batalla")
        escribir("Jugador 1", "Zeus")
        escribir("Vida inicial", "150")
        // With the three default players, adding makes four and removing Jugador 2 leaves Zeus,
        // Jugador 3 and Jugador 4; the remaining names are not renumbered.
        rule.onNodeWithText("Agregar jugador").performClick()
        click("Eliminar Jugador 2")
        click("Muerte súbita")
        val s = iniciarYVer("Zeus", "Jugador 4", "150")
        assertEquals(listOf("Zeus", "Jugador 3", "Jugador 4"), s.players.map { it.name })
        assertTrue(s.players.all { it.currentLife == 150 } && s.muerteSubitaActiva)
    }

    @Test
    fun duelo() {
        abrir("Duelo")
        // Duelo shows no add button and is expected to start with exactly two players at the typed
        // life.
        rule.onNodeWithText("Agregar jugador").assertDoesNotExist()
        escribir("Jugador 2", "Ares")
        escribir("Vida inicial", "80")
        val s = iniciarYVer("Ares", "80")
        assertEquals(GameModeInfo.Duelo, s.gameMode)
        assertEquals(listOf("Jugador 1" to 80, "Ares" to 80), s.players.map { it.name to it.currentLife })
    }

    @Test
    fun conquista() {
        abrir("Conquista")
        escribir("Alianza A", "Olimpo")
        // The color picker is found by the alliance's new name; the assertion below expects "Color
        // 4" to give ConsoleColor.VERDE.
        click("Color de Olimpo")
        click("Color 4")
        rule.onNodeWithText("Agregar alianza").performClick()
        // The added player brings Olimpo to three players, and a player named Jugador 7 is
        // expected to appear in the game.
        rule.onNodeWithText("Agregar Jugador a Olimpo").performClick()
        click("Aniquilación")
        val s = iniciarYVer("Jugador 7")
        assertEquals(listOf("Olimpo", "Alianza B", "Alianza C"), s.teams.map { it.name })
        assertEquals(ConsoleColor.VERDE to 3, s.teams[0].color to s.teams[0].playerIds.size)
        assertTrue(s.aniquilacionActiva)
    }

    @Test
    fun equipos() {
        abrir("Equipos")
        escribir("Equipo A", "Titanes")
        // Every team has its own "Vida del equipo" field, so the first is taken by index and only
        // Equipo A's life changes.
        rule.onAllNodesWithText("Vida del equipo")[0].performTextReplacement("300")
        escribir("Jugador 1", "Cronos")
        click("Eliminar Jugador 4")
        val s = iniciarYVer("Titanes", "300", "Cronos")
        assertEquals(listOf("Titanes" to 300, "Equipo B" to 100), s.teams.map { it.name to it.currentLife })
        assertEquals(listOf("Cronos", "Jugador 2", "Jugador 3"), s.players.map { it.name })
    }

    @Test
    fun desafio() {
        abrir("Desafío")
        rule.onNodeWithText("2 jugadores").performClick()
        // After choosing "2 jugadores" no remove button may exist, so this choice alone fixes the
        // player count.
        rule.onAllNodesWithContentDescription("Eliminar", substring = true).assertCountEquals(0)
        escribir("Jugador 2", "Hermes")
        click("Siguiente")
        // On the boss step, Jefe siguiente selects Urano. After the typed 200 and one press of
        // Sumar suerte 1, the boss is expected with initialLife 200, currentLife 300 and luck
        // numbers 8 and 7, and the team at 200 life.
        click("Jefe siguiente")
        escribir("Vida del jefe", "200")
        click("Sumar suerte 1")
        val s = iniciarYVer("Urano", "Hermes")
        val jefe = s.activeBoss!!
        assertEquals(listOf("Urano", 200, 300, listOf(8, 7)), listOf(jefe.name, jefe.initialLife, jefe.currentLife, jefe.luckNumbers))
        assertEquals(200, s.teams.single().currentLife)
    }
}
