/*
 * Runs MainActivity under Robolectric with a Compose test rule and checks the opening screen and
 * the first step of navigation. The first test gathers every Text and ContentDescription string in
 * the unmerged semantics tree. It then requires each mode's displayName and "Siguiente" among
 * those strings. The second test selects a mode and Siguiente by content description and expects
 * the configuration screen for that mode.
 */
package com.example.jddapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.example.gamelogic.model.GameModeInfo
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The app starts at mode selection; this test also prints what that first screen shows. */
    @Test
    fun startsAtModeSelection() {
        // generateSequence yields one list per tree level: it starts with the root alone and maps
        // each level to all children of its nodes. ifEmpty returns null past the deepest level,
        // which ends the sequence. Text entries are AnnotatedString values, so .text turns them
        // into plain strings for comparison.
        val shown = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { node ->
                    (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
                }.toList()
        }
        println("Primera pantalla: " + shown.joinToString(" | "))
        // Passing displayName as the assertion message makes a failure name the missing mode.
        GameModeInfo.allModes.forEach { assertTrue(it.displayName, it.displayName in shown) }
        assertTrue("Siguiente" in shown)
    }

    @Test
    fun pickingAModeAndSiguienteOpensItsConfiguration() {
        rule.onNodeWithContentDescription("Conquista").performClick()
        rule.onNodeWithContentDescription("Siguiente").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Iniciar partida").assertExists()
        // substring = true lets the mode name match inside a longer title such as "Configuración:
        // Conquista".
        assertTrue(rule.onAllNodesWithText("Conquista", substring = true).fetchSemanticsNodes().isNotEmpty())
    }
}
