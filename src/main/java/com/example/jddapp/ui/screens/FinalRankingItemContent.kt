/*
 * Draws one row of the final ranking as an object shaped like a lazy-list item lambda, taking the
 * item scope and the row index. The player comes from `items` at that index, and the row shows a
 * 1-based position, the name and either a defeat label or the score. `rankedPlayers` is read only
 * to decide whether a divider follows the row, so the divider is placed by that list's size, not
 * by `items`.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.gamelogic.model.Player
import com.example.jddapp.ui.theme.cinzel

internal class FinalRankingItemContent(
    private val items: List<Player>,
    private val rankedPlayers: List<Player>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within `items`, or this lookup throws.
        val player = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Position is 1-based, so index 0 shows "1.", and the fixed 40dp width lines up names
            // across rows.
            Text(
                text = "${index + 1}.",
                modifier = Modifier.width(40.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = cinzel,
                style = MaterialTheme.typography.titleMedium
            )
            // The weight gives the name all leftover width, pushing the result text to the row's
            // end.
            Text(
                text = player.name,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = cinzel,
                style = MaterialTheme.typography.titleMedium
            )
            // Defeat takes precedence over any score, and a null `finalScore` is shown as "0 Pts".
            if (player.isDefeated)
                Text(
                    text = "Derrota",
                    color = MaterialTheme.colorScheme.error,
                    fontFamily = cinzel,
                    style = MaterialTheme.typography.titleMedium
                )
            else
                Text(
                    text = "${player.finalScore ?: 0} Pts",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    fontFamily = cinzel,
                    style = MaterialTheme.typography.titleMedium
                )
        }
        // With three ranked players, `lastIndex` is 2, so dividers follow rows 0 and 1 only.
        if (index < rankedPlayers.lastIndex) {
            Divider(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
            )
        }
    }
}
