/*
 * Plays Conquista games from DialogosBase's helpers and checks the engine state after Tesoro
 * Moderado, a change of alliance, creating an alliance, and a whole alliance falling. Alliance
 * changes go through abrirAlianzas, which opens the alliance choice from Jugador 1's detail.
 */
package com.example.jddapp.dialogs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.gamelogic.model.ConquistaStage
import com.example.gamelogic.model.ConsoleColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Conquista por defecto: Alianza A (Jugador 1 y 2) y Alianza B (Jugador 3 y 4), 100 de vida. */
class ConquistaDialogosTest : DialogosBase() {
    // En el detalle, el círculo de la alianza es lo único pulsable sin texto ni descripción.
    private fun abrirAlianzas() {
        iniciar("Conquista")
        detalle("Jugador 1")
        // The matcher selects clickable nodes with neither Text nor ContentDescription, and onNode
        // requires exactly one such node on the detail screen.
        rule.onNode(hasClickAction() and SemanticsMatcher("sin etiqueta") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }).performClick()
    }

    @Test
    fun tesoroModerado() {
        iniciar("Conquista")
        detalle("Jugador 1")
        rule.onNodeWithContentDescription("Tesoro Moderado").performClick()
        click("Usar")
        rule.waitForIdle()
        // Tesoro Moderado raises Jugador 1 and its ally from 100 to 115, leaving Alianza B's
        // players at 100.
        assertEquals(listOf(115, 115, 100, 100), state.players.map { it.currentLife })
        assertTrue(player("Jugador 1").hasUsedTesoroModerado)
    }

    @Test
    fun cambioDeAlianza() {
        abrirAlianzas()
        click("Alianza B")
        rule.waitForIdle()
        assertEquals(state.teams.first { it.name == "Alianza B" }.id, player("Jugador 1").teamId)
    }

    @Test
    fun nuevaAlianza() {
        abrirAlianzas()
        click("Nueva alianza")
        rule.onNodeWithText("Nombre").performTextReplacement("Titanes")
        // Colors in the new-alliance dialog are chosen by their ConsoleColor name as content
        // description.
        rule.onNodeWithContentDescription("VERDE").performClick()
        click("Crear")
        rule.waitForIdle()
        val titanes = state.teams.first { it.name == "Titanes" }
        assertEquals(titanes.id to ConsoleColor.VERDE, player("Jugador 1").teamId to titanes.color)
    }

    @Test
    fun tesoroMenorYMomentoDeRuptura() {
        iniciar("Conquista")
        // Losing Jugador 3 is expected to give its alliance the Tesoro Menor before play
        // continues.
        danar("Jugador 3", 100)
        click("Confirmar")
        existe("Por la caída de Jugador 3, su alianza recibe el Tesoro Menor.")
        click("Aceptar")
        // Once Alianza B has fallen entirely, Momento de Ruptura moves the game to the individual
        // stage, with both survivors expected at 160 life.
        danar("Jugador 4", 100)
        click("Confirmar")
        existe("Momento de Ruptura")
        click("Aceptar")
        rule.waitForIdle()
        assertEquals(ConquistaStage.INDIVIDUAL, state.conquistaStage)
        assertEquals(listOf(160, 160), state.players.filter { !it.isDefeated }.map { it.currentLife })
    }
}
