/*
 * Spacer item for a lazy list whose height grows while a team is selected during play.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.gamelogic.model.Team

internal class TeamSpacer(
    private val selectedTeam: Team?,
    private val isGameOver: Boolean
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
itemScope: LazyItemScope
) {
        // Leaves room for the stats menu while a team is selected
        val spacerHeight = if (selectedTeam != null && isGameOver == false) {
            220f
        } else {
            50f
        }
        Spacer(
modifier = Modifier.height(spacerHeight.dp)
            )
    }
}
