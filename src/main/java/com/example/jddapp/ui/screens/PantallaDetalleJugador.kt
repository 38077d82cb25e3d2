/*
 * Shows the detail screen for one player in a running match, driven entirely by
 * PartidaEnJuegoViewModel. On entry it asks the view model to select the player by id, collects
 * uiState, and draws content only once the selected player's id matches the requested one. It
 * closes itself as soon as that player is marked defeated. The content is a transparent Scaffold
 * over a faded background image and two gradients tinted with the player's color. Above it sits a
 * LazyColumn with the avatar, the coin banner, the life and crystal editors and
 * PantallaDetalleJugadorItem. Both stat editors share one text-edit slot in uiState keyed by
 * StatIdentifier, so at most one of them is in text mode at a time.
 */
package com.example.jddapp.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.jddapp.R
import com.example.jddapp.ui.theme.cinzel
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.font.FontWeight
import com.example.gamelogic.model.Player
import com.example.jddapp.ui.theme.DeepShadowBlack
import com.example.jddapp.ui.theme.DorsetWhite
import com.example.jddapp.ui.theme.OfficialColorPalette
import com.example.jddapp.ui.theme.PrimaryRedJDD
import com.example.jddapp.ui.viewmodels.PartidaUiState
import com.example.jddapp.ui.viewmodels.StatIdentifier

/**
 * Entry composable for the screen; playerId is the requested player, and onClose is used both for
 * the back arrow and for automatic closing on defeat.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaDetalleJugador(viewModel: PartidaEnJuegoViewModel, playerId: String,onClose: () -> Unit) {
    // --- Efecto para seleccionar el jugador cuando la pantalla aparece ---
    LaunchedEffect(playerId) {
        // Keyed on playerId, so selection runs once on entry and again only if the id changes;
        // until uiState reflects it, selectedPlayer may still be null or a previously selected
        // player.
        viewModel.selectPlayer(playerId)
    }

    // --- Observar el estado de la UI desde el ViewModel ---
    val uiState by viewModel.uiState.collectAsState()
    // Nullable snapshot of the view model's selection; it is checked against playerId below rather
    // than trusted directly.
    val jugador = uiState.selectedPlayer // Usamos el jugador seleccionado del ViewModel
    // Read from the same uiState snapshot as jugador, so the item below receives game state
    // consistent with the player shown.
    val gameState = uiState.gameState // Necesario para PantallaDetalleJugadorItem

    // Cerrar la pantalla si el jugador es derrotado
    LaunchedEffect(jugador) {
        // This effect restarts whenever the selected player object changes, so onClose runs as
        // soon as an update marks it defeated, even while the screen is already showing it. Until
        // the selection catches up it can be another player, so only this screen's player counts.
        if (jugador != null && jugador.id == playerId && jugador.isDefeated) {
            onClose()
        }
    }

    // --- Renderizado Condicional ---

    if (jugador != null && jugador.id == playerId) {
        // Convertir el color del jugador
        val playerUIColor = viewModel.mapConsoleColorToUiColor(jugador.color)

        // endY is in pixels, not dp, and the default clamp mode keeps the last color beyond it, so
        // the tint fades out within the first 200px of its box and stays transparent below that.
        val topGradientBrush = Brush.verticalGradient(
            colors = listOf(playerUIColor.copy(alpha = 0.4f), Color.Transparent),
            startY = 0f,
            endY = 200f // Ajusta 'endY' para controlar qué tan abajo llega el degradado
        )

        // Degradado inferior:
        val bottomGradientBrush = Brush.verticalGradient(
            colors = listOf(Color.Transparent, playerUIColor.copy(alpha = 0.4f)),
            startY = 0f,
            endY = Float.POSITIVE_INFINITY // Cubre el resto de la pantalla desde arriba
        )

        // Both the Scaffold and the TopAppBar use transparent containers, so the background image
        // and gradients drawn in the content Box show behind the app bar as well.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = "Detalle del jugador") },
                    navigationIcon = {
                        DetalleNavigationIcon(onNavigateBack = onClose)
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Box(modifier = Modifier.fillMaxSize()) {
                // --- Imagen de Fondo ---
                Image(
                    painter = painterResource(id = R.drawable.jdd_fondo),
                    contentDescription = "Fondo de pantalla",
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(0.5f),
                    contentScale = ContentScale.Crop
                )

                // Top band covering 30% of the content height; on tall screens most of it is
                // transparent, because the brush reaches full transparency at 200px.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.3f) // <--- AJUSTA ESTE VALOR para controlar qué tan alto llega el degradado
                        .background(topGradientBrush) // Aplica tu pincel de degradado
                        .align(Alignment.TopCenter)
                )

                // bottomGradientBrush's infinite endY resolves to this box's own height, so the
                // fade spans only this 15% band, from transparent at its top edge to a 40% tint at
                // the bottom edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.15f) // <--- AJUSTA ESTE VALOR para controlar qué tan alto llega el degradado desde abajo
                        .background(bottomGradientBrush) // Aplica tu pincel de degradado inferior
                        .align(Alignment.BottomCenter)
                )



                // --- Contenido Principal (LazyColumn) ---
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Sección de Avatar e Info General
                    item { DetalleJugadorAvatar(jugador=jugador) }

                    // Banner de Moneda Pendiente (condicional)
                    if (jugador.monedaEstaActiva) {
                        // Exactly one of the two banners is emitted, chosen by
                        // jugador.monedaEstaActiva on each recomposition.
                        item {
                            BannerMonedaPendiente(onClickHandled = {})
                        }
                    } else {
                        // Informational card shown once the coin flag is off; it takes no input.
                        item {
                            BannerMonedaNoPendiente()
                        }
                    }

                    // Editor de Vida
                    item {
                        // Pasar valores y lambdas del ViewModel

                        DetalleJugadorVida(jugador=jugador,viewModel=viewModel,uiState=uiState)
                    }

                    // Editor de Cristales
                    item {
                        // Same editor shape as Vida but bound to defensePoints and the defense
                        // accumulator; see DetalleJugadorCristales.
                        DetalleJugadorCristales(jugador = jugador , viewModel=viewModel,uiState=uiState)
                    }

                    // This spacer adds to the 24dp spacedBy gap, so the Cristales editor and
                    // PantallaDetalleJugadorItem end up 24 + 8 + 24 = 56dp apart.
                    item {
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    item {
                        // Receives a State wrapper from a second collection of the view model's
                        // flow, not the uiState value read above, so the item reads the state
                        // itself when it accesses it.
                        PantallaDetalleJugadorItem(gameState=gameState,jugador=jugador,viewModel=viewModel,uiState=viewModel.uiState.collectAsState())
                    }

                }
            }

            // Placed inside the matching-player branch, so dialogs are composed only while this
            // player's details are on screen, not while the selection is pending.
            HandleDialogs(viewModel = viewModel)
        }
    } else {
        // Sin jugador seleccionado: no se muestra contenido
        val entityPendingDefeat = uiState.entityPendingDefeat
        // Neither branch emits UI, so the screen stays blank until the selection matches. This
        // applies both while this player's defeat is pending and while the selection is still
        // catching up.
        if (entityPendingDefeat?.entityId == playerId) {
            // Derrota de este jugador en curso
        } else {
            // Jugador aún no seleccionado
        }
    }
}

/**
 * Stateless editor card: every value and callback comes from the caller, and the text-edit and
 * pending-change display is delegated to NumericalControls.
 */
