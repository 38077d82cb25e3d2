package com.example.jddapp.ui.screens

import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.example.gamelogic.engine.GameEngine
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * Same fields as the normal-path wrapper, but used when the screen leaves its body early.
 */
class PantallaPartidaEnJuegoLambda53(private val navController: NavHostController, private val model: PartidaEnJuegoViewModel, private val engine: GameEngine, private val onSelect: Function1<Any?, Unit>, private val onNavigate: Function1<Any?, Unit>, private val onDismiss: Function0<Unit>, private val content: Function2<Composer, Int, Unit>, private val changed: Int) : Function2<Composer, Int, Unit> {
    /**
     * Calls recomposePantallaPartidaEnJuegoOnEarlyReturn instead, so composing again follows the
     * early-exit path with the same captured arguments.
     */
    override fun invoke(p1: Composer, p2: Int): Unit = recomposePantallaPartidaEnJuegoOnEarlyReturn(this.navController, this.model, this.engine, this.onSelect, this.onNavigate, this.onDismiss, this.content, this.changed, p1, p2)
}
