package com.example.jddapp.dialogs

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.gamelogic.console.gameEngine
import com.example.jddapp.MainActivity
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Común a las pruebas de diálogos: la partida se abre como en la app, modo → Siguiente → "Iniciar partida". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
abstract class DialogosBase {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val state get() = gameEngine.currentGameState.value!!
    fun player(n: String) = state.players.first { it.name == n }
    fun click(texto: String) = rule.onNodeWithText(texto).performClick()
    fun existe(texto: String) = rule.onNodeWithText(texto).assertExists()
    fun detalle(n: String) = rule.onNodeWithContentDescription("Detalle $n").performClick()

    fun iniciar(modo: String, configurar: () -> Unit = {}) {
        rule.onNodeWithContentDescription(modo).performClick()
        rule.onNodeWithContentDescription("Siguiente").performClick()
        configurar()
        click("Iniciar partida")
        rule.waitForIdle()
    }

    // El trabajo probado es el diálogo: la vida se cambia directamente en el motor.
    fun danar(nombre: String, cantidad: Int) {
        rule.runOnIdle { gameEngine.updateLife(nombre, cantidad) }
        rule.waitForIdle()
    }
}
