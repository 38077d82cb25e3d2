/*
 * Tests GameEngine through the state it publishes. A single engine runs several setups in a row
 * within one test, each starting a fresh game, so assertions after a setup see only that game.
 * Small helpers read currentGameState and find players by exact name. Life checks follow the
 * players' list order, which defeats and the Conquista breakdown rearrange.
 */
package com.example.gamelogic.engine

import com.example.gamelogic.model.Boss
import com.example.gamelogic.model.ConquistaStage
import com.example.gamelogic.model.ConsoleColor.*
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.PactType.*
import com.example.gamelogic.model.PlayerInfoData
import com.example.gamelogic.model.TeamConfigData
import org.junit.Assert.*
import org.junit.Test

class GameEngineTest {
    private val e = GameEngine()
    /**
     * Fails with a NullPointerException when no game has been set up.
     */
    private fun st() = e.currentGameState.value!!
    /**
     * Exact-name lookup that throws NoSuchElementException for an absent name, unlike the engine's
     * own name matching, which ignores case.
     */
    private fun p(name: String) = st().players.first { it.name == name }
    private fun id(name: String) = p(name).id
    private fun lives() = st().players.map { it.currentLife }

    /**
     * Everyone starts at 40; Duelo keeps only Ana and Beto.
     */
    private fun individual(mode: GameModeInfo = GameModeInfo.Batalla, muerteSubita: Boolean = false) =
        e.setupIndividualPlayerGame(mode, listOf("Ana" to ROJO, "Beto" to AZUL, "Caro" to VERDE).take(if (mode == GameModeInfo.Duelo) 2 else 3), 40, muerteSubitaActiva = muerteSubita)

    /**
     * Sol holds 60 shared life for Ana and Beto; Luna holds 50 for Caro.
     */
    private fun equipos() = e.setupTeamBasedGame(listOf(
        TeamConfigData("Sol", AMARILLO, 60, listOf(PlayerInfoData("Ana", ROJO), PlayerInfoData("Beto", AZUL))),
        TeamConfigData("Luna", VIOLETA, 50, listOf(PlayerInfoData("Caro", VERDE)))))

    /**
     * Both alliances start at 0 and every player asks for VERDE; each player gets 40 life.
     */
    private fun conquista(aniquilacion: Boolean = false) = e.setupConquistaGame(listOf(
        TeamConfigData("Rojos", ROJO, 0, listOf(PlayerInfoData("Ana", VERDE), PlayerInfoData("Beto", VERDE))),
        TeamConfigData("Azules", AZUL, 0, listOf(PlayerInfoData("Caro", VERDE), PlayerInfoData("Dani", VERDE)))),
        40, aniquilacionActiva = aniquilacion)

    /**
     * Every challenger is ROJO with 100 life; the boss passed with defense 9 reads back with
     * defense 3 after setup.
     */
    private fun desafio(vararg names: String) =
        e.setupDesafioGame(names.map { it to ROJO }, 100, 2, Boss(name = "Heracles", initialLife = 120, currentLife = 120, defensePoints = 9), 3)

    @Test
    fun setupOfIndividualTeamAndConquistaModes() {
        individual()
        assertEquals(listOf(40, 40, 40), lives())
        assertEquals(AZUL, p("Beto").color)
        // Batalla gives one pact per player; the Conquista setup below offers ROJO and AZUL as
        // alliance colors even with a single VERDE player.
        assertEquals(1, p("Ana").maxPacts)
        assertTrue(st().teams.isEmpty() && st().availableAllianceColors.isEmpty() && st().activeBoss == null)
        e.setupIndividualPlayerGame(GameModeInfo.Conquista, listOf("Ana" to VERDE), 40)
        assertEquals(setOf(ROJO, AZUL), st().availableAllianceColors)

        equipos()
        assertEquals(GameModeInfo.Equipos, st().gameMode)
        assertEquals(listOf(60, 50), st().teams.map { it.currentLife })
        assertEquals(listOf(id("Ana"), id("Beto")), st().teams[0].playerIds)
        assertEquals(st().teams[0].id, p("Beto").teamId)
        // In Equipos life lives on the team: players sit at 0 and get two pacts each.
        assertEquals(listOf(0, 0, 0), lives())
        assertEquals(2, p("Ana").maxPacts)
        assertNull(st().activeBoss)

        conquista()
        assertEquals(listOf(0, 0), st().teams.map { it.currentLife })
        assertEquals(listOf(40, 40, 40, 40), lives())
        // Conquista players take their alliance's color over the VERDE they asked for, get three
        // pacts, and the game starts in stage ALIANZAS.
        assertEquals(listOf(ROJO, ROJO, AZUL, AZUL), st().players.map { it.color })
        assertEquals(3, p("Ana").maxPacts)
        assertEquals(setOf(ROJO, AZUL), st().availableAllianceColors)
        assertEquals(ConquistaStage.ALIANZAS, st().conquistaStage)
    }

