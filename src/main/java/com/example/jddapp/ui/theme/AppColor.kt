package com.example.jddapp.ui.theme

import androidx.compose.ui.graphics.Color
import com.example.gamelogic.model.ConsoleColor

/**
 * Data class que asocia color de UI con color lógico
 */
data class AppColor(val uiColor: Color, val consoleColor: ConsoleColor)
