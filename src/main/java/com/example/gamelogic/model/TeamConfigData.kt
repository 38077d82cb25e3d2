/*
 * Settings for one team: name, color, initial life and player info entries.
 */
package com.example.gamelogic.model

data class TeamConfigData(
    val name: String,
    val color: ConsoleColor,
    val initialLife: Int,
    val playerInfos: List<PlayerInfoData>
)
