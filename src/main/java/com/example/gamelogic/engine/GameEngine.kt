/*
 * Holds one game's state in a state flow and changes it only by replacing the whole GameState with
 * an edited copy. The setup methods turn plain configuration into players, teams or alliances and
 * a boss, and all of them pass through createAndSetGameState, which publishes the first snapshot.
 * Later calls such as updateLife, confirmEntityDefeat, usePact and the Conquista actions read the
 * current value and return early when it is null or the mode does not fit. When they succeed they
 * write back one new snapshot. Entities are found by case-insensitive name in the life, defense
 * and pact calls and by id elsewhere, and after endGame clears the state every mutator does
 * nothing.
 */
package com.example.gamelogic.engine

import com.example.gamelogic.model.Boss
import com.example.gamelogic.model.ConquistaStage
import com.example.gamelogic.model.ConsoleColor
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import com.example.gamelogic.model.PactType
import com.example.gamelogic.model.Player
import com.example.gamelogic.model.Team
import com.example.gamelogic.model.TeamConfigData

import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps no state besides the flow below, and every method reads the flow's latest value, so each
 * call sees the results of the calls made before it.
 */
class GameEngine {

    // Este flujo contendrá el estado del juego.
    private val _currentGameState = MutableStateFlow<GameState?>(null)
    /**
     * Read-only view for observers. A MutableStateFlow emits only a value that differs from its
     * current one, so storing an equal copy notifies no one.
     */
    val currentGameState: StateFlow<GameState?> = _currentGameState.asStateFlow()

    // Función central para crear y establecer el GameState.
    private fun createAndSetGameState(
        mode: GameModeInfo,
        players: List<Player>,
        teams: List<Team>,
        customAllianceColors: Set<ConsoleColor>? = null,
        boss: Boss? = null,
        limiteDeVidaActivo: Boolean = true,
        aniquilacionActiva: Boolean = false,
        muerteSubitaActiva: Boolean = false
    ): GameState {

        // Lógica unificada para 'availableAllianceColors'
        val availableColorsSet = if (mode is GameModeInfo.Conquista) {
            // Si estamos en Conquista, usamos la lógica de la clase GameModeInfo.
            // Comprobamos si nos pasaron una lista personalizada; si no, usamos la lista por defecto.
            val initialColors = customAllianceColors ?: mode.defaultInitialAllianceColors
            // An empty custom set is not null, so it is kept as is. The mode's default colors are
            // used only when no set is passed at all, and toSet drops duplicate colors.
            initialColors.toSet()
        } else {
            // Para cualquier otro modo de juego, el conjunto de colores de alianza está vacío.
            emptySet()
        }

        // The lists are copied with toList, so the mutable lists the setup methods build cannot
        // change the stored state later. A boss passed for any mode other than Desafio is dropped.
        val newGameState = GameState(
            gameMode = mode,
            players = players.toList(),
            teams = teams.toList(),
            // Asignamos el conjunto de colores calculado.
            availableAllianceColors = availableColorsSet,
            activeBoss = if (mode is GameModeInfo.Desafio) boss else null,
            limiteDeVidaActivo = limiteDeVidaActivo,
            aniquilacionActiva = aniquilacionActiva,
            muerteSubitaActiva = muerteSubitaActiva
        )

        // Replaces any earlier game outright; nothing from a previous state is carried over.
        _currentGameState.value = newGameState
        println("DEBUG [GameEngine]: Juego inicializado. Modo: ${mode.displayName}, Muerte Súbita: $muerteSubitaActiva")
        return newGameState
    }

    // --- Métodos para Configurar el Juego ---

    /**
     * Configura una partida con jugadores individuales.
     */
    fun setupIndividualPlayerGame(
        mode: GameModeInfo,
        playerSetupData: List<Pair<String, ConsoleColor>>,
        initialLifePerPlayer: Int,
        customAllianceColors: Set<ConsoleColor>? = null,
        limiteDeVidaActivo: Boolean = true,
        muerteSubitaActiva: Boolean = false
    ): GameState {
        // Every player starts with the same life and with the chosen mode's pact allowance. No
        // teams are created, so updateLife applies damage to each player's own life.
        val players = playerSetupData.map { (name, color) ->
            Player(
                name = name,
                color = color,
                initialLife = initialLifePerPlayer,
                currentLife = initialLifePerPlayer,
                maxPacts = mode.initialPactsPerPlayer
            )
        }
        return createAndSetGameState(
            mode = mode,
            players = players,
            teams = emptyList(),
            customAllianceColors = customAllianceColors,
            limiteDeVidaActivo = limiteDeVidaActivo,
            muerteSubitaActiva = muerteSubitaActiva
        )
    }

    /**
     * Configura una partida de EQUIPOS.
     */
    fun setupTeamBasedGame(
        teamConfigs: List<TeamConfigData>,
        limiteDeVidaActivo: Boolean = true
    ): GameState {
        val allPlayers = mutableListOf<Player>()
        val allTeams = mutableListOf<Team>()
        val mode = GameModeInfo.Equipos

        // Each config becomes one Team that holds the shared life. Its players get zero life of
        // their own, and checkPlayerBenefits, which requires initialLife above zero, never makes
        // them eligible for the coin.
        teamConfigs.forEach { teamConfig ->
            val playerIdsForThisTeam = mutableListOf<String>()
            // The team is built first so its id can be stamped on each player. The member list is
            // filled in afterwards through copy, which must keep that same id for the players'
            // teamId to match.
            val newTeam = Team(
                name = teamConfig.name,
                color = teamConfig.color,
                initialLife = teamConfig.initialLife,
                currentLife = teamConfig.initialLife,
                playerIds = emptyList()
            )
            teamConfig.playerInfos.forEach { playerInfo ->
                val currentPlayer = Player(
                    name = playerInfo.name,
                    color = playerInfo.color,
                    initialLife = 0,
                    currentLife = 0,
                    teamId = newTeam.id,
                    maxPacts = mode.initialPactsPerPlayer
                )
                // Players end up in config order, team by team, and that order is the one the
                // player list starts with.
                allPlayers.add(currentPlayer)
                playerIdsForThisTeam.add(currentPlayer.id)
            }
            // The team is added only after all its players exist, so playerIds lists exactly the
            // members created in this pass. confirmEntityDefeat later defeats players through this
            // list.
            allTeams.add(newTeam.copy(playerIds = playerIdsForThisTeam.toList()))
        }
        // Muerte súbita and aniquilación keep their default value, false.
        return createAndSetGameState(
            mode = mode,
            players = allPlayers,
            teams = allTeams,
            limiteDeVidaActivo = limiteDeVidaActivo
        )
    }