    @Test
    fun setupOfDesafioWithOneAndTwoChallengers() {
        // With one challenger, life stays on the player and there is no team; with two, a single
        // "Desafiantes" team holds the 100 life and both players sit at 0.
        desafio("Ana")
        assertEquals(100, p("Ana").currentLife)
        assertNull(p("Ana").teamId)
        assertEquals(2, p("Ana").maxPacts)
        assertTrue(st().teams.isEmpty())
        assertEquals(3, st().activeBoss!!.defensePoints)
        assertTrue(e.updateLife("Ana", 10))
        assertEquals(90, p("Ana").currentLife)

        desafio("Ana", "Beto")
        val team = st().teams.single()
        assertEquals("Desafiantes", team.name)
        assertEquals(100, team.currentLife)
        assertEquals(listOf(id("Ana"), id("Beto")), team.playerIds)
        assertEquals(listOf(team.id, team.id), st().players.map { it.teamId })
        assertEquals(listOf(0, 0), lives())
        assertEquals(120, st().activeBoss!!.currentLife)
    }

    @Test
    fun updateLifeOnPlayersWithMoneda() {
        individual()
        // Names match without regard to case. Trace: 40-20 = 20 with moneda off; one more point
        // turns it on at 19, and another turns it off at 18 while Ana stays eligible. Healing 30
        // up to 48 ends eligibility, yet 40 damage down to 8 turns moneda on again.
        assertTrue(e.updateLife("ana", 20))
        assertEquals(20, p("Ana").currentLife)
        assertFalse(p("Ana").monedaEstaActiva)
        e.updateLife("Ana", 1)
        assertTrue(p("Ana").monedaEstaActiva)
        e.updateLife("Ana", 1)
        assertFalse(p("Ana").monedaEstaActiva)
        assertTrue(p("Ana").esElegibleParaMoneda)
        e.updateLife("Ana", 30, isDamage = false)
        assertFalse(p("Ana").esElegibleParaMoneda)
        e.updateLife("Ana", 40)
        assertTrue(p("Ana").monedaEstaActiva)
        // 99 damage on 8 stops at 0 and still succeeds; further damage at 0 returns false. Healing
        // is not capped at the starting life: Beto goes from 40 to 50.
        assertTrue(e.updateLife("Ana", 99))
        assertEquals(0, p("Ana").currentLife)
        assertFalse(e.updateLife("Ana", 5))
        assertTrue(e.updateLife("Beto", 10, isDamage = false))
        assertEquals(50, p("Beto").currentLife)
        assertFalse(e.updateLife("Nadie", 5))
    }

    @Test
    fun updateLifeOnSharedTeamLifeAndBoss() {
        equipos()
        // Damage aimed at a member hits the shared team life: Sol 60-31 = 29 turns moneda on for
        // Sol and Beto, then one more point to 28 turns it off; Ana stays at 0.
        e.updateLife("Ana", 31)
        val sol = st().teams[0]
        assertEquals(29, sol.currentLife)
        assertTrue(sol.monedaEstaActiva)
        assertTrue(p("Beto").monedaEstaActiva)
        assertEquals(0, p("Ana").currentLife)
        e.updateLife("Beto", 1)
        assertEquals(28, st().teams[0].currentLife)
        assertFalse(st().teams[0].monedaEstaActiva || p("Ana").monedaEstaActiva)
        // Team names also match without regard to case: Luna goes from 50-10 to 40.
        assertTrue(e.updateLife("luna", 10))
        assertEquals(40, st().teams[1].currentLife)

        desafio("Ana", "Beto")
        // Member and team names both hit Desafiantes: 100-10-5 = 85. The boss loses the full 30,
        // from 120 to 90, despite its 3 defense points.
        e.updateLife("Beto", 10)
        e.updateLife("Desafiantes", 5)
        assertEquals(85, st().teams[0].currentLife)
        assertTrue(e.updateLife("heracles", 30))
        assertEquals(90, st().activeBoss!!.currentLife)
        assertEquals(listOf(0, 0), lives())
    }

