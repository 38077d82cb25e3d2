package com.example.jddapp.ui.viewmodels

/**
 * Sealed, so a when over these requests can be exhaustive.
 */
sealed class NavigationRequest {
    object None : NavigationRequest()
    // La configuración viaja directamente en la petición de navegación
    data class ToConfig(val modoId: String, val configJson: String) : NavigationRequest()
    object Back : NavigationRequest()
}
