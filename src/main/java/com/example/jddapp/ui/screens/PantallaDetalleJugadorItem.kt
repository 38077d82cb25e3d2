/*
 * Renders one player's in-game controls inside a lazy list item: the pact buttons, then alliance
 * or colour and Tesoro Moderado controls in Conquista mode, then an Ayuda al Perdedor button in
 * Batalla mode. Each tap is passed to a PartidaEnJuegoViewModel request method with the player's
 * id, and nothing is changed here. Which sections appear depends on gameState's gameMode and
 * conquistaStage and on uiState's selected player and visibility flag, so a recomposition with new
 * state changes the layout.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.example.gamelogic.model.ConquistaStage
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import com.example.gamelogic.model.Player
import com.example.jddapp.R
import com.example.jddapp.ui.theme.cinzel
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.PartidaUiState

/**
 * gameState may be null. In that case none of the mode checks match, so the pacts use the
 * selection branch, the Conquista block is skipped and only the 52dp placeholder is drawn at the
 * end.
 */
@Composable
internal fun LazyItemScope.PantallaDetalleJugadorItem(
    gameState: GameState?,
    jugador: Player,
    viewModel: PartidaEnJuegoViewModel,
    uiState: State<PartidaUiState>
) {
    // Iconos de jugador: pactos y alianza
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Pactos",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = cinzel)
            )
            Spacer(Modifier.height(8.dp))
            // Batalla, Duelo and Desafio ask for a generic pact confirmation and pass true. Every
            // other mode, including a null gameState, asks for pact selection and passes false. In
            // both branches the lambda ignores pactoId and sends only jugador.id.
            if (gameState?.gameMode is GameModeInfo.Batalla || gameState?.gameMode is GameModeInfo.Duelo || gameState?.gameMode is GameModeInfo.Desafio) {
                // The same 36dp button size is passed in both branches, so only the callback and
                // the final flag differ between modes.
                PactButtonsRow(
                    jugador,
                    viewModel,
                    36.dp,
                    { pactoId -> viewModel.requestGenericPactConfirmation(jugador.id) },
                    true
                )
            } else {
                PactButtonsRow(
                    jugador,
                    viewModel,
                    36.dp,
                    { pactoId -> viewModel.requestPactSelection(jugador.id) },
                    false
                )
            }
        }
    }
    // Because this check is true only when gameState is non-null, Kotlin treats gameState as
    // non-null inside the block, which is why conquistaStage is read without a safe call.
    if (gameState?.gameMode is GameModeInfo.Conquista) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // For example, in the ALIANZAS stage the title reads "Alianza" and a tap opens
            // alliance selection. In any other Conquista stage it reads "Color" and a tap opens
            // the colour change dialog.
            val titulo = if (gameState.conquistaStage == ConquistaStage.ALIANZAS) "Alianza" else "Color"
            Spacer(Modifier.height(24.dp))
            Text(
                text = titulo,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = cinzel)
            )
            Spacer(Modifier.height(8.dp))
            // The circle is filled with the player's console colour after the view model maps it
            // to a UI colour, and it gets a 4dp white ring.
            val allianceColor = viewModel.mapConsoleColorToUiColor(jugador.color)
            // This one flag drives the title choice, the tap action and whether the Tesoro
            // Moderado section below is shown.
            val isAllianceStage = gameState.conquistaStage == ConquistaStage.ALIANZAS
            Box(
                modifier = Modifier.Companion
                    .size(40.dp)
                    .background(allianceColor,CircleShape)
                    .border(4.dp, Color.White, CircleShape)
                    .clickable {
                        if (isAllianceStage) {
                            viewModel.requestAlianzaSelection(
                                jugador.id
                            )
                        }
                        else {
                            viewModel.requestInGamePlayerColorChangeDialog(jugador.id)
                        }
                    }
            )
            if (isAllianceStage) {
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "Tesoro Moderado",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge.copy(fontFamily = cinzel)
                )
                Spacer(Modifier.height(8.dp))
                // Once the player has used Tesoro Moderado, the inactive drawable is shown
                // instead.
                val iconRes = if (jugador.hasUsedTesoroModerado) {
                    R.drawable.boton_tesoro_inactivo
                } else {
                    R.drawable.boton_tesoro
                }
                // The button is disabled and its onClick is also guarded, so requestTesoroModerado
                // is only sent while hasUsedTesoroModerado is false.
                IconButton(
                    onClick = {
                        if (!jugador.hasUsedTesoroModerado) {
                            viewModel.requestTesoroModerado(jugador.id)
                        }
                    },
                    modifier = Modifier.size(36.dp),
                    enabled = !jugador.hasUsedTesoroModerado,
                    content = { TesoroModeradoIcon(iconRes, jugador)() }
                )
            }

        }

    }
    // All three conditions must hold: the mode is Batalla, the uiState visibility flag is on, and
    // this player is the selected one. Any other player, or any other mode, falls through to the
    // placeholder.
    if (gameState?.gameMode is GameModeInfo.Batalla && uiState.value.isAyudaAlPerdedorVisibleForSelectedPlayer && uiState.value.selectedPlayerId == jugador.id) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(24.dp))
            Text(
                "Ayuda al Perdedor",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = cinzel)
            )
            Spacer(Modifier.height(8.dp))
            val painter = painterResource(R.drawable.boton_ayuda)
            Image(
                painter = painter,
                contentDescription = "Usar Ayuda al Perdedor",
                modifier = Modifier.Companion
                    .size(52.dp)
                    .clip(CircleShape)
                    .clickable {

                        // The tap only asks the view model for the Ayuda choice for this player
                        // and does nothing else here.
                        viewModel.requestAyudaChoice(jugador.id)
                    }
            )
        }
    }
    else {
        // This reserves a blank 52dp square, the same size as the Ayuda image, whenever the
        // section above is not shown.
        Box(Modifier.size(52.dp))
    }

}