    @Test
    fun ayudaAlPerdedorForFirstBatallaPlayerAtQuarterLifeOnce() {
        individual()
        e.updateLife("Beto", 29)
        assertNull(st().firstPlayerBelowQuarterLifeLostId)
        e.updateLife("Ana", 30)
        val ana = id("Ana")
        assertEquals(ana, st().firstPlayerBelowQuarterLifeLostId)
        e.updateLife("Beto", 5)
        assertEquals(ana, st().firstPlayerBelowQuarterLifeLostId)
        assertFalse(e.applyAyudaAlPerdedor("Beto"))
        // Only the recorded player can use it, and only once: Ana goes from 10 to 25, and the
        // marker becomes "USED_" plus her id, so Caro's drop to 5 records nobody.
        assertTrue(e.applyAyudaAlPerdedor("ana"))
        assertEquals(25, p("Ana").currentLife)
        assertFalse(e.applyAyudaAlPerdedor("Ana"))
        e.updateLife("Caro", 35)
        assertEquals("USED_$ana", st().firstPlayerBelowQuarterLifeLostId)

        // Duelo never records anyone.
        individual(GameModeInfo.Duelo)
        e.updateLife("Ana", 35)
        assertNull(st().firstPlayerBelowQuarterLifeLostId)
        assertFalse(e.applyAyudaAlPerdedor("Ana"))
    }

    @Test
    fun mazoHalvesLifeAndRestoresPacts() {
        individual()
        e.updateLife("Ana", 33)
        e.usePact("Beto", UNO_X_UNO)
        // Halving rounds up: Ana's 7 becomes 4, the others' 40 become 20, and Beto's used pact is
        // cleared.
        assertTrue(e.activateMazoEffect())
        assertEquals(listOf(4, 20, 20), lives())
        assertTrue(p("Beto").usedPacts.isEmpty())

        equipos()
        e.usePact("Ana", UNO_X_UNO)
        e.usePact("Ana", UNO_X_DOS)
        e.usePact("Beto", UNO_X_UNO)
        e.updateLife("Luna", 1)
        e.activateMazoEffect()
        // Sol 60 becomes 30 and Luna 49 rounds up to 25. Ana's two used pacts are cleared, while
        // Beto's single one remains.
        assertEquals(listOf(30, 25), st().teams.map { it.currentLife })
        assertTrue(p("Ana").usedPacts.isEmpty())
        assertEquals(listOf(UNO_X_UNO), p("Beto").usedPacts)

        desafio("Ana", "Beto")
        // In Desafío only the challengers' team is halved, from 100 to 50; the boss keeps 120.
        e.activateMazoEffect()
        assertEquals(50, st().teams[0].currentLife)
        assertEquals(120, st().activeBoss!!.currentLife)
    }

    @Test
    fun pactsCapAndOneUsePerTypeInEquiposAndConquista() {
        // Batalla stops at one pact per player and rejects unknown names. Duelo accepts the same
        // type twice. Equipos accepts each type once up to two pacts, so a third type fails.
        // Conquista also rejects a repeated type, and a rejected use leaves usedPacts unchanged.
        individual()
        assertTrue(e.usePact("Ana", UNO_X_UNO))
        assertFalse(e.usePact("Ana", DOS_X_UNO))
        assertFalse(e.usePact("Nadie", DOS_X_UNO))
        individual(GameModeInfo.Duelo)
        assertTrue(e.usePact("Ana", UNO_X_UNO))
        assertTrue(e.usePact("Ana", UNO_X_UNO))
        equipos()
        assertTrue(e.usePact("Ana", UNO_X_UNO))
        assertFalse(e.usePact("Ana", UNO_X_UNO))
        assertTrue(e.usePact("Ana", UNO_X_DOS))
        assertFalse(e.usePact("Ana", CERO_X_UNO))
        conquista()
        assertTrue(e.usePact("Ana", UNO_X_UNO))
        assertFalse(e.usePact("Ana", UNO_X_UNO))
        assertEquals(listOf(UNO_X_UNO), p("Ana").usedPacts)
    }

