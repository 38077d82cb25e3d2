/*
 * Tags each color-picker session; onColorSelectedFromPicker branches on it and handles four of the
 * eight values.
 */
package com.example.jddapp.ui.viewmodels

enum class ColorPickerPurpose {
    SELECT_PLAYER_ALLIANCE,
    ADD_NEW_ALLIANCE_TO_GAME,
    SELECT_PLAYER_COLOR,
    SELECT_TEAM_COLOR,
    CHANGE_PLAYER_ALLIANCE_IN_GAME,
    ADD_NEW_ALLIANCE_TO_GAME_IN_GAME,
    ADD_NEW_ALLIANCE_TO_GAME_CONFIG,
    SELECT_PLAYER_COLOR_IN_GAME
}
