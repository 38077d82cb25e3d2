/*
 * Orders elements cast to Team by defeat status, undefeated ones first, since false sorts before
 * true.
 */
package com.example.gamelogic.engine

import com.example.gamelogic.model.Team

class GameEngineConfirmEntityDefeatSortBy2<T> : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return compareValues((a as Team).isDefeated, (b as Team).isDefeated)
    }
}
