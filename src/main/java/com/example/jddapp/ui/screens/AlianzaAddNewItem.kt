/*
 * Draws a full-width outlined button labelled "Nueva alianza" inside a lazy list item, with 16 dp
 * of vertical space before it. Tapping the button runs the caller's callback.
 */
package com.example.jddapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.AlianzaAddNewItem(onAddNewAlianza: (() -> Unit)) {
    Spacer(modifier = Modifier.height(16.dp))
    // The border takes the theme's onSurface colour at half opacity, so it looks lighter than the
    // label but still follows the theme.
    OutlinedButton(onClick = onAddNewAlianza, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.onSurface), border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)), content = { Text("Nueva alianza") })
}
