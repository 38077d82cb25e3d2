/*
 * Hosts the app's Compose UI: on creation it shows the navigation graph inside a full-screen
 * surface painted with the theme's background color, wrapped in the app theme.
 */
package com.example.jddapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.jddapp.ui.theme.ElJuegoDeDiosesTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // True only affects the status bar icons, making them light; the color scheme is dark
            // either way.
            ElJuegoDeDiosesTheme(darkTheme = true) { // <-- Forzamos el modo oscuro
                // Superficie principal de la aplicación
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Grafo de navegación de la app
                    AppNavigationGraph()
                }
            }
        }
    }
}
