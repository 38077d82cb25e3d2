/*
 * Draws the game-mode selection screen: a cropped background image, a centred column with one
 * image button per mode from the view model's state, and a "next" button in the bottom-end corner.
 * Tapping a mode button calls seleccionarModo on the view model, and the screen recomposes from
 * the new uiState, tinting the button whose mode equals modoSeleccionado. The next button stays
 * half-transparent and disabled until a mode is selected. Once enabled, it passes that mode's
 * displayName to onNavigateToConfiguracion. ModoImageButton draws one mode image with no ripple
 * and a lightening tint when selected.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.gamelogic.model.GameModeInfo
import com.example.jddapp.R
import com.example.jddapp.ui.viewmodels.SeleccionModoViewModel

/**
 * The viewModel parameter defaults to the instance from viewModel(), so callers can pass their own
 * instead.
 */
@Composable
fun PantallaSeleccionModo(
    onNavigateToConfiguracion: (String) -> Unit,
    viewModel: SeleccionModoViewModel = viewModel()
) {
    // collectAsState subscribes to the flow, so each new uiState emission recomposes the screen
    // with fresh modes and selection.
    val uiState by viewModel.uiState.collectAsState()
    val modos = uiState.modosDisponibles

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(id = R.drawable.jdd_fondo),
            contentDescription = "Fondo de pantalla",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Mode buttons live in a centred area of 80% of the width and 60% of the height, and the
        // column inside it is centred within that area.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .fillMaxHeight(0.6f)
                .align(Alignment.Center),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Buttons follow the order of modosDisponibles, and each mode's image is chosen by
                // its subtype. A subtype not listed falls back to boton_iniciar, so it still gets
                // a button.
                modos.forEach { modo ->
                    val imageForMode = when (modo) {
                        is GameModeInfo.Batalla -> R.drawable.boton_modo_batalla
                        is GameModeInfo.Equipos -> R.drawable.boton_modo_equipos
                        is GameModeInfo.Conquista -> R.drawable.boton_modo_conquista
                        is GameModeInfo.Duelo -> R.drawable.boton_modo_duelo
                        is GameModeInfo.Desafio -> R.drawable.boton_modo_desafio
                        else -> R.drawable.boton_iniciar 
                    }
                    // Highlighting uses ==, so a button is tinted only when its mode equals the
                    // stored selection under GameModeInfo's equality.
                    ModoImageButton(
                        modo = modo,
                        painter = painterResource(id = imageForMode),
                        isSelected = uiState.modoSeleccionado == modo,
                        onClick = { viewModel.seleccionarModo(modo) }
                    )
                }
            }
        }
        
        // Botón siguiente
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            val painter = painterResource(id = R.drawable.boton_siguiente)
            val interactionSource = remember { MutableInteractionSource() }
            // The suppression lets the deprecated rememberRipple call supply a bounded ripple for
            // the next button.
            @Suppress("DEPRECATION_ERROR")
            val indication = rememberRipple(bounded = true)
            // With no selection the lambda does nothing, which matches the clickable being
            // disabled in that state.
            val onClick: () -> Unit = { uiState.modoSeleccionado?.let { onNavigateToConfiguracion(it.displayName) } }
            Image(
                painter = painter,
                contentDescription = "Siguiente",
                modifier = Modifier
                    .width(120.dp)
                    .aspectRatio(2f)
                    .alpha(if (uiState.modoSeleccionado != null) 1.0f else 0.5f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = indication,
                        enabled = uiState.modoSeleccionado != null,
                        onClick = onClick
                    ),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
fun ModoImageButton(
    modo: GameModeInfo,
    painter: Painter,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Each button remembers its own interaction source, so it survives recomposition of the list.
    val interactionSource = remember { MutableInteractionSource() }
    // At full width with a 4.5 aspect ratio, a 270dp-wide column gives buttons 60dp tall, clipped
    // to 12dp rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(4.5f)
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painter,
            contentDescription = modo.displayName,
            modifier = Modifier.fillMaxSize(),
            colorFilter = if (isSelected) {
                // Lighten keeps the lighter of the tint and the image per channel, so dark parts
                // are lifted while already bright parts stay as they are.
                ColorFilter.tint(
                    Color.White.copy(alpha = 0.3f), BlendMode.Lighten
                )
            } else null
        )
    }
}
