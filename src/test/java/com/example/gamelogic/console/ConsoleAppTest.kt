/*
 * Runs main() twice on one prepared standard input and checks each game's captured output: the
 * challengers bring Heracles down in the first game, and Zeus falls in the second.
 */
package com.example.gamelogic.console

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsoleAppTest {
    @Test
    fun challengersWinWhenHeraclesFallsAndLoseWhenTheyFall() {
        val (oldIn, oldOut) = System.`in` to System.out
        // Before the first access to ConsoleAppKt, so its one scanner reads both games' lines.
        System.setIn("Ana Beto\nHeracles 100\nhola\nAna 30\nHeracles 80\nZeus\nzeus 100\nzeus 1\n".byteInputStream())
        // Each call gets a fresh buffer, so the two games' outputs stay apart.
        fun play(): String {
            val out = ByteArrayOutputStream()
            System.setOut(PrintStream(out, true, "UTF-8"))
            main()
            return out.toString("UTF-8")
        }
        // Restores the real streams even when main() throws.
        val (won, lost) = try { play() to play() } finally { System.setIn(oldIn); System.setOut(oldOut) }
        assertTrue(won.contains("Vida -> Heracles: 80 | Desafiantes: 100"))
        assertTrue(won.contains("Formato esperado: <nombre> <cantidad>"))
        assertTrue(won.contains("Vida -> Heracles: 80 | Desafiantes: 70"))
        assertTrue(won.contains("Vida -> Heracles: 0 | Desafiantes: 70"))
        // Three well-formed lines give three life reports; the malformed "hola" line gets only the
        // format hint.
        assertEquals(3, won.split("Vida -> ").size - 1)
        assertTrue(won.contains("¡Heracles ha caído! Victoria para Ana y Beto."))
        // Zeus at 0 ends the game at once: "zeus 1" is never read.
        assertTrue(lost.contains("Vida -> Heracles: 120 | Zeus: 0"))
        assertEquals(1, lost.split("Vida -> ").size - 1)
        assertTrue(lost.contains("Gana Heracles."))
    }
}
