package com.example.gamelogic.console

import com.example.gamelogic.engine.GameEngine

import java.util.Scanner

val gameEngine = GameEngine()

/**
 * Top-level, so one Scanner over System.in serves the whole package.
 */
val scanner = Scanner(System.`in`)
