/*
 * Binds a team and one player, so each no-argument call asks the view model to remove that
 * player's id from that team's id.
 */
package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.PlayerConfigItem
import com.example.jddapp.ui.viewmodels.TeamSetupItem

internal class RemovePlayerFromTeamAction(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val equipo: TeamSetupItem,
    private val jugadorEnEquipo: PlayerConfigItem
) : () -> Unit {
    override fun invoke() { viewModel.removePlayerFromTeam(equipo.id, jugadorEnEquipo.id) }
}
