package com.example.jddapp.ui.screens

import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.example.gamelogic.engine.GameEngine
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * Holds the screen's arguments so the whole screen can be composed again later with exactly these
 * values.
 */
class PantallaPartidaEnJuegoLambda51(private val navController: NavHostController, private val model: PartidaEnJuegoViewModel, private val engine: GameEngine, private val onSelect: Function1<Any?, Unit>, private val onNavigate: Function1<Any?, Unit>, private val onDismiss: Function0<Unit>, private val content: Function2<Composer, Int, Unit>, private val changed: Int) : Function2<Composer, Int, Unit> {
    /**
     * Targets recomposePantallaPartidaEnJuego; the sibling wrapper with identical fields calls the
     * early-return variant, so keep the two targets distinct.
     */
    override fun invoke(p1: Composer, p2: Int): Unit = recomposePantallaPartidaEnJuego(this.navController, this.model, this.engine, this.onSelect, this.onNavigate, this.onDismiss, this.content, this.changed, p1, p2)
}
