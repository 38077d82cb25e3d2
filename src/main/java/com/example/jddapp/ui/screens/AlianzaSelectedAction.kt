/*
 * Binds one team to the selection callback, which gives a click handler that takes no arguments.
 */
package com.example.jddapp.ui.screens

import com.example.gamelogic.model.Team

internal class AlianzaSelectedAction(private val onAlianzaSelected: Function1<Team, Unit>, private val alianza: Team) : (() -> Unit) {
    override fun invoke() {
        onAlianzaSelected(alianza)
    }
}