@Composable
fun DetalleStatEditor(
    titulo: String,
    valor: Int,
    isEditing: Boolean,
    textValue: String,
    onTextValueChange: (String) -> Unit,
    onApplyTextEdit: () -> Unit,
    onEditRequest: () -> Unit,
    onDismissRequest: () -> Unit,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit,
    pendingChange: Int,
    showPendingChange: Boolean,
    @DrawableRes fondoResId: Int // A DrawableRes integer (e.g., R.drawable.my_background)
) {
    // The card's width is 90% of the available width, and its height follows the Column, because
    // the background image below uses matchParentSize and does not take part in sizing.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .wrapContentHeight()
            .padding(vertical = 16.dp)
    ) {
        // matchParentSize makes the image take the Box's size after the Column is measured, so a
        // large drawable never enlarges the card; the 0.1 alpha keeps it faint behind the
        // controls.
        Image(
            painter = painterResource(id = fondoResId), // Pass the passed image resource ID
            contentDescription = "Fondo editor $titulo",
            modifier = Modifier
                .matchParentSize()
                .clip(RoundedCornerShape(12.dp))
                .alpha(0.1f),
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title is drawn in the theme's cinzel font at a fixed 24sp, overriding the size
            // in titleLarge.
            Text(
                text = titulo,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 24.sp, fontFamily = cinzel,textAlign = TextAlign.Center),
                color = MaterialTheme.colorScheme.onSurface
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Reusamos el componente NumericalControls
            NumericalControls(
                isEditing = isEditing,
                valor = valor,
                textValue = textValue,
                onTextValueChange = onTextValueChange,
                onApplyTextEdit = onApplyTextEdit,
                onEditRequest = onEditRequest,
                onDismissRequest = onDismissRequest,
                onDecrement = onDecrement,
                onIncrement = onIncrement,
                pendingChange = pendingChange,
                showPendingChange = showPendingChange
            )
        }
    }
}

/**
 * Back button with a 48dp touch target around a 40dp arrow; it simply forwards the tap to
 * onNavigateBack.
 */
