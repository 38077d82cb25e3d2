/*
 * Shared controls for the game screen: a row of pact icons per player, a stat badge that stacks
 * two images under a number, and a numeric stepper that can switch to a text field and shows the
 * pending change.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.gamelogic.model.Player
import com.example.jddapp.R
import com.example.jddapp.ui.theme.cinzel
import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

/**
 * Parallel lists: index i holds the same pact in its active and its used look, four of each.
 */
private val pactos = listOf(R.drawable.pacto_1, R.drawable.pacto_2, R.drawable.pacto_3, R.drawable.pacto_4)
private val pactosInactivos = listOf(R.drawable.pacto_1_inactivo, R.drawable.pacto_2_inactivo, R.drawable.pacto_3_inactivo, R.drawable.pacto_4_inactivo)

@Composable
fun PactButtonsRow(playerState: Player, viewModel: PartidaEnJuegoViewModel, iconSize: Dp, onPactClicked: (String) -> Unit, isDesafioMode: Boolean) {
    Row {
        // Hay cuatro imágenes de pacto; un quinto pacto (Desafío en solitario) vuelve a la primera.
        repeat(playerState.maxPacts) { i ->
            val usado = i < playerState.usedPacts.size
            Image(
                painter = painterResource((if (usado) pactosInactivos else pactos)[i % pactos.size]),
                contentDescription = "Pacto ${i + 1}",
                modifier = Modifier.size(iconSize).clickable(enabled = !usado) { onPactClicked(playerState.id) }
            )
        }
    }
}

@Composable
fun StatIndicator(value: String, backgroundRes: Int, iconOverlayRes: Int, contentDescription: String, modifier: Modifier = Modifier) {
    // mergeDescendants makes the badge one accessibility node described by the background image;
    // the overlay image has no description.
    Box(modifier = modifier.size(48.dp).semantics(mergeDescendants = true) {}, contentAlignment = Alignment.Center) {
        Image(painter = painterResource(backgroundRes), contentDescription = contentDescription)
        Image(painter = painterResource(iconOverlayRes), contentDescription = null)
        // Drawn last, so the number sits on top of both images.
        Text(text = value, fontFamily = cinzel, fontSize = 18.sp)
    }
}

@Composable
fun NumericalControls(isEditing: Boolean, valor: Int, textValue: String, onTextValueChange: (String) -> Unit, onApplyTextEdit: () -> Unit, onEditRequest: () -> Unit, onDismissRequest: () -> Unit, onDecrement: () -> Unit, onIncrement: () -> Unit, pendingChange: Int, showPendingChange: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.icono_menos), "Restar", Modifier.size(40.dp).clickable(onClick = onDecrement))
        // While editing, the number gives way to the text field with OK and Cancelar; the +/-
        // images stay active.
        if (isEditing) {
            OutlinedTextField(value = textValue, onValueChange = onTextValueChange, singleLine = true, modifier = Modifier.width(96.dp))
            TextButton(onClick = onApplyTextEdit) { Text("OK") }
            TextButton(onClick = onDismissRequest) { Text("Cancelar") }
        } else {
            Text(valor.toString(), fontFamily = cinzel, fontSize = 40.sp, modifier = Modifier.clickable(onClick = onEditRequest))
        }
        Image(painterResource(R.drawable.icono_mas), "Sumar", Modifier.size(40.dp).clickable(onClick = onIncrement))
        // %+d always prints a sign: 3 gives "+3", -2 gives "-2" and 0 gives "+0".
        if (showPendingChange) Text("%+d".format(pendingChange), fontSize = 20.sp)
    }
}
