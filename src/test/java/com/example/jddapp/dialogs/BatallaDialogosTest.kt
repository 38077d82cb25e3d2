/*
 * Plays Batalla games from DialogosBase's helpers, with three players at 100 life each, and reads
 * results through player() and the dialogs on screen. The cases cover confirming a defeat, Ayuda
 * al Perdedor, the life ranking, and a Muerte súbita finish with final points and a tie decided in
 * a dialog.
 */
package com.example.jddapp.dialogs

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BatallaDialogosTest : DialogosBase() {
    @Test
    fun vidaACeroYDerrotaConfirmada() {
        iniciar("Batalla")
        danar("Jugador 1", 100)
        click("Confirmar")
        rule.waitForIdle()
        assertTrue(player("Jugador 1").isDefeated)
        // With two players still standing, confirming the defeat closes the dialog and the game is
        // not over.
        rule.onNodeWithText("Confirmar derrota").assertDoesNotExist()
        rule.onNodeWithText("Fin de la partida").assertDoesNotExist()
    }

    @Test
    fun ayudaAlPerdedor() {
        iniciar("Batalla")
        danar("Jugador 2", 80)
        detalle("Jugador 2")
        rule.onNodeWithContentDescription("Usar Ayuda al Perdedor").performClick()
        // Jugador 2, damaged to 20, recovers 15 and ends at 35, and the option must be gone
        // afterwards.
        click("Recuperar 15 de vida")
        rule.waitForIdle()
        assertEquals(35, player("Jugador 2").currentLife)
        rule.onNodeWithContentDescription("Usar Ayuda al Perdedor").assertDoesNotExist()
    }

    @Test
    fun rankingPorVida() {
        iniciar("Batalla")
        danar("Jugador 1", 30)
        click("Ranking")
        // Ranking orders by life: the undamaged players at 100 lead and Jugador 1 at 70 is third.
        existe("1. Jugador 2: 100")
        existe("3. Jugador 1: 70")
        click("Cerrar")
        rule.onNodeWithText("Ranking de vida").assertDoesNotExist()
    }

    @Test
    fun muerteSubitaConPuntosFinalesYDesempate() {
        iniciar("Batalla") { rule.onNodeWithContentDescription("Muerte súbita").performClick() }
        danar("Jugador 3", 100)
        click("Confirmar")
        click("Anotar puntos")
        // 2 cartas en mano (x2) + 100 de vida: 104 para los dos que siguen en pie.
        listOf("Jugador 1", "Jugador 2").forEach {
            existe("Puntos de $it")
            rule.onNodeWithText("Cartas en mano").performTextReplacement("2")
            click("Guardar")
        }
        // Both survivors end on 104 points, and the game waits for a choice; the matcher picks the
        // "Jugador 2" inside the dialog rather than the one on the board.
        rule.onNodeWithText("Puntos de Jugador 2").assertDoesNotExist()
        rule.onNode(hasText("Jugador 2") and hasAnyAncestor(isDialog())).performClick()
        existe("¡Felicidades, Jugador 2, ganaste la partida!")
        click("Ver ranking")
        rule.onAllNodesWithText("104 Pts").assertCountEquals(2)
        // The ranking must also show a "Derrota" entry, and closing it returns to the winner
        // message.
        existe("Derrota")
        click("Cerrar")
        existe("¡Felicidades, Jugador 2, ganaste la partida!")
    }
}
