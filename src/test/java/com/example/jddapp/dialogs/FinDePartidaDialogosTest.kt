/*
 * Drives the end-of-game dialogs through the real UI. Each test starts a game with the inherited
 * iniciar, changes life directly in the engine with danar, and then clicks through the
 * confirmation, winner, ranking or exit dialogs. Results are checked both as visible texts and
 * through the engine's currentGameState, which is expected to be null once the app is back at mode
 * selection.
 */
package com.example.jddapp.dialogs

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.gamelogic.console.gameEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class FinDePartidaDialogosTest : DialogosBase() {
    /**
     * Waits for idle first so navigation has settled; a visible Siguiente button marks the mode
     * screen, and a null state means the game was discarded.
     */
    private fun enSeleccionDeModo() {
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Siguiente").assertExists()
        assertNull(gameEngine.currentGameState.value)
    }

    @Test
    fun ganadorMostradoYVolver() {
        iniciar("Duelo")
        // The damage equals the Duelo starting life of 120, and the test expects the Confirmar
        // prompt to end the game with Jugador 2 as winner.
        danar("Jugador 1", 120)
        click("Confirmar")
        existe("¡Felicidades, Jugador 2, ganaste la partida!")
        click("Volver")
        enSeleccionDeModo()
    }

    @Test
    fun repetirPartidaVuelveALaConfiguracionRellena() {
        // '%' y '+' pasan por la ruta de la partida y por la de "Repetir partida" sin cambiar.
        iniciar("Duelo") {
            rule.onNodeWithText("Jugador 1").performTextReplacement("Ares 100%")
            rule.onNodeWithText("Jugador 2").performTextReplacement("Ana+Bea")
        }
        danar("Ares 100%", 120)
        click("Confirmar")
        click("Repetir partida")
        rule.waitForIdle()
        existe("Ares 100%")
        click("Iniciar partida")
        rule.waitForIdle()
        // Both players come back at 120 with their edited names, including the damaged one, so
        // repeating restores full life.
        assertEquals(listOf("Ares 100%" to 120, "Ana+Bea" to 120), state.players.map { it.name to it.currentLife })
    }

    @Test
    fun sinDesempateTerminaConElDialogoFinal() {
        iniciar("Batalla") { rule.onNodeWithContentDescription("Muerte súbita").performClick() }
        danar("Jugador 3", 100)
        click("Confirmar")
        click("Anotar puntos")
        // Exactly two saves are expected before the tie-break choice appears.
        repeat(2) { click("Guardar") }
        click("Sin desempate")
        existe("Ranking final")
        click("Cerrar")
        existe("¡La partida ha terminado!")
        existe("Volver")
        click("Repetir partida")
        rule.waitForIdle()
        existe("Configuración: Batalla")
    }

    @Test
    fun salirConConfirmacion() {
        iniciar("Batalla")
        // The exit button is found by tag because the confirming button in the dialog also reads
        // Salir, and click matches by text.
        rule.onNodeWithTag("Salir").performClick()
        click("Cancelar")
        rule.onNodeWithText("Salir de la partida").assertDoesNotExist()
        assertNotNull(gameEngine.currentGameState.value)
        rule.onNodeWithTag("Salir").performClick()
        click("Salir")
        enSeleccionDeModo()
    }
}