    /**
     * Configura una partida de DESAFÍO.
     */
    fun setupDesafioGame(
        playerSetupData: List<Pair<String, ConsoleColor>>,
        playerGroupInitialLife: Int,
        pactsPerPlayerFromConfig: Int,
        selectedBossForGame: Boss,
        bossInitialDefense: Int,
        limiteDeVidaActivo: Boolean = true
    ): GameState {
        val playersList = mutableListOf<Player>()
        val teamsList = mutableListOf<Team>()

        // The boss's defense comes from configuration rather than from the selected boss, and copy
        // keeps its other fields.
        val finalBossToUse = selectedBossForGame.copy(defensePoints = bossInitialDefense)

        // With one challenger the life sits on the player and no team exists. With two or more it
        // sits on a single team and the players get zero life. An empty list takes the team branch
        // and produces a team with no members.
        if (playerSetupData.size == 1) {
            val (pName, pColor) = playerSetupData.first()
            playersList.add(
                Player(
                    name = pName,
                    color = pColor,
                    initialLife = playerGroupInitialLife,
                    currentLife = playerGroupInitialLife,
                    teamId = null,
                    maxPacts = pactsPerPlayerFromConfig
                )
            )
        } else {
            // The name must stay Desafiantes, because in Desafio updateLife accepts a team name
            // only when it equals this exact string.
            val playerGroupTeam = Team(
                name = "Desafiantes",
                color = null,
                initialLife = playerGroupInitialLife,
                currentLife = playerGroupInitialLife,
                playerIds = emptyList()
            )
            teamsList.add(playerGroupTeam)
            val playerIdsForDesafiantes = mutableListOf<String>()
            playerSetupData.forEach { (pName, pIndividualColor) ->
                val newPlayer = Player(
                    name = pName,
                    color = pIndividualColor,
                    initialLife = 0,
                    currentLife = 0,
                    teamId = playerGroupTeam.id,
                    maxPacts = pactsPerPlayerFromConfig
                )
                playersList.add(newPlayer)
                playerIdsForDesafiantes.add(newPlayer.id)
            }
            // Index 0 is the Desafiantes team, since it is the only team added above.
            teamsList[0] = teamsList[0].copy(playerIds = playerIdsForDesafiantes.toList())
        }
        return createAndSetGameState(
            mode = GameModeInfo.Desafio,
            players = playersList,
            teams = teamsList,
            boss = finalBossToUse,
            limiteDeVidaActivo = limiteDeVidaActivo
        )
    }

    /**
     * Configura una partida de CONQUISTA.
     */
    fun setupConquistaGame(
        alianzaSetupData: List<TeamConfigData>,
        initialLifePerPlayer: Int,
        limiteDeVidaActivo: Boolean = true,
        aniquilacionActiva: Boolean
    ): GameState {
        val allPlayers = mutableListOf<Player>()
        val allAlianzas = mutableListOf<Team>()
        val mode = GameModeInfo.Conquista

        // Alliances start with zero life and only group players. Each player keeps an own life
        // pool and takes the alliance color, not the color given in playerInfo.
        alianzaSetupData.forEach { alianzaConfig ->
            val playerIdsInThisAlianza = mutableListOf<String>()
            val newAlianza = Team(
                name = alianzaConfig.name,
                color = alianzaConfig.color,
                initialLife = 0,
                currentLife = 0,
                playerIds = emptyList()
            )
            allAlianzas.add(newAlianza)
            alianzaConfig.playerInfos.forEach { playerInfo ->
                val currentPlayer = Player(
                    name = playerInfo.name,
                    color = alianzaConfig.color,
                    initialLife = initialLifePerPlayer,
                    currentLife = initialLifePerPlayer,
                    teamId = newAlianza.id,
                    maxPacts = mode.initialPactsPerPlayer
                )
                allPlayers.add(currentPlayer)
                playerIdsInThisAlianza.add(currentPlayer.id)
            }
            // indexOf compares by equality, and the alliance was added unchanged above, so it is
            // found and replaced with the version that lists its members.
            val alianzaIndex = allAlianzas.indexOf(newAlianza)
            if (alianzaIndex != -1) {
                allAlianzas[alianzaIndex] = allAlianzas[alianzaIndex].copy(
                    playerIds = playerIdsInThisAlianza.toList()
                )
            }
        }

        // Alliances without a color are skipped. If no alliance has a color the set is empty, and
        // createAndSetGameState keeps that empty set instead of falling back to the mode defaults.
        val setOfAvailableAllianceColors: Set<ConsoleColor> = alianzaSetupData.mapNotNull { it.color }.toSet()

        // Muerte súbita stays false in Conquista.
        return createAndSetGameState(
            mode = mode,
            players = allPlayers,
            teams = allAlianzas,
            customAllianceColors = setOfAvailableAllianceColors,
            limiteDeVidaActivo = limiteDeVidaActivo,
            aniquilacionActiva = aniquilacionActiva
        )
    }

    /**
     * Activa el evento "Momento de Ruptura" en el modo Conquista.
     */
    fun triggerConquistaBreakdown() {
        // Does nothing when there is no game, when the mode is not Conquista, or once the stage
        // has left ALIANZAS. A second call after a successful one therefore changes nothing.
        val currentState = _currentGameState.value ?: return

        if (currentState.gameMode !is GameModeInfo.Conquista || currentState.conquistaStage != ConquistaStage.ALIANZAS) {
            return
        }

        // Players are split by the defeat flag, not by life, so a player left at 0 life who was
        // never confirmed defeated still counts as a survivor.
        val activePlayers = currentState.players.filter { !it.isDefeated }
        val defeatedPlayers = currentState.players.filter { it.isDefeated }

        // If every player is defeated nothing changes, which also avoids dividing by zero below.
        if (activePlayers.isEmpty()) return

        println("¡Momento de Ruptura! La última alianza se disuelve.")

        // Integer division spreads 120 points evenly and drops the remainder: 7 survivors gain 17
        // each, 119 in total, and 3 survivors gain 40 each.
        val LIFE_BONUS = 120 / activePlayers.size // Reparto de 120 puntos entre los jugadores restantes
        println("Cada jugador restante obtiene el Tesoro Mayor: +$LIFE_BONUS de vida.")

        // Survivors are recolored in turn from the bright colors, in enum order, wrapping around
        // when there are more survivors than colors. If no color is bright, every survivor gets
        // GRIS_CLARO.
        val brightConsoleColors = ConsoleColor.values().filter { it.isBright() }
        var colorIndex = 0

        // Clearing teamId detaches each survivor from any alliance, so useTesoroModerado and the
        // aniquilación rule in confirmEntityDefeat no longer reach them.
        val updatedActivePlayers = activePlayers.map { player ->
            player.copy(
                color = if (brightConsoleColors.isNotEmpty()) brightConsoleColors[colorIndex++ % brightConsoleColors.size] else ConsoleColor.GRIS_CLARO,
                currentLife = player.currentLife + LIFE_BONUS,
                teamId = null
            )
        }

        // sortedBy is stable, so living players come first in their previous order and the
        // defeated follow.
        val allPlayers = (updatedActivePlayers + defeatedPlayers).sortedBy { it.isDefeated }

        // Every alliance is marked defeated, including ones that still had living members. Their
        // life and member lists are left as they were.
        val updatedAlianzas = currentState.teams.map { team ->
            team.copy(isDefeated = true)
        }

        // Moving to INDIVIDUAL is what allows isGameOver to end a Conquista game.
        _currentGameState.value = currentState.copy(
            players = allPlayers,
            teams = updatedAlianzas,
            conquistaStage = ConquistaStage.INDIVIDUAL
        )
    }

