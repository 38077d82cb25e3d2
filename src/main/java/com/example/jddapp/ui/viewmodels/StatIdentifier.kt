package com.example.jddapp.ui.viewmodels

// Identifica las estadísticas de vida y defensa
enum class StatIdentifier {
    /**
     * Life and defense each come in player, team and boss versions.
     */
    VIDA_JUGADOR, DEFENSA_JUGADOR,
    VIDA_EQUIPO, DEFENSA_EQUIPO,
    VIDA_BOSS, DEFENSA_BOSS
}
