package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.AlianzaSetupItem
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel

/**
 * Removes the alliance whose id was captured when this action was built.
 */
internal class RemoveAlianza(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val alianza: AlianzaSetupItem
) : () -> Unit {
    override fun invoke() { viewModel.removeAlianza(alianza.id) }
}