    /**
     * Activa el Tesoro Moderado para la alianza del jugador durante la fase de alianzas.
     */
    fun useTesoroModerado(playerId: String): Boolean {
        // Allowed only in Conquista during the ALIANZAS stage, once per player, and only for a
        // player who belongs to an alliance. Each failed check returns false and leaves the state
        // untouched.
        var state = _currentGameState.value ?: return false
        if (state.gameMode !is GameModeInfo.Conquista || state.conquistaStage != ConquistaStage.ALIANZAS) return false

        // The activator is found by id and may already be defeated. Only the hasUsedTesoroModerado
        // flag and the alliance link are checked.
        val playerIndex = state.players.indexOfFirst { it.id == playerId }
        if (playerIndex == -1 || state.players[playerIndex].hasUsedTesoroModerado) return false

        val activator = state.players[playerIndex]
        val allianceId = activator.teamId ?: return false

        val updatedPlayers = state.players.map { p ->
            if (p.teamId == allianceId && !p.isDefeated) {
                // Only living members of the activator's alliance gain 15; defeated members are
                // left as they are. The activator is marked, and a member's earlier use is kept.
                p.copy(currentLife = p.currentLife + 15, hasUsedTesoroModerado = p.hasUsedTesoroModerado || p.id == playerId)
            } else {
                p
            }
        }
        // Another member of the same alliance who has not used it yet can still trigger a further
        // +15 for the whole alliance.
        state.copy(players = updatedPlayers).also { _currentGameState.value = it }
        println("MENSAJE: ¡Tesoro Moderado activado! +15 vida para la alianza de ${activator.name}")
        return true
    }


    // --- Gestión del Ciclo de Vida y Estado del Juego General ---

    fun endGame() {
        println("DEBUG [GameEngine]: endGame() llamado. Reseteando GameState a null.")
        // After this every mutator returns early, and isGameOver with its default argument returns
        // true.
        _currentGameState.value = null
    }

    // --- Lógica de Beneficios (Moneda, etc.) ---
    private fun checkPlayerBenefits(
        player: Player,
        gameMode: GameModeInfo,
        currentFirstPlayerEligibleId: String?
    ): Pair<Player, String?> {
        // Recomputes one player's coin eligibility and, in Batalla, may name the first player to
        // fall to a quarter of initial life. It only returns new values and stores nothing.
        var updatedPlayer = player
        var newFirstPlayerEligibleId = currentFirstPlayerEligibleId
        val previousEligibility = updatedPlayer.esElegibleParaMoneda
        // Eligibility means life strictly below half of initial life, compared as a double so odd
        // totals work. With initialLife 40, life 19 qualifies and 20 does not; with 35, life 17
        // qualifies and 18 does not. An initialLife of 0, as team members have, never qualifies.
        updatedPlayer = updatedPlayer.copy(
            esElegibleParaMoneda = updatedPlayer.initialLife > 0 && updatedPlayer.currentLife < (updatedPlayer.initialLife / 2.0)
        )
        println("DEBUG [Benefits]: Player ${updatedPlayer.name} - Vida: ${updatedPlayer.currentLife}/${updatedPlayer.initialLife}, Elegible?: ${updatedPlayer.esElegibleParaMoneda}, Previamente Elegible?: $previousEligibility")

        // The coin is granted only on the step into eligibility and removed only on the step out.
        // A player who stays eligible after spending the coin does not get it back until leaving
        // the range and entering it again.
        if (updatedPlayer.esElegibleParaMoneda && !previousEligibility) {
            updatedPlayer = updatedPlayer.copy(monedaEstaActiva = true)
            println("MENSAJE: ¡${updatedPlayer.name} obtuvo 'La Moneda'!")
        } else if (!updatedPlayer.esElegibleParaMoneda && previousEligibility) {
            updatedPlayer = updatedPlayer.copy(monedaEstaActiva = false)
            println("MENSAJE: ${updatedPlayer.name} perdió 'La Moneda'.")
        }

        // Only the first player to reach a quarter of initial life or less is recorded, because
        // the id is set only while none is stored. With initialLife 40, life 10 qualifies. Once
        // applyAyudaAlPerdedor stores its USED_ marker the value is no longer null, so no one else
        // becomes eligible.
        if (gameMode is GameModeInfo.Batalla && updatedPlayer.initialLife > 0 &&
            updatedPlayer.currentLife <= (updatedPlayer.initialLife * 0.25) &&
            currentFirstPlayerEligibleId == null) {
            newFirstPlayerEligibleId = updatedPlayer.id
            println("MENSAJE: ¡${updatedPlayer.name} es AHORA elegible para 'Ayuda al Perdedor'!")
        }

        return Pair(updatedPlayer, newFirstPlayerEligibleId)
    }

    /**
     * Applies the same coin rule as checkPlayerBenefits to a team and copies the result onto its
     * members. The team's eligibility and coin flags overwrite whatever each member had.
     */
    private fun checkTeamBenefits(team: Team, currentPlayers: List<Player>): Pair<Team, List<Player>> {
        var updatedTeam = team
        // The mode and the membership test come from the stored state, not from currentPlayers, so
        // this must run before the caller writes its new snapshot. Without a game, the inputs come
        // back unchanged.
        val state = _currentGameState.value ?: return Pair(updatedTeam, currentPlayers)
        val updatedPlayers = currentPlayers.toMutableList()

        // Every team qualifies in Equipos. In Desafio a team qualifies when the stored players
        // include one of its members and there is more than one player in total. In any other
        // mode, Conquista alliances included, the team and players are returned untouched.
        val applicableForTeamMoneda = when (state.gameMode) {
            is GameModeInfo.Equipos -> true
            is GameModeInfo.Desafio -> state.players.any { it.teamId == updatedTeam.id && state.players.size > 1 }
            else -> false
        }

        if (applicableForTeamMoneda) {
            val previousEligibility = updatedTeam.esElegibleParaMoneda
            val newEligibility = updatedTeam.initialLife > 0 && updatedTeam.currentLife < (updatedTeam.initialLife / 2.0)
            updatedTeam = updatedTeam.copy(esElegibleParaMoneda = newEligibility)

            if (newEligibility && !previousEligibility) {
                updatedTeam = updatedTeam.copy(monedaEstaActiva = true)
                println("MENSAJE: ¡El equipo ${updatedTeam.name} obtuvo 'La Moneda'!")
            } else if (!newEligibility && previousEligibility) {
                updatedTeam = updatedTeam.copy(monedaEstaActiva = false)
                println("MENSAJE: El equipo ${updatedTeam.name} perdió 'La Moneda'.")
            }

            // Members are matched by teamId, not by the team's playerIds list.
            updatedPlayers.forEachIndexed { index, player ->
                if (player.teamId == updatedTeam.id) {
                    updatedPlayers[index] = player.copy(
                        esElegibleParaMoneda = updatedTeam.esElegibleParaMoneda,
                        monedaEstaActiva = updatedTeam.monedaEstaActiva
                    )
                }
            }
        }
        return Pair(updatedTeam, updatedPlayers)
    }


