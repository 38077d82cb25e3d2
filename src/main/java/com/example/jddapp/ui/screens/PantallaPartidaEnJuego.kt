/*
 * Shows a running game. It collects the view model's state, turns one-shot navigation requests
 * into the screen's callbacks and, once a game state exists, lays out a Scaffold whose list and
 * bottom bar read the same selection fields. The list depends on the mode: in Equipos each team
 * row carries its members, while in other modes the players come one by one, with a Desafío header
 * before them and the boss after them. The bottom bar shows either the boss's stat menu or the
 * selected entity's menu. Every +/- tap goes to a view model "ConRetraso" method, and the pending
 * total is shown beside the value.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.gamelogic.engine.GameEngine
import com.example.gamelogic.model.Boss
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.Player
import com.example.gamelogic.model.Team
import com.example.jddapp.R
import com.example.jddapp.ui.viewmodels.NavigationRequest
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import com.example.jddapp.ui.viewmodels.PartidaUiState
import com.example.jddapp.ui.viewmodels.StatIdentifier

/** Pantalla de la partida: las entidades del modo, el menú de la selección y los diálogos. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaPartidaEnJuego(
    navController: NavHostController,
    viewModel: PartidaEnJuegoViewModel,
    gameEngine: GameEngine,
    onPlayerNavigate: (String) -> Unit,
    onTeamNavigate: (String) -> Unit,
    onGameTerminated: () -> Unit,
    onRepeatPartida: (String, String) -> Unit
) {
    // collectAsState makes the whole screen recompose whenever the view model publishes a new
    // state.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on navigationRequest, so the effect restarts only when the request changes, not on
    // every recomposition; each branch calls consumeNavigationRequest before handing control to
    // the navigation callback.
    LaunchedEffect(uiState.navigationRequest) {
        when (val request = uiState.navigationRequest) {
            is NavigationRequest.ToConfig -> { viewModel.consumeNavigationRequest(); onRepeatPartida(request.modoId, request.configJson) }
            NavigationRequest.Back -> { viewModel.consumeNavigationRequest(); onGameTerminated() }
            NavigationRequest.None -> {}
        }
    }
    // Placed before the null check below, so dialogs are composed even while the game is loading
    // or has failed.
    HandleDialogs(viewModel)
    // Without a game state, only the error message (or "Cargando..." when there is none) is shown
    // and the Scaffold is skipped; this return works because Text returns Unit.
    val gameState = uiState.gameState ?: return Text(uiState.error ?: "Cargando...")
    // Computed once per recomposition and handed to the top bar, both menus and every row action.
    val isGameOver = gameEngine.isGameOver(gameState)
    val boss = gameState.activeBoss

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(gameState.gameMode.displayName) },
                navigationIcon = { Box(Modifier.testTag("Salir")) { ConfirmExitButtonContent(viewModel)() } },
                actions = { TopBarActions(gameState, isGameOver, viewModel)(this) }
            )
        },
        bottomBar = {
            Surface {
                // The boss menu appears only while the game runs, a boss exists, the boss flag is
                // set and neither a player nor a team is selected, so a player or team selection
                // takes precedence over the boss flag; every other case goes to MenuStatsContent.
                if (!isGameOver && boss != null && uiState.isBossSelectedForMenu && uiState.selectedPlayerId == null && uiState.selectedTeamId == null) {
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Each stat receives its current value, its pending accumulator and that
                        // accumulator's visibility flag; the arrows call the bound method with -1
                        // or +1.
                        MenuStat("Vida", StatIdentifier.VIDA_BOSS, boss.currentLife, uiState.vidaBossChangeAccumulator, uiState.showVidaBossChangeIndicator, viewModel, uiState, viewModel::modificarVidaDelBossConRetraso)
                        MenuStat("Defensa", StatIdentifier.DEFENSA_BOSS, boss.defensePoints, uiState.defensaBossChangeAccumulator, uiState.showDefensaBossChangeIndicator, viewModel, uiState, viewModel::modificarDefensaDelBossConRetraso)
                    }
                } else {
                    // MenuStatsContent returns a composable function, and the trailing () runs it
                    // here.
                    MenuStatsContent(isGameOver, uiState.selectedPlayer, viewModel, uiState, uiState.selectedTeam, onTeamNavigate)()
                }
            }
        }
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            // In Equipos a player is drawn only under a team whose id matches its teamId, so a
            // player with no matching team does not appear.
            if (gameState.gameMode is GameModeInfo.Equipos) {
                // Ids as keys keep each row's identity when the list is reordered, for example
                // when a defeated team moves to the end.
                items(gameState.teams, key = { it.id }) { team ->
                    EntityRow(team.name, viewModel.mapConsoleColorToUiColor(team.color), team.currentLife, team.defensePoints, team.id == uiState.selectedTeamId, SelectTeamAction(isGameOver, viewModel, team), { onTeamNavigate(team.id) })
                    // Members are composed inside their team's item, so they have no lazy key of
                    // their own and scroll with the team.
                    gameState.players.filter { it.teamId == team.id }.forEach { PlayerRow(it, viewModel, uiState, isGameOver, onPlayerNavigate) }
                }
            } else {
                if (gameState.gameMode is GameModeInfo.Desafio) item { TeamHeaderItem(gameState, viewModel, uiState) }
                items(gameState.players, key = { it.id }) { PlayerRow(it, viewModel, uiState, isGameOver, onPlayerNavigate) }
                if (boss != null) item { BossItem(viewModel, boss, uiState, isGameOver) }
            }
            // Last item; it gets the same game-over and selection values that choose the bottom
            // bar content.
            item { BottomMenuSpacer(isGameOver, uiState.selectedPlayer, uiState.selectedTeam, uiState.isBossSelectedForMenu) }
        }
    }
}

// Una fila por entidad: color, nombre, vida, defensa, el detalle (si lo hay) y lo que se añada debajo.
@Composable
private fun EntityRow(name: String, color: Color, vida: Int, defensa: Int, selected: Boolean, onClick: () -> Unit, onDetail: (() -> Unit)?, extra: @Composable () -> Unit = {}) {
    // Selected rows get the surfaceVariant background; because clickable comes before padding, the
    // 8dp padding is part of the tap area.
    Column(Modifier.fillMaxWidth().background(if (selected) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent).clickable(onClick = onClick).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 16dp dot in the entity's color; the boss card passes Color.Transparent, so no dot
            // shows there.
            Box(Modifier.size(16.dp).background(color, CircleShape))
            Text(name, Modifier.weight(1f).padding(horizontal = 8.dp), style = MaterialTheme.typography.titleMedium)
            // The name in each content description tells rows apart, as in "Vida Ana" and "Vida
            // Beto".
            StatIndicator(vida.toString(), R.drawable.icono_vida_fondo, R.drawable.icono_vida_linea, "Vida $name")
            StatIndicator(defensa.toString(), R.drawable.icono_defensa_fondo, R.drawable.icono_defensa_linea, "Defensa $name")
            // Team headers and the boss card pass null and get no info button.
            if (onDetail != null) IconButton(onClick = onDetail) { Icon(Icons.Default.Info, "Detalle $name") }
        }
        extra()
    }
}

/**
 * A player row, highlighted when its id is the selected one; tapping goes through
 * PlayerSelectAction, the info button navigates to the player, and 24dp pact buttons sit below.
 */
