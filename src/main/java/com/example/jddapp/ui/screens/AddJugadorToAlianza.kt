package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.AlianzaSetupItem
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel

internal class AddJugadorToAlianza(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val alianza: AlianzaSetupItem
) : () -> Unit {
    /**
     * Adds a player to the alliance whose id was captured at construction.
     */
    override fun invoke() {
        viewModel.addPlayerToAlianza(alianza.id)
    }
}
