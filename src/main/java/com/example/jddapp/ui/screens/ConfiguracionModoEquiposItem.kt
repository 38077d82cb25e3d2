/*
 * Renders one team's entry in a lazy team-setup list: a team card, one row per player, and an
 * add-player link. The class is built with the team list, the view model and the UI state, then
 * invoked for each item index inside a LazyItemScope. Every user action is wrapped in an action
 * object that holds the view model and the team (and player), so edits go back through the view
 * model rather than changing the list here. Limits on deleting and adding are read from the stored
 * list and state.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.jddapp.R
import com.example.jddapp.ui.theme.cinzel
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaUiState
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.TeamSetupItem

/**
 * The team shown comes from equipos, while the card's delete limit counts uiState.equipos, so both
 * should describe the same teams.
 */
class ConfiguracionModoEquiposItem(
    private val equipos: List<TeamSetupItem>,
    private val viewModel: ConfiguracionPartidaViewModel,
    private val uiState: ConfiguracionPartidaUiState
) {
    /**
     * animateItemPlacement is an experimental foundation API, so the opt-in is needed to call it.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // index must lie within equipos, or this throws IndexOutOfBoundsException.
        val equipo = equipos[index]
        // with(item) brings LazyItemScope into scope, because animateItemPlacement is only
        // available there; it animates this entry when its position in the list changes.
        Column(
            modifier = with(item) { Modifier.animateItemPlacement() },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A team can be removed only while the team count exceeds minEquipos(). With
            // minPlayers 6 that means more than 3 teams; with no mode selected, more than 2.
            // Integer division makes minPlayers 5 give 2.
            EquipoInfoCard(
                equipo = equipo,
                viewModel = viewModel,
                action = RemoveTeamAction(viewModel, equipo),
                canDelete = uiState.equipos.size > minEquipos()
            )
            Spacer(modifier = Modifier.height(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                for (jugadorEnEquipo in equipo.players) {
                    // canDelete is false for a team's only player, so these rows can never remove
                    // a team's last player.
                    JugadorConfigRowSimple(
                        item = jugadorEnEquipo,
                        action = ChangePlayerNameInTeamAction(viewModel, equipo, jugadorEnEquipo),
                        onDelete = RemovePlayerFromTeamAction(viewModel, equipo, jugadorEnEquipo),
                        canDelete = equipo.players.size > 1
                    )
                }
            }
            // The add link appears only below 5 players: at 4 it shows, at 5 it is hidden.
            if (equipo.players.size < 5) {
                // A remembered interaction source with null indication makes the row clickable
                // without a visual ripple.
                Row(
                    modifier = Modifier.padding(start = 16.dp, top = 10.dp).align(Alignment.Start).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = AddPlayerToTeamAction(viewModel, equipo)),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Image(painter = painterResource(R.drawable.icono_mas), contentDescription = "Agregar Jugador", modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    // The label includes the team's name, so each team's link is distinguishable.
                    Text("Agregar Jugador a ${equipo.name}", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = cinzel))
                }
            }
        }
    }

    // Half of the mode's minimum player count, or 2 when no mode is selected
    private fun minEquipos(): Int = uiState.modoDeJuego?.minPlayers?.div(2) ?: 2
}