@Composable
private fun PlayerRow(player: Player, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState, isGameOver: Boolean, onPlayerNavigate: (String) -> Unit) {
    EntityRow(player.name, viewModel.mapConsoleColorToUiColor(player.color), player.currentLife, player.defensePoints, player.id == uiState.selectedPlayerId, PlayerSelectAction(isGameOver, player, viewModel), { onPlayerNavigate(player.id) }) {
        PactButtonsRow(player, viewModel, 24.dp, pactAction(viewModel, uiState), uiState.gameState?.gameMode is GameModeInfo.Desafio)
    }
}

// Batalla, Duelo y Desafío piden la confirmación genérica; los demás modos eligen el tipo de pacto.
private fun pactAction(viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState): (String) -> Unit = { playerId ->
    val modo = uiState.gameState?.gameMode
    if (modo is GameModeInfo.Batalla || modo is GameModeInfo.Duelo || modo is GameModeInfo.Desafio) viewModel.requestGenericPactConfirmation(playerId) else viewModel.requestPactSelection(playerId)
}

// Título y controles numéricos de una estadística del menú inferior.
@Composable
private fun MenuStat(titulo: String, stat: StatIdentifier, valor: Int, pending: Int, showPending: Boolean, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState, onChange: (Int) -> Unit) {
    Column(Modifier.testTag("menu_" + titulo.lowercase()), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(titulo, style = MaterialTheme.typography.titleMedium)
        // Text editing is on only when statInEditTextMode equals this stat, and all stats share
        // the single statInputText, so at most one stat is edited at a time. Tapping the number
        // calls requestStatTextEdit with this stat and its current value.
        NumericalControls(uiState.statInEditTextMode == stat, valor, uiState.statInputText, viewModel::onStatInputChange, viewModel::applyStatTextChange, { viewModel.requestStatTextEdit(stat, valor) }, viewModel::dismissStatTextEdit, { onChange(-1) }, { onChange(1) }, pending, showPending)
    }
}

