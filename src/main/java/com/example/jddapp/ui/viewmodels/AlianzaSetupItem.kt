/*
 * Serializable alliance setup entry: a random UUID id by default, a name, a color stored as a Long
 * through ColorAsLongSerializer, and its players.
 */
package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class AlianzaSetupItem(
    val id: String = UUID.randomUUID().toString(),
    var name: String = "Alianza",
    @Serializable(with = ColorAsLongSerializer::class)
    var uiColor: Color = Color.DarkGray,
    var players: List<PlayerConfigItem> = emptyList()
)
