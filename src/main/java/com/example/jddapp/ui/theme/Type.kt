/*
 * Builds the app's typography: one cinzel family with a regular and a bold font file, and a
 * Material 3 Typography in which each of the fifteen styles is the default style with only the
 * font family swapped.
 */
package com.example.jddapp.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.example.jddapp.R

/**
 * Familia tipográfica de la app: cinzel para el texto normal y cinzel_bold para la negrita.
 */
val cinzel = FontFamily(
    Font(R.font.cinzel, FontWeight.Normal),
    Font(R.font.cinzel_bold, FontWeight.Bold)
)

/**
 * Source of every style's size, weight, line height and letter spacing; copy replaces only
 * fontFamily, and text drawn with FontWeight.Bold resolves to the cinzel_bold file of the family
 * above.
 */
private val defaultTypography = Typography()

// Los estilos de Material 3 con la familia cinzel.
val AppTypography = Typography(
    displayLarge = defaultTypography.displayLarge.copy(fontFamily = cinzel),
    displayMedium = defaultTypography.displayMedium.copy(fontFamily = cinzel),
    displaySmall = defaultTypography.displaySmall.copy(fontFamily = cinzel),
    headlineLarge = defaultTypography.headlineLarge.copy(fontFamily = cinzel),
    headlineMedium = defaultTypography.headlineMedium.copy(fontFamily = cinzel),
    headlineSmall = defaultTypography.headlineSmall.copy(fontFamily = cinzel),
    titleLarge = defaultTypography.titleLarge.copy(fontFamily = cinzel),
    titleMedium = defaultTypography.titleMedium.copy(fontFamily = cinzel),
    titleSmall = defaultTypography.titleSmall.copy(fontFamily = cinzel),
    bodyLarge = defaultTypography.bodyLarge.copy(fontFamily = cinzel),
    bodyMedium = defaultTypography.bodyMedium.copy(fontFamily = cinzel),
    bodySmall = defaultTypography.bodySmall.copy(fontFamily = cinzel),
    labelLarge = defaultTypography.labelLarge.copy(fontFamily = cinzel),
    labelMedium = defaultTypography.labelMedium.copy(fontFamily = cinzel),
    labelSmall = defaultTypography.labelSmall.copy(fontFamily = cinzel)
)