    // --- Lógica de Juego Principal (Vida, Daño, Pactos) ---
    fun updateLife(
        entityName: String,
        amount: Int,
        isDamage: Boolean = true
    ): Boolean {
        // Looks up the target by case-insensitive name in a fixed order: a living player first,
        // then a team, then the Desafio boss. A player who shares a name with a team or the boss
        // always wins. Returns true only when something stored changes.
        val currentState = _currentGameState.value ?: return false
        // amount is used as given, so a negative amount with isDamage true heals. Every resulting
        // life is floored at zero.
        val finalAmountInput = if (isDamage) -amount else amount

        var changedStateMarker = false
        var playersList = currentState.players.toMutableList()
        var teamsList = currentState.teams.toMutableList()
        // The boss is copied up front so the final snapshot either keeps it or carries the updated
        // copy.
        var bossInstance = currentState.activeBoss?.copy()
        var firstPlayerBelowQuarterLifeLostId: String? = currentState.firstPlayerBelowQuarterLifeLostId

        println("DEBUG [GameEngine]: updateLife para '$entityName'. Modo actual: ${currentState.gameMode.displayName}, Jefe Activo: ${currentState.activeBoss?.name} (HP: ${currentState.activeBoss?.currentLife})")

        // Defeated players are skipped, so damage aimed at a defeated player's name falls through
        // to the team and boss checks.
        val playerIndex = playersList.indexOfFirst { it.name.equals(entityName, ignoreCase = true) && !it.isDefeated }
        if (playerIndex == -1) {
            val teamIndex = teamsList.indexOfFirst { it.name.equals(entityName, ignoreCase = true) }
            // Team names are accepted in Equipos, and in Desafio only for the team named
            // Desafiantes. Conquista alliances never take damage by name, and neither does any
            // team in Batalla or Duelo. Defeated teams are still matched.
            if (teamIndex != -1 && (currentState.gameMode is GameModeInfo.Equipos || (currentState.gameMode is GameModeInfo.Desafio && teamsList[teamIndex].name == "Desafiantes"))) {
                val originalTeam = teamsList[teamIndex]
                // Any life change, heal or damage, spends an active team coin. The new life is
                // floored at zero, so 50 damage against 40 life leaves 0.
                var updatedTeam = originalTeam.copy(
                    monedaEstaActiva = if (originalTeam.monedaEstaActiva) false else originalTeam.monedaEstaActiva,
                    currentLife = max(originalTeam.currentLife + finalAmountInput, 0)
                )
                if (originalTeam.monedaEstaActiva && !updatedTeam.monedaEstaActiva) {
                    println("MENSAJE: Moneda del equipo ${updatedTeam.name} consumida.")
                }
                // Eligibility is recomputed after the change, and the returned player list carries
                // the team's flags to its members.
                val benefitsResult = checkTeamBenefits(updatedTeam, playersList.toList())
                updatedTeam = benefitsResult.first
                playersList = benefitsResult.second.toMutableList()
                // A change counts only if the team itself now differs. When only the members'
                // flags changed, the updated player list is not written.
                if (updatedTeam != originalTeam) {
                    teamsList[teamIndex] = updatedTeam
                    changedStateMarker = true
                }
            } else if (currentState.gameMode is GameModeInfo.Desafio && bossInstance != null) {
                println("DEBUG [GameEngine]: updateLife -> Entrando a la sección de lógica del JEFE. newActiveBoss.name='${bossInstance.name}', entityName='${entityName}'")
                if (bossInstance.name.equals(entityName, ignoreCase = true)) {
                    println("DEBUG [GameEngine]: BOSS MATCH. Jefe: '${bossInstance.name}'. Vida (antes): ${bossInstance.currentLife}. Aplicando: $finalAmountInput")
                    val originalBossCurrentLife = bossInstance.currentLife
                    // Floored at zero, so further damage to a boss at 0 life leaves it unchanged,
                    // stores nothing and returns false.
                    val newCalculatedBossLife = max(originalBossCurrentLife + finalAmountInput, 0)
                    if (originalBossCurrentLife != newCalculatedBossLife) {
                        bossInstance = bossInstance.copy(currentLife = newCalculatedBossLife)
                        println("DEBUG [GameEngine]: BOSS Vida CAMBIADA. Nueva vida: ${bossInstance.currentLife}.")
                        changedStateMarker = true
                    } else {
                        println("DEBUG [GameEngine]: BOSS Vida NO cambió. Actual: ${originalBossCurrentLife}, Calculada: ${newCalculatedBossLife}.")
                    }
                } else {
                    println("DEBUG [GameEngine]: BOSS MISMATCH. Nombre en estado '${bossInstance.name}' != buscado '${entityName}'")
                }
            }
        } else {
            var playerToUpdate = playersList[playerIndex]
            val originalStatePlayer = playerToUpdate
            var groupMechanicsHandled = false
            var groupTeamRelevant: Team? = null

            // Decides whether the player's damage goes to the team instead: always in Equipos, and
            // in Desafio only when more than one player carries that teamId. Conquista alliance
            // members and players without a team take the damage themselves.
            if (playerToUpdate.teamId != null) {
                val team = teamsList.find { it.id == playerToUpdate.teamId }
                if (currentState.gameMode is GameModeInfo.Equipos) {
                    groupTeamRelevant = team; groupMechanicsHandled = true
                } else if (currentState.gameMode is GameModeInfo.Desafio) {
                    if (playersList.count { p -> p.teamId == playerToUpdate.teamId } > 1) {
                        groupTeamRelevant = team; groupMechanicsHandled = true
                    }
                }
            }

            // Si el jugador pertenece a un grupo, el daño va al equipo aunque éste no se encuentre.
            if (groupMechanicsHandled) {
                val originalTeam = groupTeamRelevant
                val teamIndex = teamsList.indexOfFirst { it.id == originalTeam?.id }
                // If the player's teamId matches no stored team, nothing changes, and the player's
                // own life is not touched either.
                if (originalTeam != null && teamIndex != -1) {
                    var teamToUpdate = originalTeam.copy(
                        monedaEstaActiva = if (originalTeam.monedaEstaActiva) false else originalTeam.monedaEstaActiva,
                        currentLife = max(originalTeam.currentLife + finalAmountInput, 0)
                    )
                    if (originalTeam.monedaEstaActiva && !teamToUpdate.monedaEstaActiva) {
                        println("MENSAJE: Moneda del equipo ${teamToUpdate.name} consumida.")
                    }
                    val benefitsResultTeam = checkTeamBenefits(teamToUpdate, playersList.toList())
                    teamToUpdate = benefitsResultTeam.first
                    playersList = benefitsResultTeam.second.toMutableList()
                    if (teamToUpdate != originalTeam) {
                        teamsList[teamIndex] = teamToUpdate
                        changedStateMarker = true
                    }
                }
            } else {
                // Same rule as for teams: any life change spends an active coin, and life is
                // floored at zero.
                playerToUpdate = playerToUpdate.copy(
                    monedaEstaActiva = if (playerToUpdate.monedaEstaActiva) false else playerToUpdate.monedaEstaActiva,
                    currentLife = max(playerToUpdate.currentLife + finalAmountInput, 0)
                )
                if (originalStatePlayer.monedaEstaActiva && !playerToUpdate.monedaEstaActiva) {
                    println("MENSAJE: Moneda de ${playerToUpdate.name} consumida.")
                }
                val previousFirstPlayerEligibleId = firstPlayerBelowQuarterLifeLostId
                // The benefit check may set the first-below-a-quarter id, which goes into the
                // snapshot together with the player.
                val benefitsResultPlayer = checkPlayerBenefits(playerToUpdate, currentState.gameMode, firstPlayerBelowQuarterLifeLostId)
                playerToUpdate = benefitsResultPlayer.first
                firstPlayerBelowQuarterLifeLostId = benefitsResultPlayer.second
                // A change to either the player or that id marks the state for saving. Otherwise
                // the unchanged player is put back and nothing is stored.
                if (playerToUpdate != originalStatePlayer || firstPlayerBelowQuarterLifeLostId != previousFirstPlayerEligibleId) {
                    changedStateMarker = true
                }
                playersList[playerIndex] = playerToUpdate
            }
        }

        // All updates are written as one snapshot, so observers never see a team updated without
        // its members' flags.
        if (changedStateMarker) {
            _currentGameState.value = currentState.copy(
                players = playersList.toList(),
                teams = teamsList.toList(),
                activeBoss = bossInstance,
                firstPlayerBelowQuarterLifeLostId = firstPlayerBelowQuarterLifeLostId
            )
            println("DEBUG [GameEngine]: GameState actualizado por updateLife. Jefe HP ahora: ${bossInstance?.currentLife}")
        } else {
            println("DEBUG [GameEngine]: updateLife -> Entidad '$entityName' no encontrada o estado no modificado.")
        }
        return changedStateMarker
    }