    @Test
    fun confirmEntityDefeatSortsAndDefeatsMembersAndAlliances() {
        individual()
        // A defeated player moves to the end of the list; defeating them again leaves the very
        // same state object in place.
        e.confirmEntityDefeat(id("Ana"), false)
        assertEquals(listOf("Beto", "Caro", "Ana"), st().players.map { it.name })
        assertTrue(p("Ana").isDefeated)
        val before = st()
        e.confirmEntityDefeat(id("Ana"), false)
        assertSame(before, st())

        equipos()
        // Defeating Sol moves it after Luna and defeats both its members, while Caro stays in
        // play.
        e.confirmEntityDefeat(st().teams[0].id, true)
        assertEquals(listOf("Luna", "Sol"), st().teams.map { it.name })
        assertTrue(st().teams[1].isDefeated)
        assertEquals(listOf(false, true, true), st().players.map { it.isDefeated })

        conquista(aniquilacion = true)
        // With aniquilacion, Ana's defeat takes down all of Rojos: Beto drops to 0, both move
        // behind Azules, and the team is defeated. Without it, Beto keeps 40 and no team falls.
        e.confirmEntityDefeat(id("Ana"), false)
        assertEquals(listOf("Caro", "Dani", "Ana", "Beto"), st().players.map { it.name })
        assertEquals(0, p("Beto").currentLife)
        assertEquals(listOf(false, true), st().teams.map { it.isDefeated })

        conquista()
        e.confirmEntityDefeat(id("Ana"), false)
        assertFalse(p("Beto").isDefeated)
        assertEquals(40, p("Beto").currentLife)
        assertFalse(st().teams.any { it.isDefeated })
    }

    @Test
    fun tesoroModeradoAndConquistaBreakdown() {
        conquista()
        e.confirmEntityDefeat(id("Beto"), false)
        // Ana's use adds 15 to each living member of Rojos: Ana goes from 40 to 55, while the
        // defeated Beto stays at 40, and a second use by Ana fails. Dani's use lifts Caro to 55,
        // and Caro's later use lifts both Azules again.
        assertTrue(e.useTesoroModerado(id("Ana")))
        assertEquals(55, p("Ana").currentLife)
        assertEquals(40, p("Beto").currentLife)
        assertEquals(40, p("Caro").currentLife)
        assertFalse(e.useTesoroModerado(id("Ana")))
        assertTrue(e.useTesoroModerado(id("Dani")))
        assertEquals(55, p("Caro").currentLife)
        // Caro's use keeps Dani's earlier one.
        assertTrue(e.useTesoroModerado(id("Caro")))
        assertFalse(e.useTesoroModerado(id("Dani")))

        e.triggerConquistaBreakdown()
        assertEquals(ConquistaStage.INDIVIDUAL, st().conquistaStage)
        assertEquals(listOf("Ana", "Caro", "Dani", "Beto"), st().players.map { it.name })
        // Each living player ends 40 higher: Ana goes from 55 to 95, and Caro and Dani from 70 to
        // 110; the defeated Beto keeps 40 and stays last.
        assertEquals(listOf(95, 110, 110, 40), lives())
        // Survivors get distinct colors and leave their teams, and every alliance is marked
        // defeated. A second breakdown returns the same state object, and Tesoro moderado no
        // longer works.
        assertEquals(listOf(ROJO, AZUL, VERDE), st().players.take(3).map { it.color })
        assertTrue(st().players.take(3).all { it.teamId == null })
        assertTrue(st().teams.all { it.isDefeated })
        val after = st()
        e.triggerConquistaBreakdown()
        assertSame(after, st())
        assertFalse(e.useTesoroModerado(id("Caro")))
    }

