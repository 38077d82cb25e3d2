package com.example.jddapp.ui.screens

import androidx.compose.runtime.Composer
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.PartidaUiState

/**
 * Envoltorio de composable con los parámetros ya capturados.
 */
class PantallaPartidaEnJuegoLambda41(private val model: PartidaEnJuegoViewModel, private val state: PartidaUiState, private val onAction: Function1<Any?, Unit>, private val onSelect: Function1<Any?, Unit>, private val onDismiss: Function0<Unit>, private val enabled: Boolean, private val changed: Int) : Function2<Composer, Int, Unit> {
    /**
     * Passes every captured value in declared order, then the composer and the incoming int, so
     * each call sees the same arguments it was built with.
     */
    override fun invoke(p1: Composer, p2: Int): Unit = recomposePartidaEnJuegoContent(this.model, this.state, this.onAction, this.onSelect, this.onDismiss, this.enabled, this.changed, p1, p2)
}
