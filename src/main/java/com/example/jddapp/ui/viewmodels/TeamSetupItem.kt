/*
 * Holds one team's editable setup, serializable with kotlinx.serialization, with a random UUID
 * string id for each new item and its color stored via a custom serializer.
 */
package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The life text and its parsed value both default to 200 but are separate fields, so changing one
 * leaves the other unchanged.
 */
@Serializable
data class TeamSetupItem(
    val id: String = UUID.randomUUID().toString(),
    var name: String = "",
    @Serializable(with = ColorAsLongSerializer::class)
    var uiColor: Color = Color.DarkGray,
    var initialLifeInput: String = "200",
    var initialLifeParsed: Int = 200,
    var players: List<PlayerConfigItem> = emptyList(),
    var isLifeManuallySet: Boolean = false
)
