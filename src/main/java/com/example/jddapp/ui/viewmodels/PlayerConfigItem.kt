/*
 * Holds one player's name and optional color, ready for serialization.
 */
package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Each new instance that is not given an id gets a random UUID string.
 */
@Serializable
data class PlayerConfigItem(
    val id: String = UUID.randomUUID().toString(),
    var name: String = "",
    @Serializable(with = ColorAsLongSerializer::class) var uiColor: Color? = null
)
