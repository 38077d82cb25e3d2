package com.example.gamelogic.model

// Nombre y color de un jugador.
data class PlayerInfoData(
    val name: String,
    val color: ConsoleColor,
)
