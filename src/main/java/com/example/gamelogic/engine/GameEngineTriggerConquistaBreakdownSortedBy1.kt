/*
 * Orders elements cast to Player by defeat status, undefeated ones first, since false sorts before
 * true.
 */
package com.example.gamelogic.engine

import com.example.gamelogic.model.Player

class GameEngineTriggerConquistaBreakdownSortedBy1<T> : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return compareValues((a as Player).isDefeated, (b as Player).isDefeated)
    }
}
