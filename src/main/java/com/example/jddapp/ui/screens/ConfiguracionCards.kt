package com.example.jddapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.jddapp.ui.viewmodels.AlianzaSetupItem
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.PlayerConfigItem
import com.example.jddapp.ui.viewmodels.TeamSetupItem

/** Fila de configuración: círculo de color (si lo hay), campo de nombre y botón de eliminar. */
@Composable
private fun FilaConfig(
    nombre: String,
    etiqueta: String,
    onNombreChange: (String) -> Unit,
    color: Color?,
    onColorClick: (() -> Unit)?,
    onRemove: (() -> Unit)?
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (color != null) {
            Circulo(color, "Color de $nombre", onColorClick)
        }
        OutlinedTextField(
            value = nombre,
            onValueChange = onNombreChange,
            label = { Text(etiqueta) },
            singleLine = true,
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
        )
        if (onRemove != null) {
            IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, contentDescription = "Eliminar $nombre") }
        }
    }
}

@Composable
internal fun Circulo(color: Color, descripcion: String, onClick: (() -> Unit)?) {
    Box(
        Modifier.size(32.dp).clip(CircleShape).background(color)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics { contentDescription = descripcion }
    )
}

/** Nombre y color de una alianza; el color se pide con el id "ALIANZA_" + id que espera onColorSelectedFromPicker. */
@Composable
fun AlianzaConfigCard(
    alianza: AlianzaSetupItem,
    viewModel: ConfiguracionPartidaViewModel,
    onRemoveAlianza: () -> Unit,
    canRemoveAlianza: Boolean
) {
    FilaConfig(
        nombre = alianza.name,
        etiqueta = "Nombre de la alianza",
        onNombreChange = { viewModel.onAlianzaNameChange(alianza.id, it) },
        color = alianza.uiColor,
        onColorClick = { viewModel.requestTeamColorPicker("ALIANZA_" + alianza.id) },
        onRemove = onRemoveAlianza.takeIf { canRemoveAlianza }
    )
}

/**
 * Con teamColor el jugador muestra el color de su alianza y no elige uno propio; sin
 * onPlayerNameChange el nombre se edita con viewModel.onPlayerNameChange.
 */
@Composable
fun JugadorConfigCard(
    playerItem: PlayerConfigItem,
    viewModel: ConfiguracionPartidaViewModel,
    onPlayerNameChange: ((String) -> Unit)?,
    onRemovePlayer: () -> Unit,
    canRemovePlayer: Boolean,
    teamColor: Color? = null
) {
    FilaConfig(
        nombre = playerItem.name,
        etiqueta = "Nombre",
        onNombreChange = onPlayerNameChange ?: { viewModel.onPlayerNameChange(playerItem.id, it) },
        color = teamColor ?: playerItem.uiColor ?: Color.Gray,
        onColorClick = if (teamColor == null) ({ viewModel.requestPlayerColorPicker(playerItem.id) }) else null,
        onRemove = onRemovePlayer.takeIf { canRemovePlayer }
    )
}

@Composable
fun EquipoInfoCard(
    equipo: TeamSetupItem,
    viewModel: ConfiguracionPartidaViewModel,
    action: () -> Unit,
    canDelete: Boolean
) {
    Column {
        FilaConfig(
            nombre = equipo.name,
            etiqueta = "Nombre del equipo",
            onNombreChange = { viewModel.onTeamNameChange(equipo.id, it) },
            color = equipo.uiColor,
            onColorClick = { viewModel.requestTeamColorPicker(equipo.id) },
            onRemove = action.takeIf { canDelete }
        )
        OutlinedTextField(
            value = equipo.initialLifeInput,
            onValueChange = { viewModel.onTeamInitialLifeChange(equipo.id, it) },
            label = { Text("Vida del equipo") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.padding(start = 40.dp)
        )
    }
}

@Composable
fun JugadorConfigRowSimple(
    item: PlayerConfigItem,
    action: (String) -> Unit,
    onDelete: () -> Unit,
    canDelete: Boolean
) {
    FilaConfig(item.name, "Nombre", action, null, null, onDelete.takeIf { canDelete })
}