/**
 * Menu for a selected player: life and defense with pending totals, 36dp pact buttons, and "Ver
 * equipo" only when the player has a teamId.
 */
@Composable
internal fun PlayerInTeamStatsMenu(player: Player, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState, onTeamClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().testTag("menu"), horizontalAlignment = Alignment.CenterHorizontally) {
        MenuStat("Vida", StatIdentifier.VIDA_JUGADOR, player.currentLife, uiState.vidaJugadorChangeAccumulator, uiState.showVidaJugadorChangeIndicator, viewModel, uiState, viewModel::modificarVidaDelJugadorSeleccionadoConRetraso)
        MenuStat("Defensa", StatIdentifier.DEFENSA_JUGADOR, player.defensePoints, uiState.defensaJugadorChangeAccumulator, uiState.showDefensaJugadorChangeIndicator, viewModel, uiState, viewModel::modificarDefensaDelJugadorSeleccionadoConRetraso)
        PactButtonsRow(player, viewModel, 36.dp, pactAction(viewModel, uiState), uiState.gameState?.gameMode is GameModeInfo.Desafio)
        if (player.teamId != null) TextButton(onClick = onTeamClick) { Text("Ver equipo") }
    }
}

/**
 * Menu for a selected team; unlike the player menu, "Ver equipo" is always shown.
 */
@Composable
internal fun TeamStatsMenu(team: Team, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState, onTeamClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().testTag("menu"), horizontalAlignment = Alignment.CenterHorizontally) {
        MenuStat("Vida", StatIdentifier.VIDA_EQUIPO, team.currentLife, uiState.vidaEquipoChangeAccumulator, uiState.showVidaEquipoChangeIndicator, viewModel, uiState, viewModel::modificarVidaDelEquipoSeleccionadoConRetraso)
        MenuStat("Defensa", StatIdentifier.DEFENSA_EQUIPO, team.defensePoints, uiState.defensaEquipoChangeAccumulator, uiState.showDefensaEquipoChangeIndicator, viewModel, uiState, viewModel::modificarDefensaDelEquipoSeleccionadoConRetraso)
        TextButton(onClick = onTeamClick) { Text("Ver equipo") }
    }
}

/**
 * A team row with no info button and nothing below it.
 */
@Composable
internal fun TeamHeaderBar(team: Team, color: Color, isSelected: Boolean, onClick: () -> Unit) {
    EntityRow(team.name, color, team.currentLife, team.defensePoints, isSelected, onClick, null)
}

/**
 * A 96dp avatar above a boss row whose dot is invisible.
 */
@Composable
internal fun BossCardItem(boss: Boss, avatarRes: Int, isSelected: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(avatarRes), null, Modifier.size(96.dp))
        EntityRow(boss.name, Color.Transparent, boss.currentLife, boss.defensePoints, isSelected, onClick, null)
    }
}

/**
 * Shows luckNum inside a 40dp circle outlined in the theme's primary color.
 */
@Composable
internal fun BossLuckIndicator(luckNum: Int) {
    Box(Modifier.size(40.dp).border(2.dp, MaterialTheme.colorScheme.primary, CircleShape), contentAlignment = Alignment.Center) {
        Text(luckNum.toString())
    }
}
