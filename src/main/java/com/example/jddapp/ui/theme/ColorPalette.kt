package com.example.jddapp.ui.theme

import androidx.compose.ui.graphics.Color
import com.example.gamelogic.model.ConsoleColor

/**
 * Lista de colores oficiales: Coincidencia de color y enumeración de la lógica.
 */
val OfficialColorPalette = listOf(
    AppColor(Color(0xFFB50A0A), ConsoleColor.ROJO),
    AppColor(Color(0xFF0A27B5), ConsoleColor.AZUL),
    AppColor(Color(0xFFEAB625), ConsoleColor.AMARILLO),
    AppColor(Color(0xFF0AB510), ConsoleColor.VERDE),
    AppColor(Color(0xFFDE7214), ConsoleColor.NARANJA),
    AppColor(Color(0xFF7A34CF), ConsoleColor.VIOLETA),
    AppColor(Color(0xFF0CD0D7), ConsoleColor.CYAN),
    AppColor(Color(0xFFB50A7C), ConsoleColor.MAGENTA),
    AppColor(Color(0xFF6C3717), ConsoleColor.CAFE),
    AppColor(Color(0xFFFF73D0), ConsoleColor.ROSA),
    AppColor(Color(0xFFB5B5B5), ConsoleColor.GRIS_CLARO),
    AppColor(Color(0xFFFFFFFF), ConsoleColor.BLANCO),
    AppColor(Color(0xFF212121), ConsoleColor.NEGRO)
)
