/*
 * Closed choice between two values, VIDA and CARTAS.
 */
package com.example.jddapp.ui.viewmodels

// --- ENUMS ---
enum class AyudaChoice {
    VIDA,
    CARTAS
}
