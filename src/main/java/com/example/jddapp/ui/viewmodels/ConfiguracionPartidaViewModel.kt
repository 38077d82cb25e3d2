/*
 * Holds the state of the game-setup screen and turns it into a running game. On creation it reads
 * the navigation arguments and either rebuilds state from saved JSON or fills in per-mode
 * defaults. Each user action then replaces the immutable ConfiguracionPartidaUiState through
 * _uiState.update, usually recomputing the flags behind the start and boss-step buttons. Two
 * counters shared by every creation helper hand out default player numbers and palette colors, so
 * creation order decides both. iniciarPartida validates again, serializes the config, sets up
 * GameEngine for the mode and only then passes the encoded JSON to navigation.
 */
package com.example.jddapp.ui.viewmodels

import android.net.Uri
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.gamelogic.engine.GameEngine
import com.example.gamelogic.model.Boss
import com.example.gamelogic.model.ConsoleColor
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.PlayerInfoData
import com.example.gamelogic.model.TeamConfigData
import com.example.jddapp.R
import com.example.jddapp.ui.theme.OfficialColorPalette
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Order matters: desafio_selectedBossIndex is a position in this list, nextBoss and prevBoss wrap
 * around its size, and iniciarPartida reads the entry at that index to name the boss. Selecting an
 * entry copies its defaultLife and defaultDefense into the boss fields of the state.
 */
val AVAILABLE_BOSSES = listOf(
    BossUiDefinition("HERACLES", "Heracles", 120, R.drawable.ilustracion_heracles, R.drawable.fondo_box_heracles),
    BossUiDefinition("URANO", "Urano", 140, R.drawable.ilustracion_urano, R.drawable.fondo_box_heracles)
)

// --- Paleta de Colores para la UI de Jugadores/Alianzas ---
private val baseAvailableUiColors = listOf(
    Color.Red,        // #FFFF0000
    Color.Blue,       // #FF0000FF
    Color.Green,      // #FF00FF00
    Color.Yellow,     // #FFFFFF00
    Color.Cyan,       // #FF00FFFF
    Color.Magenta,    // #FFFF00FF
    Color(0xFF808080), // Gray (Gris)
    Color(0xFF000000), // Black (Negro) - Totalmente opaco
    Color(0xFFFFA500), // Orange (Naranja)
    Color(0xFF800080), // Purple (Morado)
    Color.White,      // #FFFFFFFF
    Color.LightGray,  // #FFCCCCCC
    Color(0xFFF08080), // Light Coral (Coral claro)
    Color(0xFF20B2AA), // Light Sea Green (Verde mar claro)
    Color(0xFFADD8E6), // Light Blue (Azul claro)
    Color(0xFF90EE90)  // Light Green (Verde claro)
)

/**
 * Built with the SavedStateHandle that carries the navigation arguments and with the GameEngine
 * that only iniciarPartida configures; the engine is not touched before the game starts.
 */
