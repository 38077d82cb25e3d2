/*
 * Shows one team's detail screen, driven by the shared game view model. On entry it asks the view
 * model to select the requested team, then reads that team and its players back from the collected
 * UI state. Nothing is drawn until the state's selected team matches the requested id, and the
 * screen closes itself once that team is defeated. The content stacks the team name, a coin action
 * or notice, an editable team life stat, and one row per player with pact buttons and defense,
 * with the view model's dialogs composed on top. Edits are sent as view model calls, and the
 * screen reads their results back from uiState.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.gamelogic.model.GameModeInfo
import com.example.jddapp.R
import com.example.jddapp.ui.theme.DeepShadowBlack
import com.example.jddapp.ui.theme.DorsetWhite
import com.example.jddapp.ui.theme.PrimaryRedJDD
import com.example.jddapp.ui.theme.cinzel
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.StatIdentifier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaDetalleEquipo(
    viewModel: PartidaEnJuegoViewModel,
    teamId: String,
    onClose: () -> Unit
) {
    // Keyed on teamId, so the selection runs when the screen enters composition and again only if
    // a different id is passed. Until the view model updates, the state collected below can still
    // hold the previous team.
    LaunchedEffect(teamId) {
        viewModel.selectTeam(teamId)
    }

    // Each emission of uiState recomposes the screen, and that is how the selection, life changes
    // and edit mode reach the UI.
    val uiState by viewModel.uiState.collectAsState()

    val gameState = uiState.gameState
    val equipo = uiState.selectedTeam
    // This runs before the id check below, so while the selected team is null it filters on a null
    // team id. The result is used only once the team matches.
    val jugadoresDelEquipo = gameState?.players?.filter { it.teamId == equipo?.id } ?: emptyList()

    // Si el equipo que estamos viendo es derrotado, cerramos esta pantalla.
    LaunchedEffect(equipo) {
        // Re-runs whenever the selected team value changes. This effect sits above the early
        // return, so it stays in composition whether or not the content is drawn. Until the
        // selection catches up it can be another team, so only this screen's team counts.
        if (equipo != null && equipo.id == teamId && equipo.isDefeated) {
            onClose()
        }
    }

    // Mientras el equipo seleccionado no coincida con el pedido, no se muestra nada.
    if (equipo == null || equipo.id != teamId) {
        // Si estamos en medio de una muerte, no hacemos nada.
        if (uiState.entityPendingDefeat?.entityId == teamId) {
            // No-op
        }
        // Returning early draws nothing, not even the scaffold or the dialogs. The next uiState
        // emission that carries the matching team recomposes into the full screen.
        return
    }

    val teamUIColor = viewModel.mapConsoleColorToUiColor(equipo.color)
    // startY and endY are in pixels, not dp, so the tint fades out over the first 200 px of the
    // 250.dp box. For example, at a density of 3 the box is 750 px tall and its lower 550 px stay
    // transparent.
    val topGradientBrush = Brush.verticalGradient(
        colors = listOf(teamUIColor.copy(alpha = 0.4f), Color.Transparent),
        startY = 0f,
        endY = 200f
    )
    // No start or end is given, so this gradient spans the whole height of the box it fills and
    // the tint is strongest at the very bottom edge.
    val bottomGradientBrush = Brush.verticalGradient(
        colors = listOf(Color.Transparent, teamUIColor.copy(alpha = 0.4f))
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onClose, modifier = Modifier.size(48.dp)) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(40.dp))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The background image comes first, then the two tinted boxes, then the list, so each
            // later child paints over the earlier ones inside the Box.
            Image( painter = painterResource(id = R.drawable.jdd_fondo), contentDescription = "Fondo de pantalla", modifier = Modifier
                .fillMaxSize()
                .alpha(0.5f), contentScale = ContentScale.Crop )
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(250.dp)
                .background(topGradientBrush)
                .align(Alignment.TopCenter) )
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(250.dp)
                .background(bottomGradientBrush)
                .align(Alignment.BottomCenter) )

            // The scaffold insets push the list below the transparent top bar, while the
            // background and gradients still fill the whole screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                item { Text(text = equipo.name, style = MaterialTheme.typography.headlineLarge.copy(fontFamily = cinzel), color = MaterialTheme.colorScheme.onSurface, textDecoration = TextDecoration.Underline, modifier = Modifier.padding(top = 16.dp)) }

                // The team's coin flag picks exactly one of two items: an action button while the
                // coin is active, or a notice card once it has been used.
                if (equipo.monedaEstaActiva) { item { Button(onClick = { }, colors = ButtonDefaults.buttonColors(containerColor = PrimaryRedJDD, contentColor = DorsetWhite), shape = RoundedCornerShape(8.dp), modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)) { Text("Poner a Prueba la Suerte del Equipo", fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp)) } } }
                else { item { Card(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp), colors = CardDefaults.cardColors(containerColor = DeepShadowBlack.copy(alpha = 0.7f)), shape = RoundedCornerShape(8.dp)) { Text("La moneda local ha sido utilizada.", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold), color = MaterialTheme.colorScheme.outline, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 10.dp, horizontal = 16.dp)) } } }
                item {
                    // Only one stat can be in text edit mode at a time. This editor shows its text
                    // field only when the state names the team life stat, and it shares
                    // statInputText with any other editor.
                    val isEditingVida = uiState.statInEditTextMode == StatIdentifier.VIDA_EQUIPO
                    // Tapping edit seeds the text with the current life. Each minus or plus tap
                    // sends a step of one to the view model, and the pending total and whether to
                    // show it come back through uiState instead of being tracked here.
                    DetalleStatEditor(
                        titulo = "Vida del Equipo",
                        valor = equipo.currentLife,
                        isEditing = isEditingVida,
                        textValue = uiState.statInputText,
                        onTextValueChange = viewModel::onStatInputChange,
                        onApplyTextEdit = viewModel::applyStatTextChange,
                        onEditRequest = { viewModel.requestStatTextEdit(StatIdentifier.VIDA_EQUIPO, equipo.currentLife) },
                        onDismissRequest = viewModel::dismissStatTextEdit,
                        onDecrement = { viewModel.modificarVidaDelEquipoSeleccionadoConRetraso(-1) },
                        onIncrement = { viewModel.modificarVidaDelEquipoSeleccionadoConRetraso(1) },
                        pendingChange = uiState.vidaEquipoChangeAccumulator,
                        showPendingChange = uiState.showVidaEquipoChangeIndicator,
                        fondoResId = R.drawable.icono_vida_fondo
                    )
                }

                item { Spacer(modifier = Modifier.height(8.dp)) }
                item { HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant) }
                item { Spacer(modifier = Modifier.height(8.dp)) }

                item {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // All players are composed inside one lazy item, so they scroll as a
                        // single block instead of being laid out lazily one by one.
                        jugadoresDelEquipo.forEach { jugador ->
                            Row(modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(text = jugador.name, style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp, fontFamily = cinzel), color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
                                // For example, a Desafio game with exactly two players sends pact
                                // taps to a generic confirmation, while three players or any other
                                // mode opens pact selection instead. The check counts every player
                                // in the game, not just this team's.
                                val isDesafio2P = gameState?.gameMode is GameModeInfo.Desafio && gameState.players.size == 2
                                PactButtonsRow(playerState = jugador, viewModel = viewModel, iconSize = 36.dp, onPactClicked = { playerId -> if (isDesafio2P) { viewModel.requestGenericPactConfirmation(playerId) } else { viewModel.requestPactSelection(playerId) } }, isDesafioMode = isDesafio2P)
                                Spacer(Modifier.width(48.dp))
                                StatIndicator(value = jugador.defensePoints.toString(), backgroundRes = R.drawable.icono_defensa_fondo, iconOverlayRes = R.drawable.icono_defensa_linea, contentDescription = "Defensa Jugador")
                            }
                        }
                    }
                }
            }
        }

        // This is composed inside the scaffold content after the early return, so the view model's
        // dialogs appear only while this screen is showing its matching team.
        HandleDialogs(viewModel = viewModel)
    }
}
