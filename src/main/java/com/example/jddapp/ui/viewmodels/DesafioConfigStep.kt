package com.example.jddapp.ui.viewmodels

// --- ENUMS ---
enum class DesafioConfigStep { JEFE, JUGADORES }