class ConfiguracionPartidaViewModel(
  savedStateHandle: SavedStateHandle,
  private val gameEngine: GameEngine
) : ViewModel() {

  // Single source of truth for the screen. Every change in this class goes through update with a
  // copy of the data class, never by mutating lists in place, so each handler reads the current
  // snapshot and writes a complete replacement.
  private val _uiState = MutableStateFlow(ConfiguracionPartidaUiState())
  val uiState: StateFlow<ConfiguracionPartidaUiState> = _uiState.asStateFlow()

  // Navigation arguments are read once at construction; when both are present, init uses
  // configJson and ignores modoId.
  private val modoId: String? = savedStateHandle.get<String>("modoId")
  private val configJson: String? = savedStateHandle.get<String>("configJson")

  // Plain JSON, not URI-encoded, of the last configuration loaded into or started from this
  // ViewModel.
  private var savedConfigJson: String? = null

  private val TAG = "ConfigVM"

  // Position of the next round-robin color in OfficialColorPalette. Only getNextDefaultUiColor
  // advances it and nothing resets it, so players, teams and alliances draw from one shared
  // sequence, and removing an item does not give its color back.
  private var colorIndex = 0

  // Last default player number handed out. createDefaultPlayerConfig pre-increments it, so the
  // first default name is Jugador 1. It never goes down, so after deleting Jugador 3 the next
  // player is Jugador 4 or higher, and team and alliance players share the same numbering.
  private var globalPlayerNumberIndex = 0

  init {
    Log.d(TAG, "modoId: $modoId, configJson: ${configJson?.take(20)}...")
    Log.d(TAG, "Inicializando ViewModel. modoId: $modoId, configJson: $configJson")

    // Setup runs in a coroutine, so collectors first see the default state. Any exception ends as
    // errorMensaje with modoDeJuego null.
    viewModelScope.launch {
      try {
        // cargarConfiguracionExistente catches its own exceptions and reports them through
        // errorMensaje. inicializarNuevaConfiguracion does not catch, so its failures reach the
        // catch below.
        if (configJson != null) {
          // Caso 1: Cargar configuración existente
          cargarConfiguracionExistente(configJson)
        } else if (modoId != null) {
          // Caso 2: Crear nueva configuración
          inicializarNuevaConfiguracion(modoId)
        } else {
          // Caso 3: Error - ni modoId ni configJson proporcionados
          _uiState.update {
            it.copy(
              modoDeJuego = null,
              errorMensaje = "Error: no se proporcionó modoId ni configJson"
            )
          }
        }
      } catch (e: Exception) {
        Log.e(TAG, "Error durante la inicialización: ${e.message}", e)
        _uiState.update {
          it.copy(
            modoDeJuego = null,
            errorMensaje = "Error inicializando configuración: ${e.message}"
          )
        }
      }
    }
  }

  // Rebuilds state from ConfiguracionPartidaData JSON. The mode is matched by exact,
  // case-sensitive displayName. An unknown name or a decoding error sets only modoDeJuego to null
  // and errorMensaje in the state.
  private fun cargarConfiguracionExistente(configJson: String) {
    try {
      // Navigation has already decoded the argument, so configJson is plain JSON.
      val savedConfig = Json.decodeFromString<ConfiguracionPartidaData>(configJson)
      // Stored only after decoding succeeds, but before the mode check, so an unsupported mode
      // still leaves this field set.
      this.savedConfigJson = configJson

      val modoDetectado = GameModeInfo.allModes.find { it.displayName == savedConfig.modoDeJuegoDisplayName }
      if (modoDetectado == null) {
        _uiState.update {
          it.copy(
            modoDeJuego = null,
            errorMensaje = "Modo de juego no soportado: ${savedConfig.modoDeJuegoDisplayName}"
          )
        }
        return
      }

      // Inicializa también los colores UI de alianzas si corresponde
      val alianzasConquistaUi = if (modoDetectado is GameModeInfo.Conquista) {
        savedConfig.alianzas.map { it.uiColor }
      } else emptyList()
      // Stored inputs are parsed without the range coercion the change handlers apply: "50000"
      // loads as 50000, while a blank or non-numeric value falls back to 100 life and 2 pacts.
      val vidaParsed = savedConfig.vidaInicialGlobalInput.toIntOrNull() ?: 100
      val pactosParsed = savedConfig.desafio_pactosPorJugadorInput.toIntOrNull() ?: 2

      // puedeIniciarPartida is set to true without calling checkCanStartGame; iniciarPartida
      // checks again before starting. The Desafio step, boss index and boss life are not in this
      // copy, so they keep the values the state already holds.
      _uiState.update {
        it.copy(
          modoDeJuego = modoDetectado,
          jugadoresIndividuales = savedConfig.jugadoresIndividuales,
          equipos = savedConfig.equipos,
          alianzas = savedConfig.alianzas,
          vidaInicialGlobalInput = savedConfig.vidaInicialGlobalInput,
          vidaInicialGlobalParsed = vidaParsed,
          conquista_alianzasDisponiblesUi = alianzasConquistaUi,
          desafio_pactosPorJugadorInput = savedConfig.desafio_pactosPorJugadorInput,
          desafio_pactosPorJugadorParsed = pactosParsed,
          puedeIniciarPartida = true,
          puedeAvanzarAlPasoJefe = modoDetectado is GameModeInfo.Desafio &&
            checkCanGoToJefeConfigDesafio(modoDetectado, savedConfig.jugadoresIndividuales, vidaParsed, pactosParsed),
          desafio_suerteJefe1 = savedConfig.desafio_suerteJefe1,
          desafio_suerteJefe2 = savedConfig.desafio_suerteJefe2,
          limiteDeVidaActivo = savedConfig.limiteDeVidaActivo,
          aniquilacionActiva = savedConfig.aniquilacionActiva,
          muerteSubitaActiva = savedConfig.muerteSubitaActiva
        )
      }
      Log.d(TAG, "Configuración cargada exitosamente para modo: ${modoDetectado.displayName}")
    } catch (e: Exception) {
      Log.e(TAG, "Error cargando configuración existente: ${e.message}", e)
      _uiState.update {
        it.copy(
          modoDeJuego = null,
          errorMensaje = "Error cargando configuración: ${e.message}"
        )
      }
    }
  }

  // Builds a fresh configuration for the mode whose displayName equals modoId when case is
  // ignored. Defaults are gathered in locals and written in a single update, so collectors never
  // see a half-built mode.
  private fun inicializarNuevaConfiguracion(modoId: String) {
    val modoDetectado = GameModeInfo.allModes.find { it.displayName.equals(modoId, ignoreCase = true) }
    if (modoDetectado == null) {
      _uiState.update {
        it.copy(
          modoDeJuego = null,
          errorMensaje = "Modo de juego no encontrado: $modoId"
        )
      }
      return
    }

    // Defaults shared by all modes. Each branch of the when below overrides only what its mode
    // needs; lists a branch leaves empty also replace any lists already in state.
    var nuevosJugadoresIndividuales: List<PlayerConfigItem> = emptyList()
    var nuevosEquipos: List<TeamSetupItem> = emptyList()
    var nuevasAlianzas: List<AlianzaSetupItem> = emptyList()
    var nuevasConquistaAlianzasUi: List<Color> = emptyList()

    var currentVidaGlobalInput: String = "100"
    var currentVidaGlobalParsed: Int = 100

    // A new setup always starts on the player step; goToDesafioJefeConfigStep is the only method
    // that moves to JEFE.
    var desafioStep: DesafioConfigStep = DesafioConfigStep.JUGADORES

    var desafioVidaJefeIn: String = "120"
    var desafioVidaJefePar: Int = 120
    var desafioPactosIn: String = "2"
    var desafioPactosPar: Int = 2

    // Starting shapes per mode: Batalla gets three players, Duelo two players at 120 life,
    // Conquista two alliances of two players, Equipos two teams of two players with 200 life each,
    // and Desafio one player with the mode's initial pacts. In Equipos, team A takes a palette
    // color and Jugador 1 and 2, then team B takes the next color and Jugador 3 and 4. Individual
    // players take palette colors; team and alliance players do not.
    when (modoDetectado) {
      is GameModeInfo.Batalla -> nuevosJugadoresIndividuales = List(3) { createDefaultPlayerConfig() }
      is GameModeInfo.Duelo -> {
        nuevosJugadoresIndividuales = List(2) { createDefaultPlayerConfig() }
        currentVidaGlobalInput = "120"
        currentVidaGlobalParsed = 120
      }
      is GameModeInfo.Conquista -> {
        // Console colors with no palette entry are dropped by mapNotNull, so this list can be
        // shorter than the mode's defaults.
        nuevasConquistaAlianzasUi = modoDetectado.defaultInitialAllianceColors.mapNotNull { consoleColor -> mapConsoleColorToUiColor(consoleColor) }
        // Alliance index 0 takes the first mapped color and index 1 the second.
        // getNextDefaultUiColor is called only for an index past the end of the mapped list.
        nuevasAlianzas = List(2) { index -> createDefaultAlianzaConfig(index, nuevasConquistaAlianzasUi.getOrNull(index) ?: getNextDefaultUiColor()) }
        currentVidaGlobalInput = "100"
        currentVidaGlobalParsed = 100
      }
      is GameModeInfo.Equipos -> nuevosEquipos = List(2) { createDefaultTeamConfig(it) }
      is GameModeInfo.Desafio -> {
        nuevosJugadoresIndividuales = listOf(createDefaultPlayerConfig())
        currentVidaGlobalInput = "100"
        currentVidaGlobalParsed = 100
        // Pacts come from the mode definition. setDesafioPlayerCount and onDesafioPactsChange
        // later cap them at 5 for one player and at 2 for more.
        desafioPactosIn = modoDetectado.initialPactsPerPlayer.toString()
        desafioPactosPar = modoDetectado.initialPactsPerPlayer
        desafioVidaJefeIn = "120"
        desafioVidaJefePar = 120
      }
    }

    // Both flags are computed from the new locals rather than from state, because the state still
    // holds the previous values until this update applies.
    _uiState.update {
      it.copy(
        modoDeJuego = modoDetectado,
        jugadoresIndividuales = nuevosJugadoresIndividuales,
        equipos = nuevosEquipos,
        alianzas = nuevasAlianzas,
        vidaInicialGlobalInput = currentVidaGlobalInput,
        vidaInicialGlobalParsed = currentVidaGlobalParsed,
        conquista_alianzasDisponiblesUi = nuevasConquistaAlianzasUi,
        desafio_configStep = desafioStep,
        desafio_vidaJefeInput = desafioVidaJefeIn,
        desafio_vidaJefeParsed = desafioVidaJefePar,
        desafio_pactosPorJugadorInput = desafioPactosIn,
        desafio_pactosPorJugadorParsed = desafioPactosPar,
        puedeIniciarPartida = checkCanStartGame(
          modoDetectado,
          nuevosJugadoresIndividuales,
          nuevosEquipos,
          nuevasAlianzas,
          currentVidaGlobalParsed,
          nuevasConquistaAlianzasUi,
          desafioPactosPar,
          desafioVidaJefePar
        ),
        puedeAvanzarAlPasoJefe = if(modoDetectado is GameModeInfo.Desafio)
          checkCanGoToJefeConfigDesafio(
            modoDetectado,
            nuevosJugadoresIndividuales,
            currentVidaGlobalParsed,
            desafioPactosPar
          )
        else false
      )
    }
    Log.d(TAG, "Nueva configuración creada para modo: ${modoDetectado.displayName}")
  }

  // Returns the palette entry at colorIndex modulo the palette size, then advances the index, so
  // colors repeat after a full cycle: with N entries, call N+1 returns the first color again. An
  // empty palette returns LightGray without advancing the index.
  private fun getNextDefaultUiColor(): Color {
    if (OfficialColorPalette.isEmpty()) return Color.LightGray // Fallback si la paleta está vacía
    val colorToAssign = OfficialColorPalette[colorIndex % OfficialColorPalette.size].uiColor
    colorIndex++
    return colorToAssign
  }

  // Creates a player named after the next global number. With assignColor false the color stays
  // null and colorIndex does not move, so team and alliance players do not use up palette colors.
  private fun createDefaultPlayerConfig(assignColor: Boolean = true): PlayerConfigItem {
    val defaultName = "Jugador ${++globalPlayerNumberIndex}"
    val colorToAssign = if (assignColor) getNextDefaultUiColor() else null
    return PlayerConfigItem(name = defaultName, uiColor = colorToAssign)
  }

  // Letters the team from its list position, 0 to A and 4 to E. It gets 200 life with
  // isLifeManuallySet false, which lets removePlayerFromTeam lower the life automatically. The
  // team color is drawn before its two uncolored players are numbered.
  private fun createDefaultTeamConfig(teamIndexInList: Int): TeamSetupItem {
    val teamName = "Equipo ${(('A'.code + teamIndexInList).toChar())}"
    val teamUiColor = getNextDefaultUiColor() // El color del equipo sí se asigna
    val defaultPlayersForTeam = List(2) {
      createDefaultPlayerConfig(assignColor = false) // No asignar color a jugadores de equipo
    }
    return TeamSetupItem(
      name = teamName,
      uiColor = teamUiColor,
      initialLifeInput = "200",
      initialLifeParsed = 200,
      players = defaultPlayersForTeam,
      isLifeManuallySet = false
    )
  }

  // Uses the same lettering as teams. The caller supplies the color, so only the caller decides
  // whether the palette counter advances.
  private fun createDefaultAlianzaConfig(index: Int, color: Color): AlianzaSetupItem {
    val alianzaName = "Alianza ${(('A'.code + index).toChar())}"

    // Los jugadores de la alianza no reciben color propio
    val defaultPlayers = List(2) {
      createDefaultPlayerConfig(assignColor = false)
    }
    return AlianzaSetupItem(name = alianzaName, uiColor = color, players = defaultPlayers)
  }

  // Rule toggles flip one flag and leave the start flags alone. iniciarPartida saves the values
  // and passes them to the engine for the modes that take them.
  fun toggleMuerteSubita() {
    _uiState.update {
      it.copy(muerteSubitaActiva = !it.muerteSubitaActiva)
    }
  }

  // Dialog visibility lives in state too, so each show/hide pair only sets one boolean.
  fun mostrarMuerteSubitaDialog() {
    _uiState.update { it.copy(showMuerteSubitaDialog = true) }
  }

  fun ocultarMuerteSubitaDialog() {
    _uiState.update { it.copy(showMuerteSubitaDialog = false) }
  }

  // Appends a two-player alliance. A sixth alliance, or one that would push the total above 10
  // players, is refused by setting only errorMensaje. The name letter follows the current count,
  // so after removing B from alliances A, B, C the new one is again named Alianza C.
  fun addAlianza() {
    _uiState.update { currentState ->
      if (currentState.alianzas.size >= 5) {
        return@update currentState.copy(errorMensaje = "Máximo de 5 alianzas alcanzado.")
      }
      val totalPlayersActual = currentState.alianzas.sumOf { it.players.size }
      val jugadoresEnNuevaAlianza = 2
      // Example: three alliances of 3 players hold 9, and 9 + 2 = 11 is refused even though fewer
      // than 5 alliances exist.
      if (totalPlayersActual + jugadoresEnNuevaAlianza > 10) {
        return@update currentState.copy(errorMensaje = "No se puede superar el límite de 10 jugadores en total.")
      }

      // Takes the first palette color, in palette order, that no alliance uses yet. Only when
      // every palette color is taken does it fall back to the round-robin counter, which then
      // repeats a color already in use.
      val colorLibre = OfficialColorPalette
        .map { it.uiColor }
        .firstOrNull { candidate ->
          currentState.alianzas.none { alianza -> alianza.uiColor == candidate }
        }
      val newColor = colorLibre ?: getNextDefaultUiColor()
      val newAlianza = createDefaultAlianzaConfig(
        currentState.alianzas.size,
        newColor
      )
      val updatedAlianzas = currentState.alianzas + newAlianza
      currentState.copy(
        alianzas = updatedAlianzas,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          currentState.equipos,
          updatedAlianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  fun toggleAniquilacion() {
    _uiState.update {
      it.copy(aniquilacionActiva = !it.aniquilacionActiva)
    }
  }

  fun mostrarAniquilacionDialog() {
    _uiState.update { it.copy(showAniquilacionDialog = true) }
  }

  fun ocultarAniquilacionDialog() {
    _uiState.update { it.copy(showAniquilacionDialog = false) }
  }

  // Closes the picker without changing any color; onColorSelectedFromPicker also clears the
  // session itself.
  fun dismissColorPicker() {
    _uiState.update { it.copy(activeColorPickerSession = null) }
  }

  // Offers only the colors in conquista_alianzasDisponiblesUi. The pick becomes the player's own
  // uiColor, and only players in jugadoresIndividuales can be updated this way.
  fun requestPlayerAlliancePicker(playerId: String) {
    _uiState.update {
      it.copy(
        activeColorPickerSession = ActiveColorPickerSession(
          purpose = ColorPickerPurpose.SELECT_PLAYER_ALLIANCE,
          title = "Selecciona Alianza",
          availableColors = it.conquista_alianzasDisponiblesUi,
          targetPlayerId = playerId
        )
      )
    }
  }

  // The chosen color is appended to conquista_alianzasDisponiblesUi, which makes it selectable in
  // the alliance picker; no AlianzaSetupItem is created.
  fun requestAddNewAllianceColorToGameDialog() {
    _uiState.update {
      it.copy(
        activeColorPickerSession = ActiveColorPickerSession(
          purpose = ColorPickerPurpose.ADD_NEW_ALLIANCE_TO_GAME,
          title = "Añadir Nueva Alianza",
          availableColors = OfficialColorPalette.map { it.uiColor }
        )
      )
    }
  }

  fun requestPlayerColorPicker(playerId: String) {
    _uiState.update {
      it.copy(
        activeColorPickerSession = ActiveColorPickerSession(
          purpose = ColorPickerPurpose.SELECT_PLAYER_COLOR,
          title = "Selecciona Color",
          availableColors = OfficialColorPalette.map { it.uiColor },
          targetPlayerId = playerId
        )
      )
    }
  }

  // The same purpose serves teams and alliances. The caller passes a team id as it is, or an
  // alliance id prefixed with ALIANZA_, and onColorSelectedFromPicker routes on that prefix.
  fun requestTeamColorPicker(teamId: String) {
    _uiState.update {
      it.copy(
        activeColorPickerSession = ActiveColorPickerSession(
          purpose = ColorPickerPurpose.SELECT_TEAM_COLOR,
          title = "Selecciona Color de Equipo",
          availableColors = OfficialColorPalette.map { it.uiColor },
          targetTeamId = teamId
        )
      )
    }
  }

  // Applies the pick according to the open session's purpose, then closes the session and
  // recomputes puedeIniciarPartida. With no open session nothing changes. For purposes not handled
  // below, the session still closes and nothing else changes.
  fun onColorSelectedFromPicker(selectedColor: Color) {
    _uiState.update { currentState ->
      val session = currentState.activeColorPickerSession ?: return@update currentState
      var newJugadores = currentState.jugadoresIndividuales
      var newEquipos = currentState.equipos
      var newAlianzas = currentState.alianzas
      var newConquistaAlianzas = currentState.conquista_alianzasDisponiblesUi

      when (session.purpose) {
        // Cambiar color del jugador
        ColorPickerPurpose.SELECT_PLAYER_ALLIANCE, ColorPickerPurpose.SELECT_PLAYER_COLOR -> {
          // Only jugadoresIndividuales is searched, so the id of a team or alliance player matches
          // nothing here.
          newJugadores = newJugadores.map {
            if (it.id == session.targetPlayerId) it.copy(uiColor = selectedColor) else it
          }
        }
        ColorPickerPurpose.ADD_NEW_ALLIANCE_TO_GAME -> {
          // Appends without checking for duplicates, so picking a color already in the list adds
          // it a second time.
          newConquistaAlianzas = currentState.conquista_alianzasDisponiblesUi + selectedColor
        }
        // Cambiar color de equipo o alianza según sea necesario
        ColorPickerPurpose.SELECT_TEAM_COLOR -> {
          // Example: targetTeamId ALIANZA_abc updates the alliance whose id is abc, while abc
          // alone updates the team with that id. A null target changes nothing.
          val targetId = session.targetTeamId
          if (targetId != null) {
            // Verificar si es una alianza (ID empieza con "ALIANZA_")
            if (targetId.startsWith("ALIANZA_")) {
              // Es una alianza - actualizar en la lista de alianzas
              val alianzaId = targetId.removePrefix("ALIANZA_")
              newAlianzas = newAlianzas.map {
                if (it.id == alianzaId) it.copy(uiColor = selectedColor) else it
              }
            } else {
              // Es un equipo - actualizar en la lista de equipos
              newEquipos = newEquipos.map {
                if (it.id == targetId) it.copy(uiColor = selectedColor) else it
              }
            }
          }
        }
        else -> { /* No hacer nada para propósitos no manejados */ }
      }

      currentState.copy(
        jugadoresIndividuales = newJugadores,
        equipos = newEquipos,
        alianzas = newAlianzas,
        conquista_alianzasDisponiblesUi = newConquistaAlianzas,
        activeColorPickerSession = null,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          newJugadores,
          newEquipos,
          newAlianzas,
          currentState.vidaInicialGlobalParsed,
          newConquistaAlianzas,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  fun toggleLimiteDeVida() {
    _uiState.update {
      it.copy(limiteDeVidaActivo = !it.limiteDeVidaActivo)
    }
  }

  fun mostrarLimiteVidaDialog() {
    _uiState.update { it.copy(showLimiteVidaDialog = true) }
  }

  fun ocultarLimiteVidaDialog() {
    _uiState.update { it.copy(showLimiteVidaDialog = false) }
  }

  fun mostrarDesafioJefeInfoDialog() {
    _uiState.update { it.copy(showDesafioJefeInfoDialog = true) }
  }

  fun ocultarDesafioJefeInfoDialog() {
    _uiState.update { it.copy(showDesafioJefeInfoDialog = false) }
  }

  // Searches individual players, then team players, then alliance players, and renames the player
  // only in the first of those lists that contains the id. A blank name is stored as typed. It
  // makes puedeIniciarPartida false, and in Desafio also puedeAvanzarAlPasoJefe, until the name is
  // filled in.
  fun onPlayerNameChange(playerId: String, newName: String) {
    _uiState.update { currentState ->
      var newJugadores = currentState.jugadoresIndividuales
      var newEquipos = currentState.equipos
      var newAlianzas = currentState.alianzas

      // Si en jugadores individuales
      if (newJugadores.any { it.id == playerId }) {
        newJugadores = newJugadores.map {
          if (it.id == playerId) it.copy(name = newName) else it
        }
      }
      // Si en equipos
      else if (newEquipos.any { it.players.any { p -> p.id == playerId } }) {
        newEquipos = newEquipos.map { team ->
          team.copy(players = team.players.map { p ->
            if (p.id == playerId) p.copy(name = newName) else p
          })
        }
      }
      // Si en alianzas
      else if (newAlianzas.any { it.players.any { p -> p.id == playerId } }) {
        newAlianzas = newAlianzas.map { alianza ->
          alianza.copy(players = alianza.players.map { ply ->
            if (ply.id == playerId) ply.copy(name = newName) else ply
          })
        }
      }
      currentState.copy(
        jugadoresIndividuales = newJugadores,
        equipos = newEquipos,
        alianzas = newAlianzas,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          newJugadores,
          newEquipos,
          newAlianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        ),
        puedeAvanzarAlPasoJefe = (currentState.modoDeJuego as? GameModeInfo.Desafio)?.let {
          checkCanGoToJefeConfigDesafio(it, newJugadores, currentState.vidaInicialGlobalParsed, currentState.desafio_pactosPorJugadorParsed)
        } ?: false
      )
    }
  }

  // Works on a snapshot read outside update. In Desafio mode, adding goes through
  // setDesafioPlayerCount, which also resets group life and caps pacts. In other modes a colored
  // default player is appended while the list is below maxPlayers. Nothing happens without a mode
  // or at maxPlayers.
  fun addPlayer() {
    val currentState = _uiState.value
    val currentModo = currentState.modoDeJuego ?: return

    if (currentModo is GameModeInfo.Desafio) {
      if (currentState.jugadoresIndividuales.size < currentModo.maxPlayers) {
        setDesafioPlayerCount(currentState.jugadoresIndividuales.size + 1)
      }
    }
    else if (currentState.jugadoresIndividuales.size < currentModo.maxPlayers) {
      val nuevoJugador = createDefaultPlayerConfig() // Se le asigna un color
      _uiState.update {
        it.copy(jugadoresIndividuales = it.jugadoresIndividuales + nuevoJugador)
      }
    }
  }

  // In Desafio mode, removal goes through setDesafioPlayerCount, which keeps the first size − 1
  // players. In other modes the player with playerId is filtered out while the count is above
  // minPlayers; an id not in the list leaves it unchanged.
  fun removePlayer(playerId: String) {
    val currentState = _uiState.value
    val currentModo = currentState.modoDeJuego ?: return

    if (currentModo is GameModeInfo.Desafio) {
      if (currentState.jugadoresIndividuales.size > currentModo.minPlayers) {
        setDesafioPlayerCount(currentState.jugadoresIndividuales.size - 1)
      }
    }
    else if (currentState.jugadoresIndividuales.size > currentModo.minPlayers) {
      _uiState.update {
        val jugadores = it.jugadoresIndividuales.filterNot { p -> p.id == playerId }
        it.copy(
          jugadoresIndividuales = jugadores,
          puedeIniciarPartida = checkCanStartGame(
            it.modoDeJuego,
            jugadores,
            it.equipos,
            it.alianzas,
            it.vidaInicialGlobalParsed,
            it.conquista_alianzasDisponiblesUi,
            it.desafio_pactosPorJugadorParsed,
            it.desafio_vidaJefeParsed
          )
        )
      }
    }
  }

  // Digits only: any other character returns the state unchanged. Values are clamped to 10..999,
  // so "5" gives 10 and "1500" gives 999. A digit string too long for Int parses as null, becomes
  // 0 and then 10. The typed text is stored as entered, so the input can read 5 while 10 is used.
  fun onVidaInicialGlobalChange(inputString: String) {
    _uiState.update { currentState ->
      if (inputString.isNotEmpty() && !inputString.all { it.isDigit() }) { return@update currentState }
      val parsed = inputString.toIntOrNull() ?: 0
      val coerced = parsed.coerceIn(10, 999)
      // Clearing the field keeps the last value: "120" followed by "" keeps 120. Only when the
      // previous input was already empty does an empty input fall through to 0, which is coerced
      // to 10.
      val finalVida = if (inputString.isEmpty() && currentState.vidaInicialGlobalInput.isNotEmpty()) currentState.vidaInicialGlobalParsed else coerced
      currentState.copy(
        vidaInicialGlobalInput = inputString,
        vidaInicialGlobalParsed = finalVida,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          currentState.equipos,
          currentState.alianzas,
          finalVida,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Works only in Equipos mode, with at most 5 teams and 10 players across all teams; errors are
  // reported through errorMensaje. The new two-player team is lettered from the current count and
  // starts with 200 life.
  fun addTeam() {
    _uiState.update { currentState ->
      if (currentState.modoDeJuego !is GameModeInfo.Equipos) return@update currentState

      if (currentState.equipos.size >= 5) {
        return@update currentState.copy(errorMensaje = "Máximo de 5 equipos alcanzado.")
      }

      // Counts only the players already in teams and adds the new team's two players in advance,
      // so teams holding 9 players refuse a new team.
      val totalPlayersActual = currentState.equipos.sumOf { it.players.size }
      val jugadoresEnNuevoEquipo = 2
      if (totalPlayersActual + jugadoresEnNuevoEquipo > 10) {
        return@update currentState.copy(errorMensaje = "No se puede superar el límite de 10 jugadores en total.")
      }

      val newTeam = createDefaultTeamConfig(
        teamIndexInList = currentState.equipos.size
      )
      val updatedEquipos = currentState.equipos + newTeam

      currentState.copy(
        equipos = updatedEquipos,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updatedEquipos,
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // The team list never drops below 2 entries. An unknown id leaves the list unchanged but still
  // recomputes the start flag.
  fun removeTeam(teamId: String) {
    _uiState.update { currentState ->
      if (currentState.equipos.size <= 2) return@update currentState
      val updated = currentState.equipos.filterNot { it.id == teamId }
      currentState.copy(
        equipos = updated,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updated,
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  fun onTeamNameChange(teamId: String, newName: String) {
    _uiState.update { currentState ->
      val updated = currentState.equipos.map { if (it.id == teamId) it.copy(name = newName) else it }
      currentState.copy(
        equipos = updated,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updated,
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Any accepted edit, even clearing the field, sets isLifeManuallySet, after which removing
  // players no longer lowers this team's life. Example: "30" stores 50 and "2500" stores 2000.
  fun onTeamInitialLifeChange(teamId: String, inputLife: String) {
    _uiState.update { currentState ->
      // 1. Si el campo no está vacío y no es solo dígitos, no actualices el estado.
      if (inputLife.isNotEmpty() && !inputLife.all { it.isDigit() }) {
        return@update currentState
      }

      // 2. Convierte el string a Int.
      //    Si inputLife es "", toIntOrNull() lo convertirá a null.
      //    Usamos 0 como valor por defecto si es null, para que coerceIn no falle con string vacío.
      val parsed = inputLife.toIntOrNull() ?: 0

      // 3. Coerce el valor parseado al rango deseado.
      //    Esto también asegura que si parsed fue 0 (porque inputLife era ""),
      //    se ajuste al mínimo del rango (50).
      val coerced = parsed.coerceIn(50, 2000)

      val updated = currentState.equipos.map { team ->
        if (team.id == teamId) team.copy(
          initialLifeInput = inputLife,     // Se guarda el string original (puede ser "")
          initialLifeParsed = if (inputLife.isEmpty()) team.initialLifeParsed else coerced, // Mantiene el valor parseado anterior si el input es vacío, o usa el valor coercionado
          isLifeManuallySet = true
        ) else team
      }

      currentState.copy(
        equipos = updated,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updated, // 'updated' es la lista actualizada
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Refuses an 11th player across all teams, or a 6th in one team, through errorMensaje. The added
  // player has no color and takes the next global number. An unknown teamId passes both checks and
  // changes nothing.
  fun addPlayerToTeam(teamId: String) {
    _uiState.update { currentState ->
      val totalPlayersActual = currentState.equipos.sumOf { it.players.size }
      if (totalPlayersActual >= 10) {
        return@update currentState.copy(errorMensaje = "Máximo de 10 jugadores en total alcanzado.")
      }

      val equipoDestino = currentState.equipos.find { it.id == teamId }
      if (equipoDestino != null && equipoDestino.players.size >= 5) {
        return@update currentState.copy(errorMensaje = "Máximo de 5 jugadores para ${equipoDestino.name}.")
      }

      val updatedEquipos = currentState.equipos.map { team ->
        if (team.id == teamId) {
          // No asignar color a jugadores de equipo
          val player = createDefaultPlayerConfig(assignColor = false)
          team.copy(players = team.players + player)
        } else team
      }
      currentState.copy(
        equipos = updatedEquipos,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updatedEquipos,
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Removes the player but leaves each team with at least one. For a team whose life was never
  // edited, life falls by 100 with a floor of 100: 300 becomes 200, and 200 or 150 become 100. A
  // manually set life is kept as it is.
  fun removePlayerFromTeam(teamId: String, playerId: String) {
    _uiState.update { currentState ->
      val updatedEquipos = currentState.equipos.map { team ->
        if (team.id == teamId && team.players.size > 1) {
          val newPlayers = team.players.filterNot { it.id == playerId }
          if (newPlayers.isNotEmpty()) {
            val (newLifeInput, newLifeParsed) = if (!team.isLifeManuallySet) {
              val defaultNewLife = (team.initialLifeParsed - 100).coerceAtLeast(100)
              Pair(defaultNewLife.toString(), defaultNewLife)
            } else {
              Pair(team.initialLifeInput, team.initialLifeParsed)
            }
            team.copy(initialLifeInput = newLifeInput, initialLifeParsed = newLifeParsed, players = newPlayers)
          } else {
            team.copy(players = newPlayers)
          }
        } else team
      }
      currentState.copy(
        equipos = updatedEquipos,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updatedEquipos,
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Renames only within the given team; unlike onPlayerNameChange, it does not search other teams
  // or lists.
  fun onPlayerNameInTeamChange(teamId: String, playerId: String, newName: String) {
    _uiState.update { currentState ->
      val updatedEquipos = currentState.equipos.map { team ->
        if (team.id == teamId) {
          team.copy(players = team.players.map { player ->
            if (player.id == playerId) player.copy(name = newName) else player
          })
        } else team
      }
      currentState.copy(
        equipos = updatedEquipos,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          updatedEquipos,
          currentState.alianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Keeps at least two alliances; an unknown id leaves the list unchanged.
  fun removeAlianza(alianzaId: String) {
    _uiState.update { currentState ->
      if (currentState.alianzas.size <= 2) return@update currentState
      val updated = currentState.alianzas.filterNot { it.id == alianzaId }
      currentState.copy(
        alianzas = updated,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          currentState.equipos,
          updated,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // Same limits as teams: 10 players across all alliances and 5 per alliance. New members get no
  // color, because iniciarPartida gives each alliance player the alliance color.
  fun addPlayerToAlianza(alianzaId: String) {
    _uiState.update { currentState ->
      val totalPlayersActual = currentState.alianzas.sumOf { it.players.size }
      if (totalPlayersActual >= 10) {
        return@update currentState.copy(errorMensaje = "Máximo de 10 jugadores en total alcanzado.")
      }

      val alianzaDestino = currentState.alianzas.find { it.id == alianzaId }
      if (alianzaDestino != null && alianzaDestino.players.size >= 5) {
        return@update currentState.copy(errorMensaje = "Máximo de 5 jugadores para ${alianzaDestino.name}.")
      }

      val updatedAlianzas = currentState.alianzas.map { alianza ->
        if (alianza.id == alianzaId) {
          // No asignar color a jugadores de alianza
          val player = createDefaultPlayerConfig(assignColor = false)
          alianza.copy(players = alianza.players + player)
        } else alianza
      }
      currentState.copy(
        alianzas = updatedAlianzas,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          currentState.equipos,
          updatedAlianzas,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  // An alliance keeps at least one player. Life is not adjusted here, because Conquista passes the
  // global life to the engine.
  fun removePlayerFromAlianza(alianzaId: String, playerId: String) {
    _uiState.update { currentState ->
      val updated = currentState.alianzas.map { alianza ->
        if (alianza.id == alianzaId && alianza.players.size > 1) {
          alianza.copy(players = alianza.players.filterNot { it.id == playerId })
        } else alianza
      }
      currentState.copy(
        alianzas = updated,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          currentState.equipos,
          updated,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  fun onAlianzaNameChange(alianzaId: String, newName: String) {
    _uiState.update { currentState ->
      val updated = currentState.alianzas.map { if (it.id == alianzaId) it.copy(name = newName) else it }
      currentState.copy(
        alianzas = updated,
        puedeIniciarPartida = checkCanStartGame(
          currentState.modoDeJuego,
          currentState.jugadoresIndividuales,
          currentState.equipos,
          updated,
          currentState.vidaInicialGlobalParsed,
          currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          currentState.desafio_vidaJefeParsed
        )
      )
    }
  }

  fun dismissError() {
    _uiState.update { it.copy(errorMensaje = null) }
  }

  // Boss life can be edited only in Desafio mode on the JEFE step; input at any other time is
  // ignored. It follows the global-life rules with a range of 50..2000: "40" gives 50, and
  // clearing the field keeps the last value.
  fun onDesafioJefeVidaChange(inputLife: String) {
    _uiState.update { currentState ->
      if (currentState.modoDeJuego !is GameModeInfo.Desafio || currentState.desafio_configStep != DesafioConfigStep.JEFE) return@update currentState
      if (inputLife.isNotEmpty() && !inputLife.all { it.isDigit() }) { return@update currentState }

      val parsedOrDefault = inputLife.toIntOrNull() ?: 0

      val coercedLife = parsedOrDefault.coerceIn(50, 2000)

      val finalVidaJefeParsed = if (inputLife.isEmpty() && currentState.desafio_vidaJefeInput.isNotEmpty()) {
        currentState.desafio_vidaJefeParsed
      } else {
        coercedLife
      }

      currentState.copy(
        desafio_vidaJefeInput = inputLife,
        desafio_vidaJefeParsed = finalVidaJefeParsed,
        puedeIniciarPartida = checkCanStartGame(currentState.modoDeJuego, currentState.jugadoresIndividuales, currentState.equipos, currentState.alianzas,
          currentState.vidaInicialGlobalParsed, currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          finalVidaJefeParsed
        )
      )
    }
  }

  // Moves from JUGADORES to JEFE only when puedeAvanzarAlPasoJefe is true, then clears that flag.
  // Boss life is reset to 120 whichever boss is selected, and nothing in this class moves the step
  // back.
  fun goToDesafioJefeConfigStep() {
    _uiState.update { currentState ->
      if (currentState.modoDeJuego !is GameModeInfo.Desafio || currentState.desafio_configStep != DesafioConfigStep.JUGADORES || !currentState.puedeAvanzarAlPasoJefe) return@update currentState
      val vidaJefeDefault = 120 // Valor por defecto para el nuevo paso
      currentState.copy(
        desafio_configStep = DesafioConfigStep.JEFE,
        desafio_vidaJefeInput = vidaJefeDefault.toString(),
        desafio_vidaJefeParsed = vidaJefeDefault,
        puedeIniciarPartida = checkCanStartGame(currentState.modoDeJuego, currentState.jugadoresIndividuales, currentState.equipos, currentState.alianzas,
          currentState.vidaInicialGlobalParsed, currentState.conquista_alianzasDisponiblesUi,
          currentState.desafio_pactosPorJugadorParsed,
          vidaJefeDefault
        ),
        puedeAvanzarAlPasoJefe = false
      )
    }
  }

  // Resizes the Desafio player list to newPlayerCount clamped to the mode's range, either
  // appending colored default players or keeping the first entries. It also sets group life to 100
  // for one player or 200 otherwise, and caps pacts at 5 or 2: 4 pacts with one player become 2
  // when a second player joins. Ignored outside the JUGADORES step.
  fun setDesafioPlayerCount(newPlayerCount: Int) {
    _uiState.update { currentState ->
      val modoDesafio = currentState.modoDeJuego as? GameModeInfo.Desafio ?: return@update currentState

      if (currentState.desafio_configStep != DesafioConfigStep.JUGADORES) {
        return@update currentState
      }

      val newPlayerCountCoerced = newPlayerCount.coerceIn(modoDesafio.minPlayers, modoDesafio.maxPlayers)

      val updatedPlayers = if (newPlayerCountCoerced > currentState.jugadoresIndividuales.size) {
        val playersToAdd = newPlayerCountCoerced - currentState.jugadoresIndividuales.size
        currentState.jugadoresIndividuales + List(playersToAdd) { createDefaultPlayerConfig() }
      } else if (newPlayerCountCoerced < currentState.jugadoresIndividuales.size) {
        currentState.jugadoresIndividuales.take(newPlayerCountCoerced)
      } else {
        currentState.jugadoresIndividuales
      }

      val nuevaVidaDefault = if (newPlayerCountCoerced == 1) 100 else 200

      val maxPacts = if (newPlayerCountCoerced == 1) 5 else 2
      val nuevosPactos = currentState.desafio_pactosPorJugadorParsed.coerceAtMost(maxPacts)

      currentState.copy(
        jugadoresIndividuales = updatedPlayers,
        vidaInicialGlobalInput = nuevaVidaDefault.toString(),
        vidaInicialGlobalParsed = nuevaVidaDefault,
        desafio_pactosPorJugadorInput = nuevosPactos.toString(),
        desafio_pactosPorJugadorParsed = nuevosPactos,
        puedeAvanzarAlPasoJefe = checkCanGoToJefeConfigDesafio(
          modoDesafio,
          updatedPlayers,
          nuevaVidaDefault,
          nuevosPactos
        )
      )
    }
  }

  fun onDesafioPactsChange(inputPacts: String) {
    _uiState.update { currentState ->
      val modo = currentState.modoDeJuego
      // Los pactos solo se editan en el paso de jugadores del modo Desafío.
      if (modo !is GameModeInfo.Desafio || currentState.desafio_configStep != DesafioConfigStep.JUGADORES) {
        return@update currentState
      }
      if (inputPacts.isNotEmpty() && !inputPacts.all { it.isDigit() }) {
        return@update currentState
      }

      val parsedOrDefault = inputPacts.toIntOrNull() ?: 0
      // El máximo de pactos depende del número de jugadores:
      // 1 jugador -> 5 pactos, más de 1 jugador -> 2 pactos.
      val maxPactsForPlayerCount = if (currentState.jugadoresIndividuales.size == 1) 5 else 2
      // Example: with two players "3" is stored as 2, and with one player "7" is stored as 5.
      val coercedPacts = parsedOrDefault.coerceIn(0, maxPactsForPlayerCount)

      // Clearing the field keeps the last accepted count; an empty input after an already empty
      // input falls through to 0.
      val finalPactsParsed = if (inputPacts.isEmpty() && currentState.desafio_pactosPorJugadorInput.isNotEmpty()) {
        currentState.desafio_pactosPorJugadorParsed
      } else {
        coercedPacts
      }

      currentState.copy(
        desafio_pactosPorJugadorInput = inputPacts,
        desafio_pactosPorJugadorParsed = finalPactsParsed,
        puedeAvanzarAlPasoJefe = checkCanGoToJefeConfigDesafio(
          modo,
          currentState.jugadoresIndividuales,
          currentState.vidaInicialGlobalParsed,
          finalPactsParsed
        )
      )
    }
  }

  // Gate for leaving the player step: player count within the mode's range, non-blank names, group
  // life of at least 10, pacts from 0 to 5, and a color for every player. Unlike
  // checkCanStartGame, it requires colors and ignores the boss.
  private fun checkCanGoToJefeConfigDesafio(
    modo: GameModeInfo.Desafio,
    jugadores: List<PlayerConfigItem>,
    vidaGrupo: Int,
    pactosJugador: Int
  ): Boolean {
    val playerCountOk = jugadores.size >= modo.minPlayers && jugadores.size <= modo.maxPlayers
    val playerNamesOk = jugadores.all { it.name.isNotBlank() }
    val vidaGrupoOk = vidaGrupo >= 10
    val pactosOk = pactosJugador >= 0 && pactosJugador < 6
    val playerColorsOk = jugadores.all { it.uiColor != null } // Todos los jugadores deben tener color
    return playerCountOk && playerNamesOk && vidaGrupoOk && pactosOk && playerColorsOk
  }

  // Returns null for a console color with no palette entry; the Conquista defaults drop such
  // colors through mapNotNull.
  private fun mapConsoleColorToUiColor(consoleColor: ConsoleColor): Color? {
    return OfficialColorPalette.find { it.consoleColor == consoleColor }?.uiColor
  }
  // A null color, or one not found in the palette, becomes BLANCO; default team players, created
  // without a color, reach the engine this way.
  private fun mapUiColorToConsoleColor(uiColor: Color?): ConsoleColor {
    return OfficialColorPalette.find { it.uiColor == uiColor }?.consoleColor ?: ConsoleColor.BLANCO
  }

  // Side-effect-free check of whether the given values form a startable game for modo. Callers
  // pass the values they are about to store rather than the current state, so the result matches
  // the new state. Player colors are not required, and a null mode is never startable.
  private fun checkCanStartGame(
    modo: GameModeInfo?,
    jugadoresIndividuales: List<PlayerConfigItem>,
    equipos: List<TeamSetupItem>,
    alianzas: List<AlianzaSetupItem>,
    vidaGlobal: Int,
    alianzasConquistaUi: List<Color?>,
    pactosDesafio: Int,
    vidaJefeDesafio: Int
  ): Boolean {
    if (modo == null) return false
    // El color de los jugadores no es obligatorio para habilitar el inicio
    val todosNombresJugadoresIndividualesOk = jugadoresIndividuales.all { it.name.isNotBlank() }
    val todosNombresEquiposOk = equipos.all { it.name.isNotBlank() }
    val todosNombresJugadoresEnEquiposOk = equipos.all { team -> team.players.all { it.name.isNotBlank() }}

    return when (modo) {
      is GameModeInfo.Batalla, is GameModeInfo.Duelo -> {
        val playerCountOk = jugadoresIndividuales.size >= modo.minPlayers && jugadoresIndividuales.size <= modo.maxPlayers
        val vidaOk = vidaGlobal >= 10
        playerCountOk && todosNombresJugadoresIndividualesOk && vidaOk
      }
      is GameModeInfo.Conquista -> {
        // Conquista needs at least two alliances, each named and each with at least one player,
        // all of them named. No upper alliance limit is checked here; addAlianza enforces 5.
        val alianzasCountOk = alianzas.size >= 2
        val todosNombresAlianzasOk = alianzas.all { alianza -> alianza.name.isNotBlank() }
        val todasAlianzasConJugadoresOk = alianzas.all { it.players.isNotEmpty() }
        val todosNombresJugadoresEnAlianzasOk = alianzas.all { alianza -> alianza.players.all { p -> p.name.isNotBlank() }}
        val vidaOk = vidaGlobal >= 10
        alianzasCountOk && todosNombresAlianzasOk && todasAlianzasConJugadoresOk && todosNombresJugadoresEnAlianzasOk && vidaOk
      }
      is GameModeInfo.Equipos -> {
        // Team rules: 2 to 5 teams, each named, each with at least 50 life and at least one named
        // player.
        val minTeams = 2; val maxTeams = 5; val minPlayersPerTeam = 1; val minVidaPorEquipo = 50
        val teamsCountOk = equipos.size >= minTeams && equipos.size <= maxTeams
        val todosEquiposVidaOk = equipos.all { it.initialLifeParsed >= minVidaPorEquipo }
        val todosEquiposJugadoresOk = equipos.all { it.players.size >= minPlayersPerTeam }
        teamsCountOk && todosNombresEquiposOk && todosEquiposVidaOk && todosEquiposJugadoresOk && todosNombresJugadoresEnEquiposOk
      }
      is GameModeInfo.Desafio -> {
        val playerCountOk = jugadoresIndividuales.size >= modo.minPlayers && jugadoresIndividuales.size <= modo.maxPlayers
        val vidaGrupoOk = vidaGlobal >= 10
        val pactosOk = pactosDesafio >= 0 && pactosDesafio < 6
        // Boss life must be at least 50, the lower bound that onDesafioJefeVidaChange coerces to.
        val vidaJefeOk = vidaJefeDesafio >= 50
        playerCountOk && todosNombresJugadoresIndividualesOk && vidaGrupoOk && pactosOk && vidaJefeOk
      }
    }
  }

  // Wraps forward: with two bosses, index 1 goes to 0. Switching boss overwrites the boss life and
  // defense fields with the new boss's defaults, discarding any edited values.
  fun nextBoss() {
    _uiState.update {
      val nextIndex = (it.desafio_selectedBossIndex + 1) % AVAILABLE_BOSSES.size
      updateBossSelectionState(it, nextIndex)
    }
  }

  fun prevBoss() {
    _uiState.update {
      // Wraps backward without a negative modulo. From 0, prevIndex becomes the list size and size
      // − 1 selects the last boss; from 1 it stays 1 and then becomes 0.
      val prevIndex = if (it.desafio_selectedBossIndex - 1 < 0) {
        AVAILABLE_BOSSES.size
      } else {
        it.desafio_selectedBossIndex
      }
      updateBossSelectionState(it, prevIndex - 1)
    }
  }

  // The index must lie within AVAILABLE_BOSSES; both callers wrap it before calling.
  private fun updateBossSelectionState(currentState: ConfiguracionPartidaUiState, index: Int): ConfiguracionPartidaUiState {
    val selectedBoss = AVAILABLE_BOSSES[index]
    return currentState.copy(
      desafio_selectedBossIndex = index,
      desafio_jefeNombre = selectedBoss.name,
      desafio_vidaJefeInput = selectedBoss.defaultLife.toString(),
      desafio_vidaJefeParsed = selectedBoss.defaultLife,
      desafio_defensaJefeInput = selectedBoss.defaultDefense.toString(),
      desafio_defensaJefeParsed = selectedBoss.defaultDefense
    )
  }

  // Luck numbers are clamped to 2..12, so 1 becomes 2 and 13 becomes 12.
  fun onSuerteJefe1Change(newValue: Int) {
    _uiState.update { it.copy(desafio_suerteJefe1 = newValue.coerceIn(2, 12)) }
  }

  fun onSuerteJefe2Change(newValue: Int) {
    _uiState.update { it.copy(desafio_suerteJefe2 = newValue.coerceIn(2, 12)) }
  }

  fun mostrarSuerteInfoDialog() {
    _uiState.update { it.copy(showSuerteInfoDialog = true) }
  }

  fun ocultarSuerteInfoDialog() {
    _uiState.update { it.copy(showSuerteInfoDialog = false) }
  }

  // Runs checkCanStartGame again instead of trusting puedeIniciarPartida, which a loaded config
  // sets to true unchecked. On success it saves the setup as JSON, configures gameEngine for the
  // mode, and only then calls onNavigateToPartidaEnJuego with the URI-encoded JSON. An exception
  // from the engine propagates before navigation.
  fun iniciarPartida(onNavigateToPartidaEnJuego: (String) -> Unit) {
    val currentState = _uiState.value
    val currentModo = currentState.modoDeJuego ?: return
    val puedeIniciarAhora = checkCanStartGame(
      currentModo,
      currentState.jugadoresIndividuales,
      currentState.equipos,
      currentState.alianzas,
      currentState.vidaInicialGlobalParsed,
      currentState.conquista_alianzasDisponiblesUi,
      currentState.desafio_pactosPorJugadorParsed,
      currentState.desafio_vidaJefeParsed
    )

    // A failed check only sets a generic error; nothing is saved and no navigation happens.
    if (!puedeIniciarAhora) {
      _uiState.update { it.copy(errorMensaje = "Configuración inválida.") }
      return
    }

    // The saved data carries the mode's display name, the three lists, the raw life and pact
    // inputs, the rule toggles and both luck numbers. The boss selection, boss life and boss
    // defense are not passed here.
    val configToSave = ConfiguracionPartidaData(
      modoDeJuegoDisplayName = currentModo.displayName,
      jugadoresIndividuales = currentState.jugadoresIndividuales,
      equipos = currentState.equipos,
      alianzas = currentState.alianzas,
      vidaInicialGlobalInput = currentState.vidaInicialGlobalInput,
      desafio_pactosPorJugadorInput = currentState.desafio_pactosPorJugadorInput,
      limiteDeVidaActivo = currentState.limiteDeVidaActivo,
      aniquilacionActiva = currentState.aniquilacionActiva,
      muerteSubitaActiva = currentState.muerteSubitaActiva,
      desafio_suerteJefe1 = currentState.desafio_suerteJefe1,
      desafio_suerteJefe2 = currentState.desafio_suerteJefe2
    )
    val configJsonString = Json.encodeToString(configToSave)
    // The JSON is encoded so it can travel as a navigation argument. Navigation decodes it with
    // Uri.decode, which leaves '+' as it is, so it is encoded with the matching Uri.encode.
    val encodedConfigJson = Uri.encode(configJsonString)
    // Kept unencoded, unlike the string handed to navigation.
    savedConfigJson = configJsonString

    when (currentModo) {
      is GameModeInfo.Batalla, is GameModeInfo.Duelo -> {
        // Individual players become pairs of name and console color; a player without a color
        // becomes BLANCO.
        val playerSetupDataForEngine = currentState.jugadoresIndividuales.map {
          Pair(it.name, mapUiColorToConsoleColor(it.uiColor))
        }
        gameEngine.setupIndividualPlayerGame(
          currentModo,
          playerSetupDataForEngine,
          currentState.vidaInicialGlobalParsed,
          null,
          currentState.limiteDeVidaActivo,
          currentState.muerteSubitaActiva
        )
      }
      is GameModeInfo.Conquista -> {
        // Each alliance goes to the engine with initialLife 0, since its life comes from the
        // global value passed next. Every member carries the alliance's color, not its own.
        val alianzaConfigsForEngine = currentState.alianzas.map { alianzaSetup ->
          TeamConfigData(
            name = alianzaSetup.name,
            color = mapUiColorToConsoleColor(alianzaSetup.uiColor),
            initialLife = 0,
            playerInfos = alianzaSetup.players.map { playerSetup ->
              PlayerInfoData(playerSetup.name, mapUiColorToConsoleColor(alianzaSetup.uiColor))
            }
          )
        }
        gameEngine.setupConquistaGame(
          alianzaConfigsForEngine,
          currentState.vidaInicialGlobalParsed,
          currentState.limiteDeVidaActivo,
          currentState.aniquilacionActiva
        )
      }
      is GameModeInfo.Equipos -> {
        // Teams keep their own life. Each player carries their own color, which for default team
        // players is null and so becomes BLANCO.
        val teamConfigsForEngine = currentState.equipos.map { teamSetup ->
          TeamConfigData(
            name = teamSetup.name,
            color = mapUiColorToConsoleColor(teamSetup.uiColor),
            initialLife = teamSetup.initialLifeParsed,
            playerInfos = teamSetup.players.map { playerSetup ->
              PlayerInfoData(playerSetup.name, mapUiColorToConsoleColor(playerSetup.uiColor))
            }
          )
        }
        gameEngine.setupTeamBasedGame(
          teamConfigsForEngine,
          currentState.limiteDeVidaActivo
        )
      }
      is GameModeInfo.Desafio -> {
        // A missing player color becomes White before mapping, so it reaches the engine as White's
        // palette entry, or as BLANCO if White is not in the palette.
        val playerSetupDataForEngine = currentState.jugadoresIndividuales.map { playerConfig ->
          Pair(playerConfig.name, mapUiColorToConsoleColor(playerConfig.uiColor ?: Color.White))
        }

        // One luck number for a single player and both for a group; desafio_suerteJefe2 is ignored
        // when playing alone.
        val luckNumbers = if (playerSetupDataForEngine.size > 1) {
          listOf(currentState.desafio_suerteJefe1, currentState.desafio_suerteJefe2)
        } else {
          listOf(currentState.desafio_suerteJefe1)
        }

        // Only the name is taken from the boss definition; life and defense come from the state
        // fields, which the boss selection and the edits filled in.
        val selectedBossDef = AVAILABLE_BOSSES[currentState.desafio_selectedBossIndex]
        val configuredBossLife = currentState.desafio_vidaJefeParsed
        // With more than one player the boss starts above its maximum. The factor is 1.5,
        // truncated toward zero: 120 gives 180 and 125 gives 187. initialLife stays at the configured
        // value.
        val finalStartingLife = if (playerSetupDataForEngine.size > 1) {
          (configuredBossLife * 1.5).toInt()
        } else {
          configuredBossLife
        }

        // Defense points go both into the Boss and, as a separate argument, to setupDesafioGame.
        val bossParaPartida = Boss(
          name = selectedBossDef.name,
          initialLife = configuredBossLife,
          currentLife = finalStartingLife,
          defensePoints = currentState.desafio_defensaJefeParsed,
          luckNumbers = luckNumbers
        )

        gameEngine.setupDesafioGame(
          playerSetupDataForEngine,
          currentState.vidaInicialGlobalParsed,
          currentState.desafio_pactosPorJugadorParsed,
          bossParaPartida,
          currentState.desafio_defensaJefeParsed,
          currentState.limiteDeVidaActivo
        )
      }
    }
    // Navigation comes last, so the engine is already set up when the game screen opens.
    onNavigateToPartidaEnJuego(encodedConfigJson)
  }

}
