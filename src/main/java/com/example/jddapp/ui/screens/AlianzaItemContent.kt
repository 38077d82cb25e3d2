/*
 * Renders one alliance entry of a lazy list, picking the item by index from a fixed list. It shows
 * the alliance's config card, then one card per member, then an add-player row while there is
 * room. Each click handler is a small function-object action built from the view model and the
 * alliance or player. The flags that allow removal come from list sizes.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import com.example.jddapp.ui.viewmodels.AlianzaSetupItem
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaUiState
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel

/**
 * Clase que renderiza cada item de alianza en el LazyColumn.
 */
class AlianzaItemContent(
    private val items: List<AlianzaSetupItem>,
    private val viewModel: ConfiguracionPartidaViewModel,
    private val uiState: ConfiguracionPartidaUiState
) {
    /**
     * A lazy list calls this once for each position. The scope argument is not used, and an index
     * outside items throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val alianza = items[index]

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 1.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An alliance can be removed only while the UI state holds more than two alliances;
            // for example, three allow removal and two do not.
            AlianzaConfigCard(
                alianza = alianza,
                viewModel = viewModel,
                onRemoveAlianza = RemoveAlianza(viewModel, alianza),
                canRemoveAlianza = uiState.alianzas.size > 2,
            )

            // Each member card takes the alliance's color and gets a null name callback. Removal
            // is allowed only while the alliance has two or more players, so it always keeps at
            // least one.
            alianza.players.forEach { jugador ->
                JugadorConfigCard(
                    playerItem = jugador,
                    viewModel = viewModel,
                    onPlayerNameChange = null,
                    onRemovePlayer = RemoveJugadorDeAlianza(viewModel, alianza, jugador),
                    canRemovePlayer = alianza.players.size > 1,
                    teamColor = alianza.uiColor
                )
            }

            // The add row appears only below five players, so an alliance with four shows it and
            // one with five hides it.
            if (alianza.players.size < 5) {
                // A null indication means clicks show no ripple. The remembered interaction source
                // lasts across recompositions of this item.
                Row(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() },
                            onClick = AddJugadorToAlianza(viewModel, alianza)
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.icono_mas),
                        contentDescription = "Agregar Jugador",
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Agregar Jugador a ${alianza.name}",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.bodyMedium.copy(fontFamily = cinzel)
                    )
                }
            }
        }
    }
}
