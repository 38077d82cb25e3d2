/*
 * Runs a console challenge game. It reads one or two challenger names, sets up the engine against
 * the boss, then loops over lines of the form "name amount" that apply damage. After each valid
 * line it prints the boss and challenger life and reports any team or solo player at zero life to
 * the engine as defeated. The loop stops when the engine reports game over or input runs out.
 */
package com.example.gamelogic.console

import com.example.gamelogic.engine.GameEngine
import com.example.gamelogic.model.ConsoleColor

import java.util.Scanner

val gameEngine = GameEngine()

val scanner = Scanner(System.`in`)

fun main() {
    println("Nombres de los desafiantes (uno o dos, separados por espacios):")
    // Names past the second are dropped; a blank line still gives one empty name, since split
    // returns one element.
    val nombres = scanner.nextLine().trim().split(Regex("\\s+")).take(2)
    // Each name takes the color at its index, so the first gets ROJO and the second AZUL.
    gameEngine.setupDesafioGame(nombres.mapIndexed { i, n -> n to ConsoleColor.values()[i] }, 100, 2, BossTemplates.heracles(nombres.size == 2), 0)
    println("Escribe \"<nombre> <cantidad>\" para hacer daño (Heracles es el jefe).")
    while (!gameEngine.isGameOver() && scanner.hasNextLine()) {
        val partes = scanner.nextLine().trim().split(Regex("\\s+"))
        // A non-numeric amount becomes null, which the next check rejects.
        val cantidad = partes.getOrNull(1)?.toIntOrNull()
        if (partes.size != 2 || cantidad == null) {
            println("Formato esperado: <nombre> <cantidad>")
            continue
        }
        gameEngine.updateLife(partes[0], cantidad)
        // The state is read after the update, so the printout and defeat checks see the new life
        // values.
        val estado = gameEngine.currentGameState.value!!
        // Team lives are listed when any team exists; otherwise each player's life is listed
        // instead.
        val desafiantes = estado.teams.map { "${it.name}: ${it.currentLife}" }.ifEmpty { estado.players.map { "${it.name}: ${it.currentLife}" } }
        println("Vida -> ${estado.activeBoss?.name}: ${estado.activeBoss?.currentLife} | ${desafiantes.joinToString()}")
        // The team "Desafiantes" holds the life of two challengers; a lone one has his own.
        estado.teams.filter { it.currentLife == 0 }.forEach { gameEngine.confirmEntityDefeat(it.id, isTeam = true) }
        // Players on a team are skipped, since their defeat is confirmed through their team.
        estado.players.filter { it.teamId == null && it.currentLife == 0 }.forEach { gameEngine.confirmEntityDefeat(it.id, isTeam = false) }
    }
    // Victory needs the boss life to be exactly zero; running out of input counts as a boss win.
    println(if (gameEngine.currentGameState.value?.activeBoss?.currentLife == 0) "¡Heracles ha caído! Victoria para ${nombres.joinToString(" y ")}." else "Gana Heracles.")
}
