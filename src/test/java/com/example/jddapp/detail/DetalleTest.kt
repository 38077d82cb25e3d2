/*
 * Checks a started game's detail screen, opened from MainActivity for one player or team. Edits
 * made there must reach the in-game indicators, and the detail of a defeated entity must close.
 * abrir picks the mode, goes to configuration, runs the optional configurar step, starts, and
 * opens "Detalle <name>". Detail edits show on screen only after a delay, so each edit is followed
 * by esperarLote before its result is asserted.
 */
package com.example.jddapp.detail

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.jddapp.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class DetalleTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun click(texto: String) = rule.onNodeWithText(texto).performClick()

    private fun abrir(modo: String, detalle: String, configurar: () -> Unit = {}) {
        rule.onNodeWithContentDescription(modo).performClick()
        rule.onNodeWithContentDescription("Siguiente").performClick()
        configurar()
        click("Iniciar partida")
        rule.onNodeWithContentDescription("Detalle $detalle").performClick()
    }

    private fun escribir(actual: String, nuevo: String) {
        click(actual)
        // Clicking the shown value opens an editor, and onNode requires exactly one node with a
        // set-text action in it; OK confirms the new value.
        rule.onNode(hasSetTextAction()).performTextReplacement(nuevo)
        click("OK")
    }

    /**
     * In-game indicators are found by content descriptions such as "Vida Jugador 1" and must show
     * the value as their text.
     */
    private fun enPartida(indicador: String, valor: String) = rule.onNodeWithContentDescription(indicador).assertTextEquals(valor)

    private fun esperarLote() {
        // Moves the Robolectric main looper clock forward 3100 ms so work posted with a delay up
        // to that long runs; waitForIdle then lets Compose recompose with the result.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS)
        rule.waitForIdle()
    }

    @Test
    fun vidaYCristalesDelJugadorLleganALaPartida() {
        abrir("Batalla", "Jugador 1")
        rule.onNodeWithText("Cristales").assertExists()
        // Three Sumar presses show the pending +3 at once, but life reads 103 only after the batch
        // has run.
        repeat(3) { rule.onAllNodesWithContentDescription("Sumar")[0].performClick() }
        rule.onNodeWithText("+3").assertExists()
        esperarLote()
        rule.onNodeWithText("103").assertExists()
        // The field showing 0 is the one expected to appear in game as "Defensa Jugador 1" with
        // value 7.
        escribir("0", "7")
        esperarLote()
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Cristales").assertDoesNotExist()
        enPartida("Vida Jugador 1", "103")
        enPartida("Defensa Jugador 1", "7")
    }

    @Test
    fun vidaDelEquipoLlegaALaPartida() {
        abrir("Equipos", "Equipo A")
        // One Restar on the team's 200 life must leave 199.
        rule.onNodeWithContentDescription("Restar").performClick()
        esperarLote()
        rule.onNodeWithText("199").assertExists()
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Vida del Equipo").assertDoesNotExist()
        enPartida("Vida Equipo A", "199")
    }

    @Test
    fun elDetalleDeUnJugadorDerrotadoSeCierra() {
        abrir("Batalla", "Jugador 2")
        // Setting Jugador 2's life to 0 and confirming the defeat must close its detail.
        escribir("100", "0")
        esperarLote()
        click("Confirmar")
        rule.waitForIdle()
        rule.onNodeWithText("Cristales").assertDoesNotExist()
        // La selección sigue en el derrotado: el detalle de otro jugador se abre igual.
        rule.onNodeWithContentDescription("Detalle Jugador 1").performClick()
        rule.onNodeWithText("Cristales").assertExists()
    }

    @Test
    fun elDetalleDeUnEquipoDerrotadoSeCierra() {
        // Equipo C is added during configuration, so two teams remain after it is defeated.
        abrir("Equipos", "Equipo C") { click("Agregar equipo") }
        escribir("200", "0")
        esperarLote()
        click("Confirmar")
        rule.waitForIdle()
        rule.onNodeWithText("Vida del Equipo").assertDoesNotExist()
        rule.onNodeWithContentDescription("Detalle Equipo A").performClick()
        rule.onNodeWithText("Vida del Equipo").assertExists()
    }
}
