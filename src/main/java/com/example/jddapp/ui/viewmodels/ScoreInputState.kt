package com.example.jddapp.ui.viewmodels

// Estado para los campos de texto de entrada de puntuación
data class ScoreInputState(
    val handCards: String = "",
    val reserveCards: String = "",
    val domainCards: String = ""
)
