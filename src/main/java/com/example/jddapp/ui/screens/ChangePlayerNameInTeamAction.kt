/*
 * Binds a team and one of its players. Calling this function with a new name passes both ids and
 * that name to onPlayerNameInTeamChange.
 */
package com.example.jddapp.ui.screens

import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.PlayerConfigItem
import com.example.jddapp.ui.viewmodels.TeamSetupItem

internal class ChangePlayerNameInTeamAction(
    private val viewModel: ConfiguracionPartidaViewModel,
    private val equipo: TeamSetupItem,
    private val jugadorEnEquipo: PlayerConfigItem
) : (String) -> Unit {
    override fun invoke(newName: String) { viewModel.onPlayerNameInTeamChange(equipo.id, jugadorEnEquipo.id, newName) }
}
