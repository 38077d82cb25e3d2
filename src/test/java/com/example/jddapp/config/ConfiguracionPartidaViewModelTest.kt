/*
 * Tests ConfiguracionPartidaViewModel on its own, with no UI. Each view model is built from a
 * SavedStateHandle that holds either a modoId or a configJson produced by an earlier start. The
 * tests call event methods in sequence and read uiState after each call. They pin the limits and
 * error messages for players, teams and alliances, and the clamping of typed numbers. They also
 * cover the two-step Desafío setup with boss cycling, and check that the text passed to
 * iniciarPartida's callback rebuilds an equal configuration.
 */
package com.example.jddapp.config

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import com.example.gamelogic.engine.GameEngine
import com.example.gamelogic.model.GameModeInfo
import com.example.jddapp.ui.viewmodels.ConfiguracionPartidaViewModel
import com.example.jddapp.ui.viewmodels.DesafioConfigStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConfiguracionPartidaViewModelTest {
    /**
     * The main looper is idled right after construction, so work posted during init has run before
     * uiState is read. Each call gets a fresh GameEngine unless a test passes one in to inspect
     * the started game.
     */
    private fun vm(arg: Pair<String, String>, engine: GameEngine = GameEngine()) =
        ConfiguracionPartidaViewModel(SavedStateHandle(mapOf(arg)), engine).also { ShadowLooper.idleMainLooper() }

    private val ConfiguracionPartidaViewModel.s get() = uiState.value

    @Test
    fun limitsOnPlayersTeamsAndAlliances() {
        val b = vm("modoId" to "Batalla")
        // Nine adds stop at the cap of 10 and nine removals stop at the floor of 3. The nameless
        // last player is among those removed, so starting becomes possible again.
        repeat(9) { b.addPlayer() }
        assertEquals(10, b.s.jugadoresIndividuales.size)
        b.onPlayerNameChange(b.s.jugadoresIndividuales.last().id, "")
        assertFalse(b.s.puedeIniciarPartida)
        repeat(9) { b.removePlayer(b.s.jugadoresIndividuales.last().id) }
        assertEquals(3, b.s.jugadoresIndividuales.size)
        assertTrue(b.s.puedeIniciarPartida)

        val e = vm("modoId" to "Equipos")
        val a = e.s.equipos[0].id
        // Four adds reach the maximum of 5 teams, and with 10 players then present, another player
        // for Equipo A is refused with the total-limit message.
        repeat(4) { e.addTeam() }
        assertEquals(5, e.s.equipos.size)
        assertEquals("Máximo de 5 equipos alcanzado.", e.s.errorMensaje)
        e.addPlayerToTeam(a)
        assertEquals("Máximo de 10 jugadores en total alcanzado.", e.s.errorMensaje)
        repeat(4) { e.removeTeam(e.s.equipos.last().id) }
        assertEquals(2, e.s.equipos.size)
        // Back at two teams, four attempts fill Equipo A only up to its own limit of 5, and the
        // message names the team.
        repeat(4) { e.addPlayerToTeam(a) }
        assertEquals(5, e.s.equipos[0].players.size)
        assertEquals("Máximo de 5 jugadores para Equipo A.", e.s.errorMensaje)
        // The first new team fits, but the second would take the total past 10 players, so it is
        // refused and three teams remain.
        e.addTeam()
        e.addTeam()
        assertEquals(3, e.s.equipos.size)
        assertEquals("No se puede superar el límite de 10 jugadores en total.", e.s.errorMensaje)
        e.dismissError()
        assertEquals(null, e.s.errorMensaje)

        val c = vm("modoId" to "Conquista")
        val al = c.s.alianzas[0]
        // Alliances follow the same pattern: a maximum of 5, and a total-player message once the
        // five alliances are present.
        repeat(4) { c.addAlianza() }
        assertEquals(5, c.s.alianzas.size)
        assertEquals("Máximo de 5 alianzas alcanzado.", c.s.errorMensaje)
        c.addPlayerToAlianza(al.id)
        assertEquals("Máximo de 10 jugadores en total alcanzado.", c.s.errorMensaje)
        repeat(4) { c.removeAlianza(c.s.alianzas.last().id) }
        // al is the alliance as first read, so this loop removes both original players; the
        // alliance keeps one, which is its minimum.
        al.players.forEach { c.removePlayerFromAlianza(al.id, it.id) }
        assertEquals(listOf(2, 1), listOf(c.s.alianzas.size, c.s.alianzas[0].players.size))
    }

    @Test
    fun lifeAndPactClamps() {
        val b = vm("modoId" to "Batalla")
        // Values are clamped to 10..999: 5 becomes 10 and 1500 becomes 999. Empty text and "1x"
        // keep the last valid 999, and the rejected "1x" leaves the raw input at the empty text
        // typed before it.
        val vidas = listOf("5", "1500", "", "1x").map { b.onVidaInicialGlobalChange(it); b.s.vidaInicialGlobalParsed }
        assertEquals(listOf(10, 999, 999, 999), vidas)
        assertEquals("", b.s.vidaInicialGlobalInput)

        val e = vm("modoId" to "Equipos")
        val id = e.s.equipos[0].id
        // Team life is clamped to 50..2000: 10 becomes 50 and 5000 becomes 2000.
        e.onTeamInitialLifeChange(id, "10")
        assertEquals(50, e.s.equipos[0].initialLifeParsed)
        e.onTeamInitialLifeChange(id, "5000")
        assertEquals(2000, e.s.equipos[0].initialLifeParsed)

        val d = vm("modoId" to "Desafío")
        // Pacts cap at 5 with the default player count. Switching to 2 players sets life to 200
        // and lowers the stored pacts to 2, which is then also the cap.
        d.onDesafioPactsChange("7")
        assertEquals(5, d.s.desafio_pactosPorJugadorParsed)
        d.setDesafioPlayerCount(2)
        assertEquals(listOf(2, 200, 2), listOf(d.s.jugadoresIndividuales.size, d.s.vidaInicialGlobalParsed, d.s.desafio_pactosPorJugadorParsed))
        d.onDesafioPactsChange("3")
        assertEquals(2, d.s.desafio_pactosPorJugadorParsed)
        // Boss luck numbers are clamped to 2..12.
        d.onSuerteJefe1Change(1)
        d.onSuerteJefe2Change(13)
        assertEquals(listOf(2, 12), listOf(d.s.desafio_suerteJefe1, d.s.desafio_suerteJefe2))
    }

    @Test
    fun desafioStepsAndBossCycling() {
        val d = vm("modoId" to "Desafío")
        assertEquals(DesafioConfigStep.JUGADORES, d.s.desafio_configStep)
        val retador = d.s.jugadoresIndividuales[0].id
        // The players step can only advance while the challenger has a name.
        d.onPlayerNameChange(retador, "")
        assertFalse(d.s.puedeAvanzarAlPasoJefe)
        d.onPlayerNameChange(retador, "Ana")
        assertTrue(d.s.puedeAvanzarAlPasoJefe)
        // A boss life of 300 is expected to parse to 120.
        d.onDesafioJefeVidaChange("300")
        assertEquals(120, d.s.desafio_vidaJefeParsed)
        d.goToDesafioJefeConfigStep()
        assertEquals(DesafioConfigStep.JEFE, d.s.desafio_configStep)
        assertTrue(d.s.puedeIniciarPartida)
        // On the boss step, pacts typed as 0 are expected at 1, and setDesafioPlayerCount(2) is
        // expected to leave a single player.
        d.onDesafioPactsChange("0")
        d.setDesafioPlayerCount(2)
        assertEquals(listOf(1, 1), listOf(d.s.desafio_pactosPorJugadorParsed, d.s.jugadoresIndividuales.size))
        d.onDesafioJefeVidaChange("20")
        assertEquals(50, d.s.desafio_vidaJefeParsed)
        // Bound references let each step call a method and then record the name and boss life.
        // Switching bosses replaces the typed 50 with a life tied to the boss, so going next twice
        // and back once returns Urano at 140.
        val jefes = listOf(d::nextBoss, d::nextBoss, d::prevBoss).map { it(); d.s.desafio_jefeNombre to d.s.desafio_vidaJefeParsed }
        assertEquals(listOf("Urano" to 140, "Heracles" to 120, "Urano" to 140), jefes)
    }

    @Test
    fun savedConfigurationRoundTrip() {
        val engine = GameEngine()
        val c = vm("modoId" to "Conquista", engine)
        var json = ""
        c.onAlianzaNameChange(c.s.alianzas[0].id, "")
        // An empty alliance name makes the configuration invalid: the callback never runs, json
        // stays empty and an error is set.
        c.iniciarPartida { json = it }
        assertEquals("" to "Configuración inválida.", json to c.s.errorMensaje)
        c.onAlianzaNameChange(c.s.alianzas[0].id, "Olimpo")
        c.onVidaInicialGlobalChange("80")
        c.toggleAniquilacion()
        c.toggleLimiteDeVida()
        // On a valid start the callback receives the configuration text, and the shared engine
        // holds the new game.
        c.iniciarPartida { json = it }
        assertEquals(listOf("Olimpo", "Alianza B"), engine.currentGameState.value!!.teams.map { it.name })

        // La navegación decodifica el argumento antes de pasarlo.
        val r = vm("configJson" to Uri.decode(json))
        assertEquals(GameModeInfo.Conquista, r.s.modoDeJuego)
        // The rebuilt alliances must equal the originals as values, and life, both toggles and the
        // ability to start must all survive the round trip.
        assertEquals(c.s.alianzas, r.s.alianzas)
        assertEquals(80, r.s.vidaInicialGlobalParsed)
        assertTrue(r.s.aniquilacionActiva && r.s.puedeIniciarPartida)
        assertFalse(r.s.limiteDeVidaActivo)

        val d = vm("modoId" to "Desafío", engine)
        d.setDesafioPlayerCount(2)
        d.goToDesafioJefeConfigStep()
        d.onSuerteJefe1Change(8)
        d.onSuerteJefe2Change(6)
        d.iniciarPartida { json = it }
        // A Desafío configuration rebuilt from its text must pass the players-step check and keep
        // the chosen luck numbers 8 and 6.
        val rd = vm("configJson" to Uri.decode(json))
        assertTrue(rd.s.puedeAvanzarAlPasoJefe)
        assertEquals(listOf(8, 6), listOf(rd.s.desafio_suerteJefe1, rd.s.desafio_suerteJefe2))
    }
}