    /**
     * Confirma la derrota de una entidad, moviéndola al final de la lista correspondiente.
     */
    fun confirmEntityDefeat(entityId: String, isTeam: Boolean) {
        // Does not look at life; the caller decides when an entity is defeated. An unknown id, or
        // an entity that is already defeated, changes nothing.
        val currentState = _currentGameState.value ?: return

        val playersList = currentState.players.toMutableList()
        val teamsList = currentState.teams.toMutableList()
        var stateChanged = false

        if (isTeam) {
            val teamIndex = teamsList.indexOfFirst { it.id == entityId }
            if (teamIndex != -1 && !teamsList[teamIndex].isDefeated) {
                // A team's life is forced to 0. Every still-living player listed in its playerIds
                // is defeated with it, but keeps the life value they had.
                teamsList[teamIndex] = teamsList[teamIndex].copy(currentLife = 0, isDefeated = true)
                stateChanged = true

                teamsList[teamIndex].playerIds.forEach { playerId ->
                    val playerIndex = playersList.indexOfFirst { it.id == playerId }
                    if (playerIndex != -1 && !playersList[playerIndex].isDefeated) {
                        playersList[playerIndex] = playersList[playerIndex].copy(isDefeated = true)
                    }
                }
            }
        } else {
            val playerIndex = playersList.indexOfFirst { it.id == entityId }
            if (playerIndex != -1 && !playersList[playerIndex].isDefeated) {
                val defeatedPlayer = playersList[playerIndex]
                // Only the flag changes; the player's remaining life value is kept.
                playersList[playerIndex] = defeatedPlayer.copy(isDefeated = true)
                stateChanged = true

                // With aniquilación in Conquista, the loss of any alliance member defeats the
                // whole alliance and zeroes each living member's life. A player with no teamId, as
                // after the breakdown, takes no one else down.
                if (currentState.gameMode is GameModeInfo.Conquista && currentState.aniquilacionActiva) {
                    val allianceId = defeatedPlayer.teamId
                    if (allianceId != null) {
                        val allianceIndex = teamsList.indexOfFirst { it.id == allianceId }
                        if (allianceIndex != -1 && !teamsList[allianceIndex].isDefeated) {
                            println("¡ANIQUILACIÓN! La derrota de ${defeatedPlayer.name} ha derrotado a la alianza ${teamsList[allianceIndex].name}.")
                            teamsList[allianceIndex] = teamsList[allianceIndex].copy(isDefeated = true)
                            // Members are found by teamId here, unlike the team branch above,
                            // which goes by playerIds.
                            val allianceMembers = playersList.filter { it.teamId == allianceId }
                            allianceMembers.forEach { member ->
                                val memberIndex = playersList.indexOfFirst { it.id == member.id }
                                if (memberIndex != -1 && !playersList[memberIndex].isDefeated) {
                                    playersList[memberIndex] = playersList[memberIndex].copy(currentLife = 0, isDefeated = true)
                                }
                            }
                        }
                    }
                }
            }
        }

        if (stateChanged) {
            // Stable sorts move defeated entries to the end and keep the order of the rest. Any
            // index taken before this call can therefore point elsewhere afterwards, so entities
            // should be looked up again by id or name.
            playersList.sortBy { it.isDefeated }
            teamsList.sortBy { it.isDefeated }

            _currentGameState.value = currentState.copy(
                players = playersList.toList(),
                teams = teamsList.toList()
            )
            println("DEBUG [GameEngine]: Derrota confirmada para entidad $entityId. Listas reordenadas.")
        }
    }

