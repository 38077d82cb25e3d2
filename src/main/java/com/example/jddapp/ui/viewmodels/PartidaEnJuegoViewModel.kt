package com.example.jddapp.ui.viewmodels

import android.net.Uri
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.gamelogic.engine.GameEngine
import com.example.gamelogic.model.ConquistaStage
import com.example.gamelogic.model.ConsoleColor
import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import com.example.gamelogic.model.PactType
import com.example.gamelogic.model.Team
import com.example.jddapp.AppRoutes
import com.example.jddapp.R
import com.example.jddapp.ui.theme.OfficialColorPalette
import java.util.Locale
import kotlin.math.absoluteValue
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * ViewModel para la pantalla de la partida en juego.
 * Gestiona las interacciones del usuario durante la partida.
 *
 * @param savedStateHandle Handle para recuperar los argumentos de navegación,
 * en este caso, la configuración de la partida
 * @property gameEngine Motor de juego con toda la lógica
 */
class PartidaEnJuegoViewModel(
    savedStateHandle: SavedStateHandle,
    val gameEngine: GameEngine
) : ViewModel() {

    /* Estado interno de la UI */
    internal val _uiState = MutableStateFlow(PartidaUiState())
    val uiState: StateFlow<PartidaUiState> = _uiState.asStateFlow()

    internal val TAG = "PartidaVM_Pactos" // TAG para logs

    // Almacenar la configuración completa para poder repetir la partida
    private var savedConfigJson: String? = savedStateHandle.get("configJson")
    private val DELAY_MS = 3000L

    // Jobs separados para cada tipo de modificación numérica
    private var vidaJugadorApplyJob: Job? = null
    private var defensaJugadorApplyJob: Job? = null
    private var vidaEquipoApplyJob: Job? = null
    private var defensaEquipoApplyJob: Job? = null

    private var vidaBossApplyJob: Job? = null
    private var defensaBossApplyJob: Job? = null

    // JOB para editar texto
    private var textEditApplyJob: Job? = null

    // Acumuladores de cambios pendientes
    private var pendingVidaJugadorChange: Int = 0
    private var pendingDefensaJugadorChange: Int = 0
    private var pendingVidaEquipoChange: Int = 0
    private var pendingDefensaEquipoChange: Int = 0
    private var pendingVidaBossChange: Int = 0
    private var pendingDefensaBossChange: Int = 0

    // Jugadores a los que se les omitió el ingreso de puntajes en muerte súbita.
    private val skippedScorePlayerIds = mutableSetOf<String>()

    /**
     * Recupera la configuración de la partida y empieza a observar el estado del motor de juego.
     */
    init {
        // Navigation decodes the argument exactly once, so savedConfigJson is already plain JSON,
        // which repeatGame re-encodes. Decoding again would turn any '+' into a space and
        // reinterpret '%' sequences in the JSON text.
        Log.d(TAG, "SavedConfigJson: $savedConfigJson") // Log para confirmar

        // Observar los cambios del estado del juego
        viewModelScope.launch {
            // This first value is handled here. The collector below drops one emission when this
            // value was non-null, because a StateFlow replays its current value to every new
            // collector and the selection logic would otherwise run twice on the same state.
            val initialEngineState = gameEngine.currentGameState.value // Captura el estado inicial del motor.
            Log.d(TAG, "INIT: Estado inicial del GameEngine: ${initialEngineState?.gameMode?.displayName}, Jugadores: ${initialEngineState?.players?.size}, Equipos: ${initialEngineState?.teams?.size}") // Log de estado inicial.

            // Lógica de selección inicial
            var initialSelectedPlayerId: String? = null
            var initialSelectedTeamId: String? = null
            val initialIsBossSelected = false

            if (initialEngineState != null) {
                when (val modoActual = initialEngineState.gameMode) {
                    is GameModeInfo.Equipos -> { // Selecciona el primer equipo.
                        if (initialEngineState.teams.isNotEmpty()) {
                            initialSelectedTeamId = initialEngineState.teams.first().id
                            Log.d(TAG, "INIT: Modo Equipos, seleccionando primer equipo: $initialSelectedTeamId")
                        }
                    }
                    is GameModeInfo.Desafio -> { // Selecciona el primer jugador o equipo según el número de jugadores.
                        // With exactly two players, Desafio selects the first team and leaves the
                        // player unset. Any other non-empty player count selects the first player
                        // instead.
                        if (initialEngineState.players.size == 2 && initialEngineState.teams.isNotEmpty()) {
                            initialSelectedTeamId = initialEngineState.teams.first().id
                            // Si es desafío con 2 jugadores, el "equipo" es el grupo de jugadores.
                            initialSelectedPlayerId = null // Deja nulo para que se use la lógica de "ambos"
                            Log.d(TAG, "INIT: Modo Desafío 2P, seleccionando equipo de jugadores: $initialSelectedTeamId")
                        } else if (initialEngineState.players.isNotEmpty()) {
                            initialSelectedPlayerId = initialEngineState.players.first().id
                            Log.d(TAG, "INIT: Modo Desafío 1P, seleccionando jugador: $initialSelectedPlayerId")
                        }
                    }
                    else -> { // Para otros modos, selecciona el primer jugador.
                        if (initialEngineState.players.isNotEmpty()) {
                            initialSelectedPlayerId = initialEngineState.players.first().id
                            Log.d(TAG, "INIT: Modo ${initialEngineState.gameMode.displayName}, seleccionando primer jugador: $initialSelectedPlayerId")
                        }
                    }
                }
            }

            _uiState.update {
                it.copy(
                    gameState = initialEngineState,
                    isLoading = initialEngineState == null,
                    selectedPlayerId = initialSelectedPlayerId,
                    selectedTeamId = initialSelectedTeamId,
                    isBossSelectedForMenu = initialIsBossSelected
                )
            }
            Log.d(TAG, "INIT: UiState actualizado. isLoading: ${_uiState.value.isLoading}, selP: $initialSelectedPlayerId, selT: $initialSelectedTeamId, selB: $initialIsBossSelected")


            // Observar los cambios posteriores del estado del juego
            gameEngine.currentGameState
                .drop(if (initialEngineState != null) 1 else 0)
                .catch { exception ->
                    Log.e(TAG, "Error al observar gameState: ${exception.message}", exception)
                    // Reached when the upstream flow throws. Collection ends after this, so
                    // isLoading is cleared here to keep the screen from staying in the loading
                    // state.
                    ErrorStateHandler(this@PartidaEnJuegoViewModel).handle(exception)
                }
                .collect { newGameState ->
                    Log.d(TAG, "Collecting gameState. Estado nuevo: ${newGameState?.gameMode?.displayName}, isLoading: ${newGameState == null}")
                    // True only in Duelo when at least one player is defeated, at least one player
                    // still has life, and no defeated player has life above 0. For example, with
                    // lives 0 (defeated) and 12 the check fires, but not if the defeated player
                    // still shows 5.
                    val shouldTriggerAutoAliveCheck = newGameState != null &&
                            newGameState.gameMode is GameModeInfo.Duelo &&
                            newGameState.players.any { it.isDefeated } &&
                            newGameState.players.any { it.currentLife > 0 } &&
                            newGameState.players.none{ it.isDefeated && it.currentLife > 0}

                    // Detecta derrotas, Momento de Ruptura y fin de partida, y mantiene la selección.
                    GameStateCollector(this@PartidaEnJuegoViewModel).emit(newGameState)
                    // The check runs only while the engine state has no lastAliveDuelistName, so
                    // later emissions of the same finished duel don't call verificarGanadorVivo
                    // again.
                    if (shouldTriggerAutoAliveCheck && _uiState.value.gameState?.lastAliveDuelistName == null) {
                        gameEngine.verificarGanadorVivo()
                    }
                }
        }
    }

    /* Función para repetir la partida con el mismo ConfiguracionPartidaData */
    fun repeatGame() {
        if (savedConfigJson != null) {
            try {
                // Paso 1: Leer el modo de juego desde el JSON guardado.
                val configData = Json.decodeFromString(ConfiguracionPartidaData.serializer(), savedConfigJson!!)
                // Decoding the saved JSON here also validates it. Any parse or encoding exception
                // is logged and no navigation request is issued.
                val modoDisplayName = configData.modoDeJuegoDisplayName

                // Paso 2: Volver a codificar el string JSON para que sea seguro usarlo en una URL,
                // con Uri.encode, la pareja del Uri.decode con que la navegación lo decodifica.
                val encodedJsonParaNavegacion = Uri.encode(savedConfigJson!!)

                // Paso 3: Construir la ruta para repetir la partida.
                val concreteRoute = AppRoutes.repetirPartidaRoute(modoDisplayName, encodedJsonParaNavegacion)

                Log.d("RepeatGame", "Generated route: $concreteRoute")

                // The request carries the re-encoded JSON so the configuration screen receives it
                // in the same encoded form this screen was given.
                _uiState.update { currentState ->
                    currentState.copy(navigationRequest = NavigationRequest.ToConfig(modoDisplayName, encodedJsonParaNavegacion))
                }
            } catch (e: Exception) {
                // Manejar posible error si el string JSON no es válido
                Log.e("RepeatGame", "Error al decodificar o crear la ruta: ${e.message}")
            }
        } else {
            Log.e("RepeatGame", "savedConfigJson es nulo, no se puede repetir la partida.")
        }
    }

    /** Muestra el diálogo con el ranking. */
    fun showRankingDialog() {
        _uiState.update { it.copy(showRankingDialog = true) }
    }

    /** Devuelve el recurso de drawable correcto para el avatar del jefe. */
    fun getBossAvatarResource(bossName: String): Int {
        // Matching is case-insensitive under Locale.ROOT. Any other name falls back to the
        // heracles avatar.
        return when (bossName.lowercase(Locale.ROOT)) {
            "heracles" -> R.drawable.avatar_heracles
            "urano" -> R.drawable.avatar_urano
            else -> R.drawable.avatar_heracles
        }
    }

    /** Cierra el diálogo del ranking. */
    fun dismissRankingDialog() {_uiState.update { it.copy(showRankingDialog = false) }}

    /** Inicia la edición por texto de una estadística específica. */
    fun requestStatTextEdit(stat: StatIdentifier, currentValue: Int) {
        Log.d("EditMode", "Entrando en modo edición: $stat")
        // Flushing first leaves every accumulator at zero, so the difference computed in
        // applyStatTextChange from the engine value isn't combined with an older unapplied change.
        applyAllPendingChanges() // Aplicar cualquier cambio pendiente antes de iniciar otra edición.

        _uiState.update {
            it.copy(
                statInEditTextMode = stat,
                statInputText = currentValue.toString()
            )
        }
    }

    /** Valida la entrada de texto para asegurar que sea numérica y tenga un máximo de 4 caracteres. */
    fun onStatInputChange(newValue: String) {
        // The whole new value is rejected if it has more than 4 characters or any non-digit, so
        // the field holds only 0 to 9999 and can never be negative. An empty string is accepted.
        if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
            _uiState.update { it.copy(statInputText = newValue) }
        }
    }

    /** Aplica el valor de texto de la edición, calculando la diferencia y llamando al modificador correspondiente. */
    fun applyStatTextChange() {
        val stat = _uiState.value.statInEditTextMode ?: return
        // An empty or unparsable input closes the editor without changing anything.
        val inputValue = _uiState.value.statInputText.toIntOrNull() ?: run {
            // Si el texto no es un número válido, no hacemos nada y simplemente cerramos.
            dismissStatTextEdit()
            return
        }

        // En lugar de modificar el valor directamente, calculamos la diferencia
        // y llamamos al método "con retraso" correspondiente.
        when (stat) {
            // The typed value becomes a difference routed through the delayed modifiers, so it
            // shares their batching and limits. For example, life 20 typed as 35 queues +15, which
            // is still capped by the healing bound while the life limit is on.
            StatIdentifier.VIDA_JUGADOR -> {
                val player = _uiState.value.selectedPlayer ?: return
                val diff = inputValue - player.currentLife
                modificarVidaDelJugadorSeleccionadoConRetraso(diff)
            }
            StatIdentifier.DEFENSA_JUGADOR -> {
                val player = _uiState.value.selectedPlayer ?: return
                val diff = inputValue - player.defensePoints
                modificarDefensaDelJugadorSeleccionadoConRetraso(diff)
            }
            StatIdentifier.VIDA_EQUIPO -> {
                val team = _uiState.value.selectedTeam ?: return
                val diff = inputValue - team.currentLife
                modificarVidaDelEquipoSeleccionadoConRetraso(diff)
            }
            StatIdentifier.DEFENSA_EQUIPO -> {
                val team = _uiState.value.selectedTeam ?: return
                val diff = inputValue - team.defensePoints
                modificarDefensaDelEquipoSeleccionadoConRetraso(diff)
            }
            StatIdentifier.VIDA_BOSS -> {
                val boss = _uiState.value.gameState?.activeBoss ?: return
                val diff = inputValue - boss.currentLife
                modificarVidaDelBossConRetraso(diff)
            }
            StatIdentifier.DEFENSA_BOSS -> {
                val boss = _uiState.value.gameState?.activeBoss ?: return
                val diff = inputValue - boss.defensePoints
                // A zero difference here starts no boss-defence timer. For the other stats a zero
                // difference still starts a timer, but the apply step skips it because the amount
                // is 0.
                if (diff != 0) { // Aseguramos que no se pida un cambio de 0
                    modificarDefensaDelBossConRetraso(diff)
                }
            }
        }
        // The editor closes on every path that reaches here. An early return from a missing
        // player, team or boss leaves it open.
        dismissStatTextEdit()
    }

    /** Cierra el modo de edición de texto y limpia el estado. */
    fun dismissStatTextEdit() {
        Log.d("EditMode", "Saliendo de modo edición")
        _uiState.update {
            it.copy(
                statInEditTextMode = null,
                statInputText = ""
            )
        }}

    /** Aplica todos los cambios pendientes y cancela los Jobs que los procesan. */
    private fun applyAllPendingChanges() {
        // Each accumulator is applied to whatever is selected at the moment of applying. Flushing
        // before any selection change or edit keeps a pending change from landing on the newly
        // selected entity.
        if (pendingVidaJugadorChange != 0) applyPendingVidaJugadorChange()
        if (pendingDefensaJugadorChange != 0) applyPendingDefensaJugadorChange()
        if (pendingVidaEquipoChange != 0) applyPendingVidaEquipoChange()
        if (pendingDefensaEquipoChange != 0) applyPendingDefensaEquipoChange()
        if (pendingVidaBossChange != 0) applyPendingVidaBossChange()
        if (pendingDefensaBossChange != 0) applyPendingDefensaBossChange()
    }

    // --- Lógica de Selección de Jugador/Equipo/Jefe en el MENÚ ---
    /**
     * Selecciona un jugador específico para el panel de control del menú.
     * Esto deselecciona cualquier equipo o jefe que estuviera activo.
     */
    fun selectPlayer(playerId: String) {
        // Pending batches must be flushed while the previous selection is still set.
        applyAllPendingChanges()
        _uiState.update {
            it.copy(
                selectedPlayerId = playerId,
                selectedTeamId = null,
                isBossSelectedForMenu = false
            )
        }
    }

    /** Selecciona un equipo para el panel de control. */
    fun selectTeam(teamId: String) {
        applyAllPendingChanges()
        _uiState.update { it.copy(selectedTeamId = teamId, selectedPlayerId = null, isBossSelectedForMenu = false) }
    }

    /**
     * Selecciona al jefe como la entidad activa en el panel de control del menú.
     * Esto deselecciona cualquier jugador o equipo.
     */
    fun selectBoss() {
        // Flushing happens even when there is no active boss and the selection below is left
        // unchanged.
        applyAllPendingChanges() // Aplicar cualquier cambio pendiente antes de cambiar la selección

        val bossName = _uiState.value.gameState?.activeBoss?.name ?: return

        // Resets only the displayed player and team pending values. Their accumulators were
        // already zeroed by the flush above.
        _uiState.update {
            it.copy(
                isBossSelectedForMenu = true,
                selectedPlayerId = null,
                selectedTeamId = null,
                vidaJugadorChangeAccumulator = 0,
                showVidaJugadorChangeIndicator = false,
                defensaJugadorChangeAccumulator = 0,
                showDefensaJugadorChangeIndicator = false,
                vidaEquipoChangeAccumulator = 0,
                showVidaEquipoChangeIndicator = false,
                defensaEquipoChangeAccumulator = 0,
                showDefensaEquipoChangeIndicator = false,
            )
        }
        Log.d(TAG, "selectBossForMenu: $bossName")
    }


    // Función para mapear de ConsoleColor (modelo) a Color (UI)
    fun mapConsoleColorToUiColor(consoleColor: ConsoleColor?): Color {
        // First palette entry with a matching console colour wins. Unmatched values, including
        // null when no entry has a null console colour, map to DarkGray.
        return OfficialColorPalette.firstOrNull { it.consoleColor == consoleColor }?.uiColor
            ?: Color.DarkGray
    }

    // Función para mapear de Color (UI) a ConsoleColor (modelo)
    fun mapUiColorToConsoleColor(uiColor: Color?): ConsoleColor {
        // Colours not in the palette map to BLANCO, so a UI colour outside the palette doesn't
        // keep its identity through this mapping.
        return OfficialColorPalette.firstOrNull { it.uiColor == uiColor }?.consoleColor
            ?: ConsoleColor.BLANCO
    }

    // --- Lógica de Acciones (Disparadas por Botones) ---
    fun requestDefeatConfirmation(entityId: String, entityName: String, isTeam: Boolean) {
        // Solo establecer si no hay ya uno pendiente para evitar re-confirmaciones accidentales por doble click rápido
        if (_uiState.value.entityPendingDefeat == null) {
            // A second request is ignored while one is still awaiting confirmation, so a fast
            // double tap keeps the first target.
            _uiState.update {
                it.copy(
                    entityPendingDefeat = DefeatConfirmationState(
                        entityId = entityId,
                        entityName = entityName,
                        isTeam = isTeam
                    )
                )
            }
        }
    }

    fun dismissDefeatConfirmation() {
        _uiState.update { it.copy(entityPendingDefeat = null) }
    }

    fun confirmDefeat() {
        // Does nothing when no defeat is awaiting confirmation.
        val defeatedEntity = _uiState.value.entityPendingDefeat ?: return
        // The Tesoro Menor condition is computed from this snapshot, taken before the engine
        // records the defeat. It needs at least one other non-defeated player sharing the defeated
        // player's teamId.
        val currentGameState = _uiState.value.gameState

        // Comprobación para saber si se debe mostrar el diálogo del Tesoro Menor
        // después de confirmar la eliminación de un jugador en el modo Conquista.
        val shouldShowTesoroMenor = !defeatedEntity.isTeam // Solo aplica a jugadores
                && currentGameState != null
                && currentGameState.gameMode is GameModeInfo.Conquista
                && currentGameState.conquistaStage == ConquistaStage.ALIANZAS
                && !currentGameState.aniquilacionActiva
                && run {
            val player = currentGameState.players.find { it.id == defeatedEntity.entityId }
            player?.teamId != null && currentGameState.players.any { it.teamId == player.teamId && it.id != player.id && !it.isDefeated }
        }

        // Llamamos a la función del GameEngine para eliminar al jugador/equipo.
        gameEngine.confirmEntityDefeat(defeatedEntity.entityId, defeatedEntity.isTeam)

        // Si se cumplieron las condiciones, mostramos el diálogo del Tesoro Menor.
        if (shouldShowTesoroMenor) {
            _uiState.update {
                it.copy(
                    showTesoroMenorDialog = true,
                    entityThatTriggeredTesoro = defeatedEntity.entityId,
                    entityPendingDefeat = null // Limpiamos el estado después de la confirmación.
                )
            }
        } else {
            // Si no hay que mostrar el diálogo, simplemente cerramos la confirmación de derrota.
            dismissDefeatConfirmation()
        }
    }

    // Acciones del Mazo de Dominio
    fun requestMazoConfirmation() {
        _uiState.update { it.copy(showMazoConfirmationDialog = true) }
    }

    fun dismissMazoConfirmation() {
        _uiState.update { it.copy(showMazoConfirmationDialog = false) }
    }

    fun confirmActivateMazo() {
        // The dialog is hidden before the engine call starts.
        _uiState.update { it.copy(showMazoConfirmationDialog = false) }

        viewModelScope.launch {
            // Simplemente le decimos al motor que ejecute la acción del mazo.
            gameEngine.activateMazoEffect()
        }
    }

    // --- FUNCIONES "ConRetraso" (acumulan el cambio y lo aplican tras un retraso) ---

    fun modificarVidaDelJugadorSeleccionadoConRetraso(incremento: Int) {
        // Repeated taps within DELAY_MS are coalesced. Each call cancels the running timer, adds
        // to the accumulated change and restarts the 3-second wait. For example, +1, +1, −5 within
        // that window produce a single engine update of −3. Calls are ignored while no player is
        // selected.
        if (_uiState.value.selectedPlayer == null) return
        vidaJugadorApplyJob?.cancel()
        pendingVidaJugadorChange += incremento
        _uiState.update {
            it.copy(
                vidaJugadorChangeAccumulator = pendingVidaJugadorChange,
                showVidaJugadorChangeIndicator = true
            )
        }
        vidaJugadorApplyJob = viewModelScope.launch {
            delay(DELAY_MS)
            applyPendingVidaJugadorChange()
        }
    }

    fun modificarDefensaDelJugadorSeleccionadoConRetraso(incremento: Int) {
        if (_uiState.value.selectedPlayer == null) return
        defensaJugadorApplyJob?.cancel()
        pendingDefensaJugadorChange += incremento
        _uiState.update {
            it.copy(
                defensaJugadorChangeAccumulator = pendingDefensaJugadorChange,
                showDefensaJugadorChangeIndicator = true
            )
        }
        defensaJugadorApplyJob = viewModelScope.launch {
            delay(DELAY_MS)
            applyPendingDefensaJugadorChange()
        }
    }

    fun modificarVidaDelEquipoSeleccionadoConRetraso(incremento: Int) {
        if (_uiState.value.selectedTeam == null) return
        vidaEquipoApplyJob?.cancel()
        pendingVidaEquipoChange += incremento
        _uiState.update {
            it.copy(
                vidaEquipoChangeAccumulator = pendingVidaEquipoChange,
                showVidaEquipoChangeIndicator = true
            )
        }
        vidaEquipoApplyJob = viewModelScope.launch {
            delay(DELAY_MS)
            applyPendingVidaEquipoChange()
        }
    }

    fun modificarDefensaDelEquipoSeleccionadoConRetraso(incremento: Int) {
        if (_uiState.value.selectedTeam == null) return
        defensaEquipoApplyJob?.cancel()
        pendingDefensaEquipoChange += incremento
        _uiState.update {
            it.copy(
                defensaEquipoChangeAccumulator = pendingDefensaEquipoChange,
                showDefensaEquipoChangeIndicator = true
            )
        }
        defensaEquipoApplyJob = viewModelScope.launch {
            delay(DELAY_MS)
            applyPendingDefensaEquipoChange()
        }
    }

    fun modificarVidaDelBossConRetraso(incremento: Int) {
        // Ignored unless a boss exists and the boss is selected in the menu.
        if (_uiState.value.gameState?.activeBoss == null || !_uiState.value.isBossSelectedForMenu) return
        vidaBossApplyJob?.cancel()
        pendingVidaBossChange += incremento
        _uiState.update { it.copy(vidaBossChangeAccumulator = pendingVidaBossChange, showVidaBossChangeIndicator = true) }
        vidaBossApplyJob = viewModelScope.launch {
            delay(DELAY_MS)
            applyPendingVidaBossChange()
        }
    }

    fun modificarDefensaDelBossConRetraso(incremento: Int) {
        if (_uiState.value.gameState?.activeBoss == null) return // No requiere que el jefe esté seleccionado
        defensaBossApplyJob?.cancel()
        pendingDefensaBossChange += incremento
        _uiState.update { it.copy(defensaBossChangeAccumulator = pendingDefensaBossChange, showDefensaBossChangeIndicator = true) }
        defensaBossApplyJob = viewModelScope.launch {
            // Boss defence batches wait 2 seconds instead of DELAY_MS.
            delay(2000L)
            applyPendingDefensaBossChange()
        }
    }

    // Límite de vida según el modo de juego
    private fun calcularLimiteVida(vidaInicial: Int, modo: GameModeInfo, esJefe: Boolean = false): Int {
        return if(esJefe) (vidaInicial * 0.5).toInt()
        else if (modo is GameModeInfo.Duelo) (vidaInicial * 0.4).toInt() else (vidaInicial * 0.2).toInt()
    }

    // --- FUNCIONES "applyPending" (aplican en el motor los cambios acumulados) ---
    private fun applyPendingVidaJugadorChange() {
        // When called directly (from applyAllPendingChanges), this stops the timer so the same
        // batch isn't applied a second time. When called from inside that job, nothing suspends
        // after the cancel, so the rest of this function still runs.
        vidaJugadorApplyJob?.cancel()
        // The selection is read when the batch is applied, not when the taps happened. That is why
        // selection changes flush pending batches first. The engine call below takes the player's
        // name.
        val playerName = _uiState.value.selectedPlayer?.name
        val amount = pendingVidaJugadorChange

        // Reseteamos el estado de la UI
        pendingVidaJugadorChange = 0
        // The counter and the UI flags are zeroed before the engine is called, so a change added
        // after this point starts a new batch instead of being merged into this one.
        _uiState.update { it.copy(vidaJugadorChangeAccumulator = 0, showVidaJugadorChangeIndicator = false) }

        if (playerName != null && amount != 0) {
            val gameState = _uiState.value.gameState ?: return
            val playerInicial = gameState.players.find { it.name == playerName }?.initialLife ?: return
            // Upper bound for healing while the life limit is on. In Duelo it is initial life + 40
            // (e.g. 40 → 80); otherwise it is 120% of initial life, truncated (e.g. 40 → 48, 33 →
            // 39). There is no lower bound: damage passes through unclamped.
            val limiteNormal = if (gameState.gameMode is GameModeInfo.Duelo) playerInicial + 40 else (playerInicial * 1.2).toInt()

            val player = gameState.players.find { it.name == playerName } ?: return
            val nuevaVida = (player.currentLife + amount).coerceAtMost(if (gameState.limiteDeVidaActivo) limiteNormal else Int.MAX_VALUE)
            // The engine receives a magnitude plus a direction, not the new value. For example,
            // current life 45, limit 48 and pending +10 give nuevaVida 48, so 3 points are healed.
            // With pending −7, 7 points of damage are sent.
            val exceso = nuevaVida - player.currentLife

            if (exceso != 0) {
                // Llamada única al motor con el total agregado
                gameEngine.updateLife(playerName, exceso.absoluteValue, isDamage = exceso < 0)
            }
        }
    }

    private fun applyPendingDefensaJugadorChange() {
        defensaJugadorApplyJob?.cancel()
        val playerName = _uiState.value.selectedPlayer?.name
        val amount = pendingDefensaJugadorChange
        // Current defence is read at apply time, so it reflects engine updates that arrived during
        // the delay window.
        val currentDefense = _uiState.value.selectedPlayer?.defensePoints ?: 0

        // Reseteamos el estado de la UI
        pendingDefensaJugadorChange = 0
        _uiState.update { it.copy(defensaJugadorChangeAccumulator = 0, showDefensaJugadorChangeIndicator = false) }

        if (playerName != null && amount != 0) {
            // Defence is sent to the engine as an absolute value, floored at 0. For example,
            // defence 3 with pending −5 sends 0; defence 3 with pending +4 sends 7.
            val nuevaDefensa = (currentDefense + amount).coerceAtLeast(0)
            gameEngine.updateDefense(playerName, nuevaDefensa)
        }
    }

    private fun applyPendingVidaEquipoChange() {
        vidaEquipoApplyJob?.cancel()
        val teamName = _uiState.value.selectedTeam?.name
        val amount = pendingVidaEquipoChange

        // Reseteamos el estado de la UI
        pendingVidaEquipoChange = 0
        _uiState.update { it.copy(vidaEquipoChangeAccumulator = 0, showVidaEquipoChangeIndicator = false) }

        if (teamName != null && amount != 0) {
            val gameState = _uiState.value.gameState ?: return
            val team = gameState.teams.find { it.name == teamName } ?: return
            val teamInicial = team.initialLife
            // Team bound while the life limit is on: 140% of initial life in Duelo (e.g. 30 → 42),
            // 120% otherwise (30 → 36), truncated toward zero.
            val limiteNormal = if (gameState.gameMode is GameModeInfo.Duelo) (teamInicial * 1.4).toInt() else (teamInicial * 1.2).toInt()

            val nuevaVida = (team.currentLife + amount).coerceAtMost(if (gameState.limiteDeVidaActivo) limiteNormal else Int.MAX_VALUE)
            val exceso = nuevaVida - team.currentLife

            if (exceso != 0) {
                gameEngine.updateLife(teamName, exceso.absoluteValue, isDamage = exceso < 0)
            }
        }
    }

    private fun applyPendingDefensaEquipoChange() {
        defensaEquipoApplyJob?.cancel()
        val teamName = _uiState.value.selectedTeam?.name
        val amount = pendingDefensaEquipoChange
        val currentDefense = _uiState.value.selectedTeam?.defensePoints ?: 0

        // Reseteamos el estado de la UI
        pendingDefensaEquipoChange = 0
        _uiState.update { it.copy(defensaEquipoChangeAccumulator = 0, showDefensaEquipoChangeIndicator = false) }

        if (teamName != null && amount != 0) {
            val nuevaDefensa = (currentDefense + amount).coerceAtLeast(0)
            gameEngine.updateDefense(teamName, nuevaDefensa)
        }
    }

    /** Abre el diálogo para que el usuario elija un nuevo color para un jugador durante el juego. */
    fun requestInGamePlayerColorChangeDialog(playerId: String) {
        _uiState.update { currentState ->
            val gameState = currentState.gameState ?: return@update currentState

            // Only colours of other players who are still alive are excluded. The target's own
            // colour and those of defeated players stay selectable.
            val colorsInUseByOthersUi = gameState.players
                .filter { it.id != playerId && !it.isDefeated } // Solo jugadores vivos
                .map { mapConsoleColorToUiColor(it.color) }
                .toSet()

            val availableUiColorsForSelection = OfficialColorPalette
                .map { it.uiColor }
                .filterNot { it in colorsInUseByOthersUi }

            // Returning currentState from inside update leaves the state unchanged when there is
            // no game state.
            currentState.copy(
                activeColorPickerSession = ActiveColorPickerSession(
                    purpose = ColorPickerPurpose.SELECT_PLAYER_COLOR_IN_GAME,
                    title = "Cambiar Color",
                    availableColors = availableUiColorsForSelection,
                    targetPlayerId = playerId
                )
            )
        }
    }

    /** Se llama cuando se selecciona un color en el diálogo para cambio de color en partida. */
    fun onInGameColorSelected(selectedUiColor: Color) {
        val session = _uiState.value.activeColorPickerSession ?: return
        val playerToUpdateId = session.targetPlayerId ?: return

        if (session.purpose == ColorPickerPurpose.SELECT_PLAYER_COLOR_IN_GAME) {
            viewModelScope.launch {
                gameEngine.changePlayerColor(playerToUpdateId, mapUiColorToConsoleColor(selectedUiColor))
            }
        }

        // The picker is closed whatever the session purpose, even when no colour change was sent.
        dismissColorPicker()
    }

    private fun applyPendingVidaBossChange() {
        vidaBossApplyJob?.cancel()
        val bossName = _uiState.value.gameState?.activeBoss?.name
        val amount = pendingVidaBossChange

        // Reseteamos el estado de la UI
        pendingVidaBossChange = 0
        _uiState.update { it.copy(vidaBossChangeAccumulator = 0, showVidaBossChangeIndicator = false) }

        if (bossName != null && amount != 0) {
            val gameState = _uiState.value.gameState ?: return
            val boss = gameState.activeBoss ?: return
            val bossInicial = boss.initialLife
            // Boss bound while the life limit is on: 150% of initial life, truncated (e.g. 101 → 151).
            val limiteNormal = (bossInicial * 1.5).toInt()

            val nuevaVida = (boss.currentLife + amount).coerceAtMost(if (gameState.limiteDeVidaActivo) limiteNormal else Int.MAX_VALUE)
            val exceso = nuevaVida - boss.currentLife

            if (exceso != 0) {
                gameEngine.updateLife(bossName, exceso.absoluteValue, isDamage = exceso < 0)
            }
        }
    }

    private fun applyPendingDefensaBossChange() {
        defensaBossApplyJob?.cancel()
        val bossName = _uiState.value.gameState?.activeBoss?.name
        val amount = pendingDefensaBossChange
        val currentDefense = _uiState.value.gameState?.activeBoss?.defensePoints ?: 0

        // Reseteamos el estado de la UI
        pendingDefensaBossChange = 0
        _uiState.update { it.copy(defensaBossChangeAccumulator = 0, showDefensaBossChangeIndicator = false) }

        if (bossName != null && amount != 0) {
            val nuevaDefensa = (currentDefense + amount).coerceAtLeast(0)
            gameEngine.updateDefense(bossName, nuevaDefensa)
        }
    }

    /** Inicia el proceso para usar un pacto, mostrando el diálogo de selección de pacto. */
    fun requestPactSelection(playerId: String) {
        val player = _uiState.value.gameState?.players?.find { it.id == playerId } ?: return
        // The dialog opens only while the player has pacts left (maxPacts − usedPacts.size > 0).
        // Any earlier choice in the dialog is cleared.
        if ((player.maxPacts - player.usedPacts.size) > 0) {
            _uiState.update { it.copy(showPactSelectionDialogForPlayerId = playerId, pactTypeSelectedInDialog = null) }
        }
    }

    /** Actualiza el estado de la UI con el tipo de pacto que el usuario seleccionó en el diálogo. */
    fun temporarilySelectPactType(pactType: PactType) {
        _uiState.update { it.copy(pactTypeSelectedInDialog = pactType) }
    }

    /** Confirma el uso de pacto
     * Valida que se haya seleccionado un pacto válido antes de ejecutarlo.
     */
    fun confirmAndUsePact() {
        val playerId = _uiState.value.showPactSelectionDialogForPlayerId
        val player = _uiState.value.gameState?.players?.find { it.id == playerId }
        val selectedPactoType = _uiState.value.pactTypeSelectedInDialog

        if (player != null && selectedPactoType != null) {
            // Llama al GameEngine para que ejecute la lógica del pacto.
            viewModelScope.launch {
                gameEngine.usePact(player.name, selectedPactoType)
            }
        } else {
            // Log en caso de error para facilitar la depuración.
            Log.e(TAG, "Error al confirmar pacto: Jugador ($playerId) o PactoType ($selectedPactoType) es null.")
        }
        // The dialog closes even when the player or pact type is missing and nothing was sent.
        dismissPactSelection() // Cierra el diálogo después de la acción.
    }

    /** Cierra el diálogo de selección de pacto sin ejecutar ninguna acción. */
    fun dismissPactSelection() {
        _uiState.update { it.copy(showPactSelectionDialogForPlayerId = null, pactTypeSelectedInDialog = null) }
    }

    /** Inicia el proceso de confirmación para un pacto generico. */
    fun requestGenericPactConfirmation(playerId: String) {
        val player = _uiState.value.gameState?.players?.find { it.id == playerId } ?: return
        val remainingPacts = player.maxPacts - player.usedPacts.size
        if (remainingPacts > 0) {
            _uiState.update { it.copy(showGenericPactConfirmationForPlayerId = playerId) }
        }
    }

    /** Cierra el diálogo de confirmación de pacto genérico. */
    fun dismissGenericPactConfirmation() {
        _uiState.update { it.copy(showGenericPactConfirmationForPlayerId = null) }
    }

    /** Se ejecuta cuando el jugador confirma que desea usar un pacto genérico. */
    fun confirmAndUseGenericPact() {
        val playerId = _uiState.value.showGenericPactConfirmationForPlayerId ?: return
        val player = _uiState.value.gameState?.players?.find { it.id == playerId } ?: return

        // The generic confirmation always sends UNO_X_UNO to the engine.
        val pactoPlaceholder = PactType.UNO_X_UNO

        // Llama a la función del motor
        viewModelScope.launch {
            gameEngine.usePact(player.name, pactoPlaceholder)
        }
        dismissGenericPactConfirmation()
    }

    fun usarAyudaAlPerdedorSeleccionado() {
        val playerName = _uiState.value.selectedPlayer?.name ?: return
        viewModelScope.launch {
            // Usa la recompensa por defecto del motor.
            gameEngine.applyAyudaAlPerdedor(playerName)
        }
    }

    /** Inicia el flujo de "Ayuda al Perdedor", mostrando el diálogo de elección.
     * @param playerId El ID del jugador que solicita la ayuda.
     */
    fun requestAyudaChoice(playerId: String) {
        // Muestra el diálogo para que el jugador elija una de las opciones.
        _uiState.update { it.copy(showAyudaChoiceDialogForPlayerId = playerId) }
    }

    /** Cierra el diálogo de elección de la función "Ayuda al Perdedor". */
    fun dismissAyudaChoiceDialog() {
        _uiState.update { it.copy(showAyudaChoiceDialogForPlayerId = null) }
    }

    // Confirma la acción de la función "Ayuda al Perdedor".
    fun confirmAyudaChoice(choice: AyudaChoice) {
        val playerId = _uiState.value.showAyudaChoiceDialogForPlayerId ?: return
        val player = _uiState.value.gameState?.players?.find { it.id == playerId } ?: return

        when (choice) {
            AyudaChoice.VIDA -> {
                // Si el jugador elige vida, se envía el nombre del jugador a gameEngine
                // para que aplique la recompensa de vida correspondiente.
                Log.d(TAG, "Jugador '${player.name}' eligió recuperar 15 de vida.")
                viewModelScope.launch {
                    // Usa la recompensa por defecto del motor.
                    gameEngine.applyAyudaAlPerdedor(player.name)
                }
            }
            AyudaChoice.CARTAS -> {
                // El robo de cartas no se gestiona en la app; solo se registra en el log.
                Log.d(TAG, "Jugador '${player.name}' eligió robar 7 cartas (acción no implementada en la app).")
                viewModelScope.launch {
                    // Same engine call as the VIDA choice, with false as the second argument.
                    gameEngine.applyAyudaAlPerdedor(player.name, false)
                }
            }
        }
        dismissAyudaChoiceDialog() // Cierra el diálogo
    }

    // Cierra el diálogo de selección de color del juego
    fun dismissColorPicker() {
        _uiState.update { it.copy(activeColorPickerSession = null) }
    }

    /** Cierra el diálogo de "Tesoro Menor". */
    fun dismissTesoroMenorDialog() {
        _uiState.update { it.copy(showTesoroMenorDialog = false, entityThatTriggeredTesoro = null) }
    }

    /** Muestra el diálogo de selección para el "Tesoro Moderado". */
    fun requestTesoroModerado(playerId: String) {
        _uiState.update {
            it.copy(
                showTesoroModeradoDialog = true,
                playerIdForTesoroModerado = playerId
            )
        }
    }

    /** Cierra el diálogo de selección de "Tesoro Moderado". */
    fun dismissTesoroModeradoDialog() {
        _uiState.update { it.copy(showTesoroModeradoDialog = false, playerIdForTesoroModerado = null) }
    }

    /** Ejecuta la acción del "Tesoro Moderado" y actualiza el estado de la UI. */
    fun confirmTesoroModerado() {
        val playerId = _uiState.value.playerIdForTesoroModerado ?: return

        viewModelScope.launch { gameEngine.useTesoroModerado(playerId) }
        dismissTesoroModeradoDialog()
    }

    /** Abre el diálogo para que el jugador cambie de alianza durante el juego (modo Conquista). */
    fun requestInGamePlayerAllianceChangeDialog(playerId: String) {
        _uiState.update { currentState ->
            val gameState = currentState.gameState
            // Outside Conquista, or with no state, the update returns the state unchanged and no
            // picker opens.
            if (gameState?.gameMode !is GameModeInfo.Conquista || gameState == null) {
                Log.e(TAG, "requestInGamePlayerAllianceChangeDialog llamado fuera de Conquista.")
                return@update currentState // Salir si no es Conquista o gameState es null
            }

            val alianzasDisponiblesEnPartidaUi = gameState.availableAllianceColors
                .map { mapConsoleColorToUiColor(it) }

            currentState.copy(
                activeColorPickerSession = ActiveColorPickerSession(
                    purpose = ColorPickerPurpose.CHANGE_PLAYER_ALLIANCE_IN_GAME,
                    title = "Cambiar/Seleccionar Alianza",
                    availableColors = alianzasDisponiblesEnPartidaUi,
                    targetPlayerId = playerId
                )
            )
        }
    }

    /** Cierra el diálogo de desglose final. */
    fun dismissBreakdownDialog() {
        // Closing this dialog also starts the Conquista breakdown in the engine.
        _uiState.update { it.copy(showBreakdownDialog = false) }
        // Enviamos la acción de desglose al motor del juego
        gameEngine.triggerConquistaBreakdown()
    }

    /**
     * Confirma el cambio de alianza de un jugador, así sea el abandono de una alianza o el ingreso a una.
     * @param newAlianza La nueva alianza a la que se une el jugador.
     */
    fun changePlayerAlliance(playerId: String, newAlianza: Team) {
        viewModelScope.launch {
            gameEngine.changePlayerAlliance(playerId, newAlianza.id)
        }
        dismissAlianzaSelection()
    }

    /** Abre el diálogo para seleccionar una nueva alianza para el jugador. */
    fun requestAlianzaSelection(playerId: String) {
        _uiState.update { it.copy(showAlianzaSelectionDialogForPlayerId = playerId) }
    }

    /** Cierra el diálogo de selección de alianza. */
    fun dismissAlianzaSelection() {
        _uiState.update { it.copy(showAlianzaSelectionDialogForPlayerId = null) }
    }

    /** Abre el diálogo para crear una nueva alianza y asignarla al jugador actual.
     * @param initiatingPlayerId El ID del jugador que solicitó crear la alianza  */
    fun requestAddNewAlianza(initiatingPlayerId: String) {
        // Cerramos el diálogo de selección anterior y preparamos el de creación
        _uiState.update {
            it.copy(
                showAlianzaSelectionDialogForPlayerId = null,
                showAddNewAlianzaDialog = true,
                newAlianzaDialogState = AddNewAlianzaDialogState(initiatingPlayerId = initiatingPlayerId)
            )
        }
    }

    /** Cierra el diálogo de creación de nueva alianza. */
    fun dismissAddNewAlianza() { _uiState.update { it.copy(showAddNewAlianzaDialog = false, newAlianzaDialogState = AddNewAlianzaDialogState())  } }

    /** Actualiza el nombre de la nueva alianza en el estado de la UI. */
    fun onNewAlianzaNameChange(name: String) { _uiState.update { it.copy(newAlianzaDialogState = it.newAlianzaDialogState.copy(nombre = name)) } }

    /** Actualiza el color de la nueva alianza en el estado de la UI. */
    fun onNewAlianzaColorSelected(color: Color) { _uiState.update { it.copy(newAlianzaDialogState = it.newAlianzaDialogState.copy(color = color)) } }

    /** Llama al GameEngine para agregar la nueva alianza y asignar al jugador. */
    fun confirmAddNewAlianza() {
        val dialogState = _uiState.value.newAlianzaDialogState
        val playerId = dialogState.initiatingPlayerId

        // Creation needs an initiating player, a non-blank name and a colour other than
        // Unspecified. The dialog below closes either way, so rejected input is discarded.
        if (playerId != null && dialogState.nombre.isNotBlank() && dialogState.color != Color.Unspecified) {
            viewModelScope.launch {
                gameEngine.addNewAllianceAndAssignPlayer(dialogState.nombre, mapUiColorToConsoleColor(dialogState.color),playerId)
            }
        } else {
            Log.e(TAG, "No se puede crear la alianza. Falta información (playerId: $playerId, nombre: ${dialogState.nombre}, color: ${dialogState.color})")
        }
        dismissAddNewAlianza()
    }

    /** Cierra el diálogo de cambio/selección de alianza durante el juego. */
    fun dismissInGameAllianceDialog() {
        _uiState.update {
            it.copy(
                showAlianzaSelectionDialogForPlayerId = null
            )
        }
    }

    /** Inicia el proceso de ingreso de puntajes para el siguiente jugador no derrotado sin puntaje. */
    fun startPlayerScoreInput() {
        _uiState.update { it.copy(showMuerteSubitaEvaluationDialog = false, playerForScoreInput = null) }
        // Picks the first non-defeated player who still has no finalScore and wasn't skipped. When
        // none remain, the winner is calculated.
        val nextPlayer = _uiState.value.gameState?.players?.filter { !it.isDefeated && it.finalScore == null && it.id !in skippedScorePlayerIds }?.firstOrNull()
        if (nextPlayer != null) {
            _uiState.update {
                it.copy(
                    playerForScoreInput = nextPlayer,
                    scoreInputState = ScoreInputState()
                )
            }
        } else {
            // Si no quedan jugadores sin puntaje, pasamos a la siguiente fase.
            calculateFinalWinner()
        }
    }

    /** Actualiza el estado UI cada vez que el usuario cambia un valor en los TextFields de puntajes*/
    fun onScoreInputChange(hand: String, reserve: String, domain: String) {
        _uiState.update { it.copy(scoreInputState = ScoreInputState(hand, reserve, domain)) }
    }

    /** Permite al usuario saltar el ingreso de puntajes para un jugador específico*/
    fun skipPlayerScoreInput() {
        // Pasa al siguiente jugador sin darle puntaje al omitido, como cuando se envían los puntajes.
        _uiState.value.playerForScoreInput?.let { skippedScorePlayerIds += it.id }
        startPlayerScoreInput()
    }

    /** Confirma y guarda los puntajes finales para el jugador actual y pasa al siguiente. */
    fun submitPlayerScore() {
        val player = _uiState.value.playerForScoreInput ?: return
        val inputs = _uiState.value.scoreInputState

        // Final score = hand×2 + reserve×4 + domain×6 + life + defence/2 (integer division). Blank
        // or non-numeric fields count as 0. For example, 3, 1 and 2 cards with life 20 and defence
        // 5 give 6+4+12+20+2 = 44.
        val handScore = (inputs.handCards.toIntOrNull() ?: 0) * 2
        val reserveScore = (inputs.reserveCards.toIntOrNull() ?: 0) * 4
        val domainScore = (inputs.domainCards.toIntOrNull() ?: 0) * 6

        // Se suman la vida actual y la mitad de la defensa.
        val lifePointsScore = player.currentLife
        val defensePointsScore = player.defensePoints / 2

        val totalScore = handScore + reserveScore + domainScore + lifePointsScore + defensePointsScore

        // Guardamos el puntaje final en el jugador y continuamos.
        gameEngine.setPlayerFinalScore(player.id, totalScore)
        startPlayerScoreInput() // Pasa al siguiente jugador o al cálculo del ganador
    }

    /** Busca al jugador con el puntaje más alto y actualiza el estado para mostrar al ganador*/
    private fun calculateFinalWinner() {
        // Only players with a stored finalScore take part. If none do, the result is reported as a
        // tie.
        val players = _uiState.value.gameState?.players?.filter { it.finalScore != null } ?: emptyList()
        if (players.isEmpty()) {
            _uiState.update { it.copy(gameOverMessage = "Nadie obtuvo puntaje. ¡Es un empate!") }
            return
        }

        // Every remaining element has a non-null finalScore because of the filter above.
        val maxScore = players.maxOf { it.finalScore!! }
        val winners = players.filter { it.finalScore == maxScore }

        // Two or more players sharing the top score open the tie-breaker instead of naming a
        // winner.
        if (winners.size > 1) {
            // ¡Hay un empate! Mostrar el diálogo de empate.
            _uiState.update { it.copy(tiedPlayers = winners, showTieBreakerDialog = true) }
        } else {
            // No hay empate, hay un ganador claro.
            _uiState.update { it.copy(gameOverMessage = "¡Felicidades, ${winners.first().name}, ganaste la partida!") }
        }
    }

    /** Llamada desde el diálogo de desempate. El moderador elige al ganador.
     * @param winnerId ID del jugador que resulta ganador tras el ingreso
     */
    fun resolveTie(winnerId: String) {
        // An id that isn't among the tied players yields the generic end message.
        val winner = _uiState.value.tiedPlayers.find { it.id == winnerId }
        _uiState.update {
            it.copy(
                showTieBreakerDialog = false,
                tiedPlayers = emptyList(),
                gameOverMessage = if (winner != null) "¡Felicidades, ${winner.name}, ganaste la partida!" else "¡La partida ha terminado!"
            )
        }
    }
    /** Abandona el diálogo de empate sin elegir un ganador para mostrar de todas formas el ranking final. */
    fun dismissTieBreaker() {
        _uiState.update {
            it.copy(
                showTieBreakerDialog = false,
                tiedPlayers = emptyList(),
                gameOverMessage = "¡La partida ha terminado!"
            )
        }
        // Simplemente le notificamos a la UI que debe mostrarse.
        showFinalRanking()
    }

    /** Muestra el diálogo con el ranking final de jugadores. */
    fun showFinalRanking() {
        _uiState.update { it.copy(showFinalRankingDialog = true) }
    }

    /** Cierra el diálogo de ranking final. */
    fun dismissFinalRanking() {
        _uiState.update { it.copy(showFinalRankingDialog = false) }
    }

    // --- Acciones de Navegación y Diálogos ---
    /** Muestra el diálogo de confirmación para salir de la partida. */
    fun requestConfirmExit() {
        Log.d(TAG, "requestConfirmExit: Mostrando diálogo de confirmación.")
        // Flushing here sends queued changes to the engine before a later confirm calls endGame.
        applyAllPendingChanges()
        _uiState.update { it.copy(showConfirmExitDialog = true) }
    }
    // Cierra el diálogo de confirmación sin ejecutar la acción.
    fun dismissConfirmExit() {
        Log.d(TAG, "dismissConfirmExit: Diálogo de confirmación cerrado.")
        _uiState.update { it.copy(showConfirmExitDialog = false) }
    }

    /**
     * Confirma y ejecuta la terminación de la partida actual.
     * @param performActualNavigationBack Una función lambda que se encarga de la navegación real (ej. llamar a navController.popBackStack()).
     */
    fun confirmAndExitPartida(performActualNavigationBack: () -> Unit) {
        Log.d(TAG, "confirmAndExitPartida: Saliendo de la partida.")
        _uiState.update { it.copy(showConfirmExitDialog = false) }
        // endGame runs before navigation so the engine state is ended before the screen leaves.
        gameEngine.endGame()
        performActualNavigationBack.invoke()
    }

    // Construye el mensaje del ganador para ser mostrado en el diálogo de fin de juego.
    internal fun buildWinnerMessage(gameState: GameState): String {
        return when (val modo = gameState.gameMode) {
            is GameModeInfo.Equipos -> {
                val winningTeam = gameState.teams.firstOrNull { !it.isDefeated }
                if (winningTeam != null) "¡Felicidades, ${winningTeam.name}, ganaron la partida!" else "¡La partida ha terminado!"
            }
            is GameModeInfo.Desafio -> {
                // The elvis is evaluated before the comparison, so a missing boss counts the same
                // as a boss with 0 life: the players win. Names are listed only when one or two
                // players are still alive.
                val alivePlayers = gameState.players.filter { !it.isDefeated }
                // Lógica específica para modo Desafío
                if (gameState.activeBoss?.currentLife ?: 0 <= 0) {
                    when (alivePlayers.size) {
                        1 -> "¡Felicidades, ${alivePlayers.first().name}, derrotaste al Jefe Final!"
                        2 -> "¡Felicidades, ${alivePlayers[0].name} y ${alivePlayers[1].name}, derrotaron al Jefe Final!"
                        else -> "¡El Jefe Final ha sido derrotado!"
                    }
                } else {
                    // El jefe sigue con vida, por lo que gana él
                    "${gameState.activeBoss?.name} ha ganado la partida."
                }
            }
            else -> {
                val alivePlayer = gameState.players.firstOrNull { !it.isDefeated }
                if (alivePlayer != null) "¡Felicidades, ${alivePlayer.name}, ganaste la partida!" else "¡La partida ha terminado!"
            }
        }
    }

    // Confirma la salida, termina el juego y navega hacia atrás.
    fun confirmAndExitPartida() {
        Log.d(TAG, "confirmAndExitPartida: Solicitando navegación hacia atrás.")
        // 1. Cerramos el diálogo de confirmación.
        _uiState.update { it.copy(showConfirmExitDialog = false) }
        // 2. Terminamos el juego en el motor, limpiando el estado.
        gameEngine.endGame()
        // 3. "Emitimos" la orden de navegación hacia atrás hacia el Composable.
        _uiState.update { it.copy(navigationRequest = NavigationRequest.Back) }
    }
    // Cierra el diálogo de fin de juego, termina la partida en el motor
    // y solicita navegar hacia atrás.
    fun closeGameOverDialog() {
        // Clearing gameOverMessage and requesting Back in one update closes the dialog and triggers
        // navigation together.
        gameEngine.endGame()
        _uiState.update {
            it.copy(
                gameOverMessage = null,
                navigationRequest = NavigationRequest.Back
            )
        }
    }

    /**
     * La UI puede consumir un evento de navegación después de haberlo procesado.
     * Esto previene reacciones repetidas ante el mismo estado (ej. en recomposiciones).
     */
    fun consumeNavigationRequest() {
        // Resetting to None lets the UI act on each navigation request once, instead of again on
        // every recomposition that sees the same state.
        _uiState.update { it.copy(navigationRequest = NavigationRequest.None) }
    }

    /** Permite resetear una solicitud de navegación si la operación falla o se cancela. */
    fun resetNavigationRequest() {
        _uiState.update { it.copy(navigationRequest = NavigationRequest.None) }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelled batches are dropped, not applied. viewModelScope itself is also cancelled when
        // the ViewModel is cleared.
        vidaJugadorApplyJob?.cancel()
        defensaJugadorApplyJob?.cancel()
        vidaEquipoApplyJob?.cancel()
        defensaEquipoApplyJob?.cancel()
        vidaBossApplyJob?.cancel()
        Log.d(TAG, "ViewModel onCleared")
    }
}
