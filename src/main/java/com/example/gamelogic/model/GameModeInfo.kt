package com.example.gamelogic.model

/**
 * Defines the characteristic rules for each game mode.
 * This acts like an enum but allows each mode to have its own set of properties.
 * The companion object provides a helper to access all available modes.
 */
sealed class GameModeInfo(
    val displayName: String,
    val minPlayers: Int,
    val maxPlayers: Int,
    val hasTeams: Boolean,
    val hasAlliances: Boolean,
    val initialPactsPerPlayer: Int
) {
    object Batalla : GameModeInfo(
        displayName = "Batalla",
        minPlayers = 3,
        maxPlayers = 10,
        hasTeams = false,
        hasAlliances = false,
        initialPactsPerPlayer = 1
    )

    object Equipos : GameModeInfo(
        displayName = "Equipos",
        minPlayers = 4,
        maxPlayers = 10,
        hasTeams = true,
        hasAlliances = false,
        initialPactsPerPlayer = 2
    )

    object Conquista : GameModeInfo(
        displayName = "Conquista",
        minPlayers = 2,
        maxPlayers = 10,
        hasTeams = false,
        hasAlliances = true,
        initialPactsPerPlayer = 3
    ) {
        /**
         * Only Conquista declares this list, so a GameModeInfo reference needs a type check to
         * read it.
         */
        val defaultInitialAllianceColors: List<ConsoleColor> = listOf(ConsoleColor.ROJO, ConsoleColor.AZUL)
    }

    /**
     * Minimum equals maximum, so exactly two players.
     */
    object Duelo : GameModeInfo(
        displayName = "Duelo",
        minPlayers = 2,
        maxPlayers = 2,
        hasTeams = false,
        hasAlliances = false,
        initialPactsPerPlayer = 2
    )

    /**
     * The only mode whose minimum is one player.
     */
    object Desafio : GameModeInfo(
        displayName = "Desafío",
        minPlayers = 1,
        maxPlayers = 2,
        hasTeams = true,
        hasAlliances = false,
        initialPactsPerPlayer = 1
    )

    /**
     * A mode left out of allModes cannot be found by fromDisplayName.
     */
    companion object {
        // List of all available game modes for easy iteration
        val allModes: List<GameModeInfo> = listOf(Batalla, Equipos, Conquista, Duelo, Desafio)

        /**
         * Retrieves a GameModeInfo object by its display name (case-insensitive).
         * @param name The display name of the game mode (e.g., "Batalla").
         * @return The corresponding GameModeInfo object, or null if not found.
         */
        fun fromDisplayName(name: String): GameModeInfo? {
            // Scans allModes in order and returns the first match or null. Case is ignored but
            // accents are not: "desafio" does not find Desafío.
            return allModes.find { it.displayName.equals(name, ignoreCase = true) }
        }
    }
}
