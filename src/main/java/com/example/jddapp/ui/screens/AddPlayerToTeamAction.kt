/*
 * Captures a view model and a team so that each call of this function object runs addPlayerToTeam
 * with that team's id.
 */
package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.TeamSetupItem

internal class AddPlayerToTeamAction(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val equipo: TeamSetupItem
) : () -> Unit {
    override fun invoke() {
        viewModel.addPlayerToTeam(equipo.id)
    }
}
