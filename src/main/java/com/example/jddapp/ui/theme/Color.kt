package com.example.jddapp.ui.theme

import androidx.compose.ui.graphics.Color

// --- Colores de Marca y Genéricos ---
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

// Fondo y Texto para un tema oscuro genérico
val DarkBackground = Color(0xFF171717)
/**
 * Se combina con DarkBackground como color de texto sobre fondo y superficie.
 */
val LightText = Color(0xFFD7D7D7)

// --- Colores de la marca JDD ---
val DeepShadowBlack = Color(0xFF0D0D0D)
val DorsetWhite = Color(0xFFF2EFE6)
val PrimaryRedJDD = Color(0xFFB50A0A)
