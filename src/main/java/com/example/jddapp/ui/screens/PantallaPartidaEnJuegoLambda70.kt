package com.example.jddapp.ui.screens

import androidx.compose.runtime.Composer

/**
 * Envoltorio de composable con los parámetros ya capturados.
 */
class PantallaPartidaEnJuegoLambda70(private val enabled: Boolean, private val count: Int, private val title: String, private val onSelect: Function1<Any?, Unit>, private val onConfirm: Function0<Unit>, private val onCancel: Function0<Unit>, private val onAddNew: Function0<Unit>, private val onRemove: Function0<Unit>, private val onClose: Function0<Unit>, private val limit: Int, private val selected: Boolean, private val editable: Boolean, private val width: Int, private val height: Int, private val spacing: Int) : Function2<Composer, Int, Unit> {
    /**
     * Fifteen captured values go to recomposePartidaActionsPanel positionally; several share the
     * types Int, Boolean or Function0, so a reordered field still compiles but swaps meanings.
     */
    override fun invoke(p1: Composer, p2: Int): Unit = recomposePartidaActionsPanel(this.enabled, this.count, this.title, this.onSelect, this.onConfirm, this.onCancel, this.onAddNew, this.onRemove, this.onClose, this.limit, this.selected, this.editable, this.width, this.height, this.spacing, p1, p2)
}
