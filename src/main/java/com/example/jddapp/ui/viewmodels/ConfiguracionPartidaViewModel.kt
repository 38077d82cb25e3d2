package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color
import com.example.jddapp.R

/**
 * Neither entry passes defaultDefense, so both bosses start at 0 defense. Urano reuses the
 * Heracles background. Its life of 140 is 20 above Heracles' 120.
 */
val AVAILABLE_BOSSES = listOf(
    BossUiDefinition("HERACLES", "Heracles", 120, R.drawable.ilustracion_heracles, R.drawable.fondo_box_heracles),
    BossUiDefinition("URANO", "Urano", 140, R.drawable.ilustracion_urano, R.drawable.fondo_box_heracles)
)

// --- Paleta de Colores para la UI de Jugadores/Alianzas ---
private val baseAvailableUiColors = listOf(
    Color.Red,        // #FFFF0000
    Color.Blue,       // #FF0000FF
    Color.Green,      // #FF00FF00
    Color.Yellow,     // #FFFFFF00
    Color.Cyan,       // #FF00FFFF
    Color.Magenta,    // #FFFF00FF
    Color(0xFF808080), // Gray (Gris)
    Color(0xFF000000), // Black (Negro) - Totalmente opaco
    Color(0xFFFFA500), // Orange (Naranja)
    Color(0xFF800080), // Purple (Morado)
    Color.White,      // #FFFFFFFF
    Color.LightGray,  // #FFCCCCCC
    Color(0xFFF08080), // Light Coral (Coral claro)
    Color(0xFF20B2AA), // Light Sea Green (Verde mar claro)
    Color(0xFFADD8E6), // Light Blue (Azul claro)
    Color(0xFF90EE90)  // Light Green (Verde claro)
)
