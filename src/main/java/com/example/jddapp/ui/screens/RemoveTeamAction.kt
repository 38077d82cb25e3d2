/*
 * Binds a team, so each no-argument call asks the view model to remove that team by its id.
 */
package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.TeamSetupItem

internal class RemoveTeamAction(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val equipo: TeamSetupItem
) : () -> Unit {
    override fun invoke() { viewModel.removeTeam(equipo.id) }
}
