/*
 * An icon button, usable wherever a `@Composable () -> Unit` slot is expected, that only forwards
 * its click to the view model and keeps no state of its own.
 */
package com.example.jddapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.example.jddapp.ui.viewmodels.PartidaEnJuegoViewModel

// Botón que pide confirmación antes de salir de la partida
internal class ConfirmExitButtonContent(private val viewModel: PartidaEnJuegoViewModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = { viewModel.requestConfirmExit() }) {
            // A null content description leaves the icon without a label for accessibility
            // services.
            Icon(imageVector = Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null)
        }
    }
}