    /**
     * Actualiza los puntos de defensa de una entidad (jugador, equipo o jefe).
     */
    fun updateDefense(entityName: String, newDefenseValue: Int): Boolean {
        // Negative values are clamped to 0. Lookup follows this order: a living player by name
        // first. Only in Equipos or Desafio does it go on to a living team, and then to the boss.
        // In Batalla, Duelo or Conquista only players can be changed.
        val currentState = _currentGameState.value ?: return false
        val validatedNewDefense = max(newDefenseValue, 0)

        var changed = false
        val playersList = currentState.players.toMutableList()
        val teamsList = currentState.teams.toMutableList()
        var bossInstance = currentState.activeBoss?.copy()

        val playerIndex = playersList.indexOfFirst { it.name.equals(entityName, ignoreCase = true) && !it.isDefeated }
        if (playerIndex != -1) {
            val player = playersList[playerIndex]
            // Setting the value already held changes nothing and returns false.
            if (player.defensePoints != validatedNewDefense) {
                playersList[playerIndex] = player.copy(defensePoints = validatedNewDefense)
                changed = true
            }
        } else if (currentState.gameMode is GameModeInfo.Equipos || (currentState.gameMode is GameModeInfo.Desafio)) {
            val teamIndex = teamsList.indexOfFirst { it.name.equals(entityName, ignoreCase = true) && !it.isDefeated }
            if (teamIndex != -1) {
                val team = teamsList[teamIndex]
                if (team.defensePoints != validatedNewDefense) {
                    teamsList[teamIndex] = team.copy(defensePoints = validatedNewDefense)
                    changed = true
                }
            } else if (bossInstance != null && bossInstance.name.equals(entityName, ignoreCase = true)) {
                if (bossInstance.defensePoints != validatedNewDefense) {
                    bossInstance = bossInstance.copy(defensePoints = validatedNewDefense)
                    changed = true
                }
            }
        }

        if (changed) {
            _currentGameState.value = currentState.copy(
                players = playersList.toList(),
                teams = teamsList.toList(),
                activeBoss = bossInstance
            )
        }
        return changed
    }

    /**
     * Marca un pacto como usado para un jugador.
     */
    fun usePact(playerName: String, pactType: PactType): Boolean {
        // The name is matched case-insensitively, and defeated players are not skipped, unlike in
        // updateLife.
        val currentState = _currentGameState.value ?: return false
        val playerIndex = currentState.players.indexOfFirst { it.name.equals(playerName, ignoreCase = true) }

        if (playerIndex == -1) {
            println("DEBUG [GameEngine]: usePact -> Jugador '$playerName' NO ENCONTRADO.")
            return false
        }

        val player = currentState.players[playerIndex]
        // maxPacts is a hard cap in every mode: with maxPacts 2 and two pacts used, a third call
        // returns false.
        if (player.usedPacts.size >= player.maxPacts) {
            println("MENSAJE: ${player.name} ya ha usado todos sus pactos (${player.usedPacts.size}/${player.maxPacts}).")
            return false
        }

        // In Equipos and Conquista each pact type can be used once per player. Other modes allow a
        // type to repeat until the cap is reached.
        val isSpecialModeWithUniquePacts = currentState.gameMode is GameModeInfo.Equipos ||
                currentState.gameMode is GameModeInfo.Conquista

        if (isSpecialModeWithUniquePacts && pactType in player.usedPacts) {
            println("MENSAJE: ${player.name} ya ha usado el pacto de tipo '$pactType'.")
            return false
        }

        // Used pacts are kept as a list in the order they were used, so repeats show up as
        // separate entries.
        val updatedPacts = player.usedPacts + pactType
        val updatedPlayer = player.copy(usedPacts = updatedPacts)
        val updatedPlayers = currentState.players.toMutableList()
        updatedPlayers[playerIndex] = updatedPlayer

        _currentGameState.value = currentState.copy(players = updatedPlayers.toList())
        println("MENSAJE: Pacto '$pactType' usado por ${updatedPlayer.name}. Total usados: ${updatedPlayer.usedPacts.size}")
        return true
    }

