package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.AlianzaSetupItem
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.PlayerConfigItem

/**
 * Removes the player by the alliance and player ids captured at construction, not by list position.
 */
internal class RemoveJugadorDeAlianza(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val alianza: AlianzaSetupItem,
    private val jugador: PlayerConfigItem
) : () -> Unit {
    override fun invoke() { viewModel.removePlayerFromAlianza(alianza.id, jugador.id) }
}
