package com.example.gamelogic.console

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsoleAppTest {
    @Test
    fun twoChallengersDamageHeraclesUntilHeFalls() {
        val out = ByteArrayOutputStream()
        val (oldIn, oldOut) = System.`in` to System.out
        // Before the first access to ConsoleAppKt, so its scanner reads these lines.
        System.setIn("Ana Beto\nHeracles 100\nhola\nAna 30\nHeracles 80\nHeracles 5\n".byteInputStream())
        System.setOut(PrintStream(out, true, "UTF-8"))
        try { main() } finally { System.setIn(oldIn); System.setOut(oldOut) }
        val text = out.toString("UTF-8")
        assertTrue(text.contains("Vida -> Heracles: 80 | Desafiantes: 100"))
        assertTrue(text.contains("Formato esperado: <nombre> <cantidad>"))
        assertTrue(text.contains("Vida -> Heracles: 80 | Desafiantes: 70"))
        assertTrue(text.contains("Vida -> Heracles: 0 | Desafiantes: 70"))
        assertEquals(3, text.split("Vida -> ").size - 1)
        assertTrue(text.contains("¡Heracles ha caído! Victoria para Ana y Beto."))
    }
}
