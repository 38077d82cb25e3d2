package com.example.jddapp.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * surface es igual a background, así que tarjetas y diálogos no se distinguen del fondo;
 * surfaceVariant es la que separa bloques.
 */
private val AppDarkColorScheme = darkColorScheme(
    // --- Colores Primarios (Botones, TopAppBar, etc.) ---
    primary = Purple80,
    onPrimary = Color.Black, // Texto negro sobre el morado claro.

    // --- Colores Secundarios (Usados para elementos de menor jerarquía) ---
    secondary = Pink80,
    onSecondary = Color.Black, // Texto negro sobre el rosa claro.

    // --- Colores Terciarios (Usados para acentos) ---
    tertiary = PurpleGrey80,
    onTertiary = Color.Black, // Texto negro sobre el gris morado.

    // --- Colores de Acento y Fondos ---
    background = DarkBackground, // Fondo principal de la app.
    onBackground = LightText,    // Texto principal, claro y legible sobre el fondo oscuro.

    surface = DarkBackground, // Color de superficie para Tarjetas, Diálogos, etc. Lo mismo que el fondo para un look sin elevación.
    onSurface = LightText,    // Texto claro sobre las superficies.

    surfaceVariant = Color(0xFF2C2C2C), // Un gris un poco más claro que el fondo para diferenciar bloques.
    onSurfaceVariant = LightText,

    // --- Colores de Error ---
    error = Color(0xFFCF6679),      // Un rojo que se ve bien en fondos oscuros.
    onError = Color.Black, // Texto oscuro sobre el rojo de error.

    outline = LightText.copy(alpha = 0.5f)
)

/**
 * darkTheme no cambia los colores; solo decide si los íconos de la barra de estado son claros
 * (true) u oscuros.
 */
@Composable
fun ElJuegoDeDiosesTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // Decidir qué esquema de color usar.
    // Esta app usará exclusivamente el esquema de color oscuro personalizado.
    val colorScheme = AppDarkColorScheme

    // --- Configuración de la barra de estado ---
    val view = LocalView.current
    // En la vista previa del editor el contexto no es una Activity y el cast de abajo fallaría.
    if (!view.isInEditMode) {
        // Se ejecuta tras cada composición exitosa, así la ventana se actualiza con el esquema
        // actual.
        SideEffect {
            // Exige que la vista esté alojada en una Activity; si no, lanza ClassCastException.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb() // Color de fondo de la barra de estado.

            // Controla el color de los íconos de la barra de estado (hora, batería, señal).
            // Con el tema oscuro, los íconos serán claros.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography,
        content = content
    )
}