@Composable
fun DetalleNavigationIcon(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack, modifier = Modifier.size(48.dp)) {
        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(40.dp))
    }
}

@Composable
fun DetalleJugadorAvatar(jugador: Player) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The avatar color is looked up in OfficialColorPalette by consoleColor, independently of
        // the view model mapper used for the gradients, and falls back to DarkGray when there is
        // no entry.
        val color = OfficialColorPalette.firstOrNull { it.consoleColor == jugador.color }?.uiColor ?: Color.DarkGray
        Box(Modifier.size(96.dp).background(color, CircleShape).border(4.dp, Color.White, CircleShape), contentAlignment = Alignment.Center) {
            // Shows the uppercased first character of the name; an empty name yields an empty
            // string and an unlabeled circle.
            Text(jugador.name.take(1).uppercase(), fontFamily = cinzel, fontSize = 40.sp, color = DorsetWhite)
        }
        Text(jugador.name, style = MaterialTheme.typography.headlineLarge.copy(fontFamily = cinzel), color = MaterialTheme.colorScheme.onSurface)
        // Pacts are shown as used/max, e.g. 1 used of 3 allowed renders as "Pactos: 1/3".
        Text("Vida inicial: ${jugador.initialLife} · Pactos: ${jugador.usedPacts.size}/${jugador.maxPacts}", color = MaterialTheme.colorScheme.outline)
    }
}

@Composable
fun BannerMonedaPendiente(onClickHandled: () -> Unit) {
    // The horizontal padding adds to the LazyColumn's own 24dp padding, so the button is inset
    // 48dp from each screen edge.
    Button(onClick = onClickHandled, colors = ButtonDefaults.buttonColors(containerColor = PrimaryRedJDD, contentColor = DorsetWhite), shape = RoundedCornerShape(8.dp), modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        Text("Poner a Prueba la Suerte", fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
    }
}

@Composable
fun BannerMonedaNoPendiente() {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), colors = CardDefaults.cardColors(containerColor = DeepShadowBlack.copy(alpha = 0.7f)), shape = RoundedCornerShape(8.dp)) {
        Text("La moneda ha sido utilizada.", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold), color = MaterialTheme.colorScheme.outline, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 10.dp, horizontal = 16.dp))
    }
}

/**
 * Binds the generic editor to life: the VIDA_JUGADOR identifier, currentLife, the delayed
 * life-modifier method, and the life accumulator and indicator flag from uiState.
 */
@Composable
fun DetalleJugadorVida(jugador: Player, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState) =
    DetalleJugadorEditor("Vida", StatIdentifier.VIDA_JUGADOR, jugador.currentLife, viewModel::modificarVidaDelJugadorSeleccionadoConRetraso, uiState.vidaJugadorChangeAccumulator, uiState.showVidaJugadorChangeIndicator, R.drawable.icono_vida_fondo, viewModel, uiState)

/**
 * Binds the generic editor to defense under the Cristales title: the DEFENSA_JUGADOR identifier,
 * defensePoints, and the defense accumulator and indicator flag.
 */
@Composable
fun DetalleJugadorCristales(jugador: Player, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState) =
    DetalleJugadorEditor("Cristales", StatIdentifier.DEFENSA_JUGADOR, jugador.defensePoints, viewModel::modificarDefensaDelJugadorSeleccionadoConRetraso, uiState.defensaJugadorChangeAccumulator, uiState.showDefensaJugadorChangeIndicator, R.drawable.icono_defensa_fondo, viewModel, uiState)

/**
 * Maps one stat onto DetalleStatEditor. isEditing is true only when uiState.statInEditTextMode
 * equals this stat, and text input, apply and dismiss go through shared view model handlers. An
 * edit request passes this stat and its current value. Each minus or plus tap calls modificar with
 * -1 or +1; pendiente and mostrarPendiente come from uiState.
 */
@Composable
private fun DetalleJugadorEditor(titulo: String, stat: StatIdentifier, valor: Int, modificar: (Int) -> Unit, pendiente: Int, mostrarPendiente: Boolean, @DrawableRes fondo: Int, viewModel: PartidaEnJuegoViewModel, uiState: PartidaUiState) =
    DetalleStatEditor(
        titulo = titulo,
        valor = valor,
        isEditing = uiState.statInEditTextMode == stat,
        textValue = uiState.statInputText,
        onTextValueChange = viewModel::onStatInputChange,
        onApplyTextEdit = viewModel::applyStatTextChange,
        onEditRequest = { viewModel.requestStatTextEdit(stat, valor) },
        onDismissRequest = viewModel::dismissStatTextEdit,
        onDecrement = { modificar(-1) },
        onIncrement = { modificar(1) },
        pendingChange = pendiente,
        showPendingChange = mostrarPendiente,
        fondoResId = fondo
    )
