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
    private fun enSeleccionDeModo() {
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Siguiente").assertExists()
        assertNull(gameEngine.currentGameState.value)
    }

    @Test
    fun ganadorMostradoYVolver() {
        iniciar("Duelo")
        danar("Jugador 1", 120)
        click("Confirmar")
        existe("¡Felicidades, Jugador 2, ganaste la partida!")
        click("Volver")
        enSeleccionDeModo()
    }

    @Test
    fun repetirPartidaVuelveALaConfiguracionRellena() {
        iniciar("Duelo") { rule.onNodeWithText("Jugador 1").performTextReplacement("Ana") }
        danar("Ana", 120)
        click("Confirmar")
        click("Repetir partida")
        rule.waitForIdle()
        existe("Ana")
        click("Iniciar partida")
        rule.waitForIdle()
        assertEquals(listOf("Ana" to 120, "Jugador 2" to 120), state.players.map { it.name to it.currentLife })
    }

    @Test
    fun sinDesempateTerminaConElDialogoFinal() {
        iniciar("Batalla") { rule.onNodeWithContentDescription("Muerte súbita").performClick() }
        danar("Jugador 3", 100)
        click("Confirmar")
        click("Anotar puntos")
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
        rule.onNodeWithTag("Salir").performClick()
        click("Cancelar")
        rule.onNodeWithText("Salir de la partida").assertDoesNotExist()
        assertNotNull(gameEngine.currentGameState.value)
        rule.onNodeWithTag("Salir").performClick()
        click("Salir")
        enSeleccionDeModo()
    }
}