    /**
     * Aplica el efecto de la carta de Mazo, dañando y restaurando.
     */
    fun activateMazoEffect(): Boolean {
        // Halves the life of every entity that holds life in the current mode, spends their active
        // coins and rechecks benefits. It then restores pacts and writes everything as one
        // snapshot.
        val originalState = _currentGameState.value ?: return false
        println("MENSAJE: ¡Efecto de Mazo activado! Vida actual / 2 y pactos restaurados.")

        var tempPlayers = originalState.players.toMutableList()
        var tempTeams = originalState.teams.toMutableList()
        var tempFirstPlayerEligibleId = originalState.firstPlayerBelowQuarterLifeLostId
        var madeAnyStateChangeThisAction = false

        when (originalState.gameMode) {
            is GameModeInfo.Equipos -> {
                // Only teams hold life in Equipos, and teams at 0 are left alone. Each team's
                // benefit check takes the player list produced by the previous team.
                tempTeams = tempTeams.map { originalTeam ->
                    if (originalTeam.currentLife > 0) {
                        madeAnyStateChangeThisAction = true
                        // Integer halving takes the smaller half as damage: 15 life loses 7 and
                        // keeps 8. A team at 1 life loses nothing but still counts as a change.
                        val damage = originalTeam.currentLife / 2
                        var updatedTeam = originalTeam.copy(
                            monedaEstaActiva = if (originalTeam.monedaEstaActiva) false else originalTeam.monedaEstaActiva,
                            currentLife = max(originalTeam.currentLife - damage, 0)
                        )
                        if (originalTeam.monedaEstaActiva && !updatedTeam.monedaEstaActiva) {
                            println("MENSAJE: Moneda del equipo ${updatedTeam.name} consumida por Mazo.")
                        }
                        val benefitsResult = checkTeamBenefits(updatedTeam, tempPlayers.toList())
                        updatedTeam = benefitsResult.first
                        tempPlayers = benefitsResult.second.toMutableList()
                        updatedTeam
                    } else originalTeam
                }.toMutableList()
            }
            is GameModeInfo.Desafio -> {
                // Mirrors the setup: a lone challenger holds the life; otherwise the first team
                // does, which setupDesafioGame makes the only one.
                if (originalState.players.size == 1 && tempPlayers.isNotEmpty()) {
                    var player = tempPlayers[0]
                    if (player.currentLife > 0) {
                        madeAnyStateChangeThisAction = true
                        val damage = player.currentLife / 2
                        // The coin is spent here just as a hit through updateLife would spend it.
                        if (player.monedaEstaActiva) player = player.copy(monedaEstaActiva = false)
                        player = player.copy(currentLife = max(player.currentLife - damage, 0))
                        val benefitsResult = checkPlayerBenefits(player, originalState.gameMode, tempFirstPlayerEligibleId)
                        player = benefitsResult.first
                        tempFirstPlayerEligibleId = benefitsResult.second
                        tempPlayers[0] = player
                    }
                } else if (tempTeams.isNotEmpty()) {
                    var team = tempTeams[0]
                    if (team.currentLife > 0) {
                        madeAnyStateChangeThisAction = true
                        val damage = team.currentLife / 2
                        if (team.monedaEstaActiva) team = team.copy(monedaEstaActiva = false)
                        team = team.copy(currentLife = max(team.currentLife - damage, 0))
                        val benefitsResult = checkTeamBenefits(team, tempPlayers.toList())
                        team = benefitsResult.first
                        tempPlayers = benefitsResult.second.toMutableList()
                        tempTeams[0] = team
                    }
                }
            }
            else -> { // Batalla, Conquista, Duelo
                // Every other mode halves each player who has life left. The Batalla
                // first-below-a-quarter id is passed along through the calls, so only the first
                // player in list order to reach that mark is recorded.
                tempPlayers = tempPlayers.mapIndexed { index, player ->
                    if (player.currentLife > 0) {
                        madeAnyStateChangeThisAction = true
                        val damage = player.currentLife / 2
                        var updatedPlayer = player
                        if (player.monedaEstaActiva) updatedPlayer = updatedPlayer.copy(monedaEstaActiva = false)
                        updatedPlayer = updatedPlayer.copy(currentLife = max(updatedPlayer.currentLife - damage, 0))
                        val benefitsResult = checkPlayerBenefits(updatedPlayer, originalState.gameMode, tempFirstPlayerEligibleId)
                        updatedPlayer = benefitsResult.first
                        tempFirstPlayerEligibleId = benefitsResult.second
                        updatedPlayer
                    } else player
                }.toMutableList()
            }
        }

        // Outside Equipos and Conquista, any used pact is cleared. In those two modes a player's
        // pacts are cleared only once all of them are used, so with maxPacts 3 a player who used 2
        // keeps them.
        var pactsWereActuallyResetGlobal = false
        tempPlayers = tempPlayers.map { playerToResetPact ->
            var updatedPlayer = playerToResetPact
            if (originalState.gameMode !is GameModeInfo.Equipos && originalState.gameMode !is GameModeInfo.Conquista) {
                if (updatedPlayer.usedPacts.isNotEmpty()) {
                    pactsWereActuallyResetGlobal = true
                    updatedPlayer = updatedPlayer.copy(usedPacts = emptyList())
                }
            } else {
                if (updatedPlayer.usedPacts.size >= updatedPlayer.maxPacts) {
                    pactsWereActuallyResetGlobal = true
                    updatedPlayer = updatedPlayer.copy(usedPacts = emptyList())
                }
            }
            updatedPlayer
        }.toMutableList()

        if (pactsWereActuallyResetGlobal) madeAnyStateChangeThisAction = true
        // The call fails only when nothing changed and mazoActivations is nonzero. With
        // mazoActivations at 0, a snapshot is stored even when nothing changed, and this method
        // never changes mazoActivations.
        if (!madeAnyStateChangeThisAction && originalState.mazoActivations != 0) return false

        _currentGameState.value = originalState.copy(
            players = tempPlayers.toList(),
            teams = tempTeams.toList(),
            firstPlayerBelowQuarterLifeLostId = tempFirstPlayerEligibleId
        )
        println("DEBUG [GameEngine]: Mazo procesado.")
        return true
    }

    /**
     * Aplica el efecto de Ayuda al Perdedor en el modo Batalla.
     */
    fun applyAyudaAlPerdedor(playerNameFromConsole: String, grantLife: Boolean = true): Boolean {
        // Works only in Batalla, and only for the player whose id is the stored
        // first-below-a-quarter id. Any other name returns false.
        val currentState = _currentGameState.value ?: return false
        if (currentState.gameMode !is GameModeInfo.Batalla) return false

        var changed = false
        var playersList = currentState.players.toMutableList()
        var newFirstPlayerEligibleId: String? = currentState.firstPlayerBelowQuarterLifeLostId
        var playerIndex = playersList.indexOfFirst { it.name.equals(playerNameFromConsole, ignoreCase = true) }

        if (playerIndex != -1) {
            var player = playersList[playerIndex]
            if (currentState.firstPlayerBelowQuarterLifeLostId == player.id) {
                var modifiedPlayer = player
                if (grantLife) {
                    // Adds 15 life without spending the coin. The benefit check can still remove
                    // the coin: with initialLife 40, life 8 becomes 23, which is not below 20, so
                    // eligibility and the coin are lost.
                    modifiedPlayer = player.copy(currentLife = max(player.currentLife + 15, 0))
                }
                // The id this check returns is ignored, and the marker below is stored instead.
                val benefitsResult = checkPlayerBenefits(modifiedPlayer, currentState.gameMode, newFirstPlayerEligibleId)
                modifiedPlayer = benefitsResult.first
                playersList[playerIndex] = modifiedPlayer
                // With the id replaced by a USED_ marker, this player can no longer use the help.
                // Because the value is not null, checkPlayerBenefits names no new eligible player
                // while the marker is stored.
                newFirstPlayerEligibleId = "USED_${modifiedPlayer.id}" // Marcar como usado
                changed = true
            }
        }

        if (changed) {
            _currentGameState.value = currentState.copy(
                players = playersList.toList(),
                firstPlayerBelowQuarterLifeLostId = newFirstPlayerEligibleId
            )
        }
        return changed
    }

    /**
     * Cambia la alianza de un jugador en el modo Conquista.
     */
    fun changePlayerAlliance(playerId: String, newAlianzaId: String): Boolean {
        // Works only in Conquista. The player and the target alliance must exist by id, and moving
        // a player to their current alliance returns false.
        val currentState = _currentGameState.value ?: return false
        if (currentState.gameMode !is GameModeInfo.Conquista) return false

        val playerIndex = currentState.players.indexOfFirst { it.id == playerId }
        val newAlianza = currentState.teams.find { it.id == newAlianzaId }

        if (playerIndex == -1 || newAlianza == null) {
            return false
        }

        val player = currentState.players[playerIndex]
        if (player.teamId == newAlianzaId) {
            return false // Ya está en esa alianza
        }

        // The player takes the new alliance's color, or GRIS_CLARO when the alliance has none.
        val updatedPlayer = player.copy(
            teamId = newAlianzaId,
            color = newAlianza.color ?: ConsoleColor.GRIS_CLARO
        )

        val updatedPlayers = currentState.players.toMutableList()
        updatedPlayers[playerIndex] = updatedPlayer
        // The member lists follow the move, so each alliance's defeat takes down only its own.
        val updatedAlianzas = currentState.teams.map {
            when (it.id) {
                // Membership lists are kept in step with teamId. List minus drops only the first
                // equal element and leaves the list as it was when the id is absent.
                player.teamId -> it.copy(playerIds = it.playerIds - playerId)
                newAlianzaId -> it.copy(playerIds = it.playerIds + playerId)
                else -> it
            }
        }

        _currentGameState.value = currentState.copy(players = updatedPlayers.toList(), teams = updatedAlianzas)
        println("DEBUG [GameEngine]: El jugador ${updatedPlayer.name} cambió a la alianza ${newAlianza.name}")
        return true
    }