    @Test
    fun changePlayerAllianceAndAddNewAlliance() {
        conquista()
        val (rojos, azules) = st().teams.map { it.id }
        // Moving Ana to Azules also gives her AZUL; moving her to the team she is already in, or
        // moving an unknown id, fails.
        assertTrue(e.changePlayerAlliance(id("Ana"), azules))
        assertEquals(azules, p("Ana").teamId)
        assertEquals(AZUL, p("Ana").color)
        assertFalse(e.changePlayerAlliance(id("Ana"), azules))
        assertFalse(e.changePlayerAlliance("x", azules))

        // The new alliance is appended last with Beto as its only member, gives him VERDE and adds
        // VERDE to the available colors; an unknown player adds no team.
        assertTrue(e.addNewAllianceAndAssignPlayer("Verdes", VERDE, id("Beto")))
        val verdes = st().teams.last()
        assertEquals("Verdes", verdes.name)
        assertEquals(listOf(id("Beto")), verdes.playerIds)
        assertEquals(verdes.id, p("Beto").teamId)
        assertEquals(VERDE, p("Beto").color)
        assertEquals(setOf(ROJO, AZUL, VERDE), st().availableAllianceColors)
        assertFalse(e.addNewAllianceAndAssignPlayer("Grises", GRIS, "x"))
        assertEquals(3, st().teams.size)
        // Those who left Rojos fall with their new alliances, not with Rojos.
        e.confirmEntityDefeat(rojos, true)
        assertFalse(st().players.any { it.isDefeated })
        e.confirmEntityDefeat(azules, true)
        assertEquals(listOf("Beto"), st().players.filter { !it.isDefeated }.map { it.name })
    }

    @Test
    fun isGameOverForEachMode() {
        // With no game set up, the engine reports the game as over.
        assertTrue(e.isGameOver())
        individual()
        e.confirmEntityDefeat(id("Ana"), false)
        assertFalse(e.isGameOver())
        // Batalla ends when one player is left; with muerte súbita the first defeat ends it, and
        // Duelo ends on one defeat.
        e.confirmEntityDefeat(id("Beto"), false)
        assertTrue(e.isGameOver())
        individual(muerteSubita = true)
        assertFalse(e.isGameOver())
        e.confirmEntityDefeat(id("Ana"), false)
        assertTrue(e.isGameOver())
        individual(GameModeInfo.Duelo)
        assertFalse(e.isGameOver())
        e.confirmEntityDefeat(id("Beto"), false)
        assertTrue(e.isGameOver())

        conquista()
        listOf("Ana", "Beto", "Caro").forEach { e.confirmEntityDefeat(id(it), false) }
        // During ALIANZAS, three defeated players out of four do not end Conquista; after the
        // breakdown only Dani remains, so it does.
        assertFalse(e.isGameOver())
        e.triggerConquistaBreakdown()
        assertTrue(e.isGameOver())
        equipos()
        assertFalse(e.isGameOver())
        e.confirmEntityDefeat(st().teams[1].id, true)
        assertTrue(e.isGameOver())

        desafio("Ana", "Beto")
        assertFalse(e.isGameOver())
        // Desafío ends when the boss reaches 0 (here 120 damage on 120 life), when the
        // challengers' team is defeated, or on endGame.
        e.updateLife("Heracles", 120)
        assertTrue(e.isGameOver())
        desafio("Ana", "Beto")
        e.confirmEntityDefeat(st().teams[0].id, true)
        assertTrue(e.isGameOver())
        e.endGame()
        assertTrue(e.isGameOver())
    }

    @Test
    fun verificarGanadorVivoStoresTheDuelistStillAlive() {
        individual(GameModeInfo.Duelo)
        // Ana at 0 does not set the name by itself; only verificarGanadorVivo records the
        // survivor, and the lives stay at 0 and 40.
        e.updateLife("Ana", 40)
        assertNull(st().lastAliveDuelistName)
        e.verificarGanadorVivo()
        assertEquals("Beto", st().lastAliveDuelistName)
        assertEquals(listOf(0, 40), lives())
    }

    @Test
    fun setPlayerFinalScore() {
        individual()
        // Sets one player's score and leaves the others null; an unknown id leaves the very same
        // state object.
        e.setPlayerFinalScore(id("Beto"), 7)
        assertEquals(7, p("Beto").finalScore)
        assertNull(p("Ana").finalScore)
        val before = st()
        e.setPlayerFinalScore("x", 3)
        assertSame(before, st())
    }
}
