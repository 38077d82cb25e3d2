package com.example.jddapp.ui.viewmodels

import com.example.gamelogic.model.GameModeInfo
import com.example.gamelogic.model.GameState
import com.example.gamelogic.model.PactType
import com.example.gamelogic.model.Player
import com.example.gamelogic.model.Team

/**
 * Representa el estado de la interfaz de usuario para la pantalla de partida, consolidando todo lo necesario para renderizar la UI.
 * Esta clase es el contrato entre ViewModel y la capa Composable.
 */
data class PartidaUiState(
    // --- Estado Principal del Juego ---
    /** El estado lógico del juego (jugadores, equipos). Nulo mientras carga. */
    val gameState: GameState? = null,

    // --- Estado de Selección y Carga ---
    /** El ID del jugador actualmente seleccionado en la cuadrícula de la UI. */
    val selectedPlayerId: String? = null,
    /** El ID del equipo actualmente seleccionado. */
    val selectedTeamId: String? = null,
    /** Indica si el boss está seleccionado para acciones de menú. */
    val isBossSelectedForMenu: Boolean = false,
    /** Verdadero durante la carga inicial de los datos. */
    val isLoading: Boolean = true,
    /** Mensaje de error si falla la carga o las acciones. */
    val error: String? = null,

    // --- Diálogos y Menús ---
    /** Controla la visibilidad del diálogo de confirmación para ir al mazo. */
    val showMazoConfirmationDialog: Boolean = false,

    // --- Indicadores de cambio de estadísticas del jugador ---
    val vidaJugadorChangeAccumulator: Int = 0,
    val showVidaJugadorChangeIndicator: Boolean = false,
    val defensaJugadorChangeAccumulator: Int = 0,
    val showDefensaJugadorChangeIndicator: Boolean = false,
    val activeColorPickerSession: ActiveColorPickerSession? = null,

    // --- Indicadores de cambio de estadísticas del equipo ---
    val vidaEquipoChangeAccumulator: Int = 0,
    val showVidaEquipoChangeIndicator: Boolean = false,
    val defensaEquipoChangeAccumulator: Int = 0,
    val showDefensaEquipoChangeIndicator: Boolean = false,

    // --- Indicadores de cambio de estadísticas del boss ---
    val vidaBossChangeAccumulator: Int = 0,
    val showVidaBossChangeIndicator: Boolean = false,
    val defensaBossChangeAccumulator: Int = 0,
    val showDefensaBossChangeIndicator: Boolean = false,

    /** Maneja el estado de la sesión para la edición de alianzas en partida. */
    val activeInGameAlliancePickerSession: ActiveColorPickerSession? = null,
    /** Maneja el diálogo de confirmación para salir de la partida. */
    val showConfirmExitDialog: Boolean = false,
    /** Controla la visibilidad del diálogo para elegir un pacto. Almacena el ID del jugador que lo ha solicitado. */
    val showPactSelectionDialogForPlayerId: String? = null,
    /** Almacena el pacto que ha sido seleccionado y está pendiente de confirmación. */
    val pactToConfirm: PactType? = null,
    /** Controla la visibilidad del diálogo de confirmación de pacto. */
    val showPactConfirmationDialog: Boolean = false,
    /** Controla la visibilidad del diálogo de confirmación genérico para pactos. Almacena el ID del jugador que lo ha solicitado. */
    val showGenericPactConfirmationForPlayerId: String? = null,
    /** Almacena el tipo de pacto seleccionado pendiente de confirmación en el diálogo genérico. */
    val pactTypeSelectedInDialog: PactType? = null,
    /** Controla la visibilidad del diálogo de desglose. */
    val showBreakdownDialog: Boolean = false,
    
    // --- Estados para la selección de alianza ---
    val showAlianzaSelectionDialogForPlayerId: String? = null,
    val showAddNewAlianzaDialog: Boolean = false,
    val newAlianzaDialogState: AddNewAlianzaDialogState = AddNewAlianzaDialogState(),
    val showAyudaChoiceDialogForPlayerId: String? = null,
    val entityPendingDefeat: DefeatConfirmationState? = null,
    val gameOverMessage: String? = null,
    val statInEditTextMode: StatIdentifier? = null,
    val statInputText: String = "",
    val showTesoroMenorDialog: Boolean = false,
    val entityThatTriggeredTesoro: String? = null,
    val showTesoroModeradoDialog: Boolean = false,
    val playerIdForTesoroModerado: String? = null,
    val showRankingDialog: Boolean = false,
    
    // --- Muerte Súbita ---
    val showMuerteSubitaEvaluationDialog: Boolean = false,
    val playerForScoreInput: Player? = null,
    val scoreInputState: ScoreInputState = ScoreInputState(),
    val tiedPlayers: List<Player> = emptyList(),
    val showTieBreakerDialog: Boolean = false,
    val showFinalRankingDialog: Boolean = false,

    /** Define si la navegación debe ocurrir, modelando el efecto como estado. */
    val navigationRequest: NavigationRequest = NavigationRequest.None
) {
    // Derived from selectedPlayerId on every read, so it always reflects the current gameState
    // without a second copy to keep in sync. The result is null while loading, when nothing is
    // selected, or when the stored id no longer matches any player. A stale id therefore clears
    // the selection instead of failing. Each read is a linear search over the players.
    val selectedPlayer: Player?
        get() = gameState?.players?.find { it.id == selectedPlayerId }

    // Same rule as selectedPlayer, applied to teams. The result is null when gameState is absent,
    // when no team is selected, or when selectedTeamId matches no team in the current state.
    val selectedTeam: Team?
        get() = gameState?.teams?.find { it.id == selectedTeamId }

    // Shows the help-to-the-loser option only in Batalla mode, and only for the selected player
    // whose id equals firstPlayerBelowQuarterLifeLostId. A stored value with the "USED_" prefix
    // hides the option, so the help is offered once per game. If there is no selection or no game
    // state, the result is false.
    val isAyudaAlPerdedorVisibleForSelectedPlayer: Boolean
        get() = gameState?.gameMode is GameModeInfo.Batalla &&
                selectedPlayer != null &&
                gameState?.firstPlayerBelowQuarterLifeLostId == selectedPlayer?.id &&
                (gameState?.firstPlayerBelowQuarterLifeLostId == null || !gameState?.firstPlayerBelowQuarterLifeLostId!!.startsWith("USED_"))
}