    /**
     * Crea una nueva alianza y asigna a ella al jugador indicado.
     */
    fun addNewAllianceAndAssignPlayer(allianceName: String, allianceColor: ConsoleColor, playerId: String): Boolean {
        // Works only in Conquista. Like the setup alliances, the new alliance holds no life, and
        // it lists the player as its single member.
        val currentState = _currentGameState.value ?: return false
        if (currentState.gameMode !is GameModeInfo.Conquista) return false

        // 1. Crear la nueva alianza
        val newAlianza = Team(
            name = allianceName,
            color = allianceColor,
            initialLife = 0,
            currentLife = 0,
            playerIds = listOf(playerId)
        )

        // 2. Encontrar y actualizar el jugador
        val playerIndex = currentState.players.indexOfFirst { it.id == playerId }
        // Returning here discards the alliance built above, and nothing is stored.
        if (playerIndex == -1) return false // Jugador no encontrado

        val updatedPlayer = currentState.players[playerIndex].copy(
            teamId = newAlianza.id,
            color = allianceColor
        )
        val updatedPlayers = currentState.players.toMutableList()
        updatedPlayers[playerIndex] = updatedPlayer

        // 3. Añadir la nueva alianza y su color a los estados existentes; la anterior pierde al jugador
        val formerAlianzaId = currentState.players[playerIndex].teamId
        // The new alliance is appended at the end of the team list, after any defeated ones.
        val updatedAlianzas = currentState.teams.map { if (it.id == formerAlianzaId) it.copy(playerIds = it.playerIds - playerId) else it } + newAlianza
        // Available alliance colors form a set, so adding a color already present leaves it
        // unchanged.
        val updatedAvailableColors = currentState.availableAllianceColors + allianceColor

        // 4. Guardar el nuevo estado del juego
        _currentGameState.value = currentState.copy(
            players = updatedPlayers.toList(),
            teams = updatedAlianzas.toList(),
            availableAllianceColors = updatedAvailableColors
        )

        println("DEBUG [GameEngine]: Nueva alianza '$allianceName' creada y jugador '${updatedPlayer.name}' asignado.")
        return true
    }

    /**
     * Works in every mode and leaves team membership alone. A later alliance change recolors the
     * player again.
     */
    fun changePlayerColor(playerId: String, newColor: ConsoleColor): Boolean {
        val currentState = _currentGameState.value ?: return false
        val playerIndex = currentState.players.indexOfFirst { it.id == playerId }

        if (playerIndex == -1) {
            return false
        }

        val updatedPlayer = currentState.players[playerIndex].copy(color = newColor)
        val updatedPlayers = currentState.players.toMutableList()
        updatedPlayers[playerIndex] = updatedPlayer

        _currentGameState.value = currentState.copy(players = updatedPlayers.toList())

        println("DEBUG [GameEngine]: El color del jugador ${updatedPlayer.name} cambió a $newColor")
        return true
    }

    // --- Condiciones de Victoria/Fin de Juego ---

    /**
     * Comprueba si el juego debe terminar según las reglas del modo de juego actual.
     */
    fun isGameOver(state: GameState? = _currentGameState.value): Boolean {
        // No game counts as over.
        if (state == null) return true

        // The when has no else branch, so it covers every GameModeInfo case; a new mode needs its
        // own branch here.
        return when (state.gameMode) {
            is GameModeInfo.Batalla -> {
                // Under muerte súbita, the first confirmed defeat ends Batalla, whatever the life
                // totals are.
                if (state.muerteSubitaActiva) {
                    // En Muerte Súbita, el juego termina cuando al menos un jugador ha sido eliminado.
                    state.players.any { it.isDefeated }
                } else {
                    // En Batalla normal, termina cuando solo queda un jugador vivo.
                    state.players.count { !it.isDefeated } <= 1
                }
            }
            is GameModeInfo.Duelo -> state.players.count { !it.isDefeated } <= 1
            // Durante la fase de alianzas la partida no termina.
            is GameModeInfo.Conquista -> state.conquistaStage != ConquistaStage.ALIANZAS && state.players.count { !it.isDefeated } <= 1
            is GameModeInfo.Equipos -> state.teams.count { !it.isDefeated } <= 1
            is GameModeInfo.Desafio -> {
                // A missing boss counts as defeated, as does a boss at 0 life. The challengers
                // lose only when every player carries the defeat flag; for a Desafiantes group
                // that happens through confirmEntityDefeat on the team.
                val bossDefeated = (state.activeBoss?.currentLife ?: 0) <= 0
                val allPlayersDefeated = state.players.all { it.isDefeated }
                bossDefeated || allPlayersDefeated
            }
        }
    }

    /**
     * En Duelo, guarda el nombre del duelista que sigue con vida.
     */
    fun verificarGanadorVivo() {
        val currentState = _currentGameState.value ?: return
        // Takes the first non-defeated player with life above 0, in list order. If none qualifies,
        // the stored name stays as it was.
        val vivo = currentState.players.find { !it.isDefeated && it.currentLife > 0 } ?: return
        _currentGameState.value = currentState.copy(lastAliveDuelistName = vivo.name)
    }

    /**
     * Establece el puntaje final para un jugador específico.
     */
    fun setPlayerFinalScore(playerId: String, score: Int) {
        // Stores a score for the player found by id, defeated or not, without checking the value.
        val currentState = _currentGameState.value ?: return
        val playerIndex = currentState.players.indexOfFirst { it.id == playerId }

        if (playerIndex == -1) {
            println("ERROR [GameEngine]: setPlayerFinalScore -> Jugador con ID $playerId no encontrado.")
            return
        }

        val updatedPlayer = currentState.players[playerIndex].copy(finalScore = score)
        val updatedPlayers = currentState.players.toMutableList()
        updatedPlayers[playerIndex] = updatedPlayer

        _currentGameState.value = currentState.copy(players = updatedPlayers.toList())
        println("DEBUG [GameEngine]: Puntaje final de ${updatedPlayer.name} establecido en $score.")
    }

}
