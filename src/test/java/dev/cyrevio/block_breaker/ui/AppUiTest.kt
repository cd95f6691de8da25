/*
 * Runs the whole app composable over a seeded TestGraph and checks what shows on screen. While
 * play goes on, that is the 100-cell grid, the two scores and the single settings control. When no
 * tray block fits, the end overlay appears, and Try Again removes it.
 */
package dev.cyrevio.block_breaker.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.waitUntilDoesNotExist
import androidx.compose.ui.test.waitUntilExactlyOneExists
import androidx.compose.ui.test.waitUntilNodeCount
import androidx.compose.ui.test.v2.runComposeUiTest
import dev.cyrevio.block_breaker.NoRoomFor3x3
import dev.cyrevio.block_breaker.Square3
import dev.cyrevio.block_breaker.Stick
import dev.cyrevio.block_breaker.TestGraph
import dev.cyrevio.block_breaker.fieldOf
import kotlin.test.Test

// The field's grid keys its cells by index: 100 of them, 0 to 99.
private val HundredCellGrid = SemanticsMatcher("a grid of 100 cells") {
    val indexForKey = it.config.getOrNull(SemanticsProperties.IndexForKey)
    // IndexForKey maps a grid key to its index, or to -1 when the key is absent. With keys equal
    // to indexes, key 99 maps to itself and key 100 is absent only when there are exactly 100
    // cells.
    indexForKey != null && indexForKey(99) == 99 && indexForKey(100) == -1
}

@OptIn(ExperimentalTestApi::class)
class AppUiTest {
    @Test
    fun `the game opens with its scores, the field and the gear`() = runComposeUiTest {
        val graph = TestGraph().seed(fieldOf(listOf(0)), "$Stick&$Stick&$Stick", score = 7)
        setContent { BlockBreakerApp(graph.component) }
        // Each wait allows up to 10 seconds for the seeded game to load and be composed.
        waitUntilExactlyOneExists(HundredCellGrid, 10_000)
        // The best score and the score, both 7 here.
        waitUntilNodeCount(hasText("7"), 2, 10_000)
        // The gear is the only control while the game goes on.
        waitUntilExactlyOneExists(hasClickAction(), 10_000)
    }

    @Test
    fun `the end shows when nothing fits and try again hides it`() = runComposeUiTest {
        // Every tray slot holds a 3x3 square and NoRoomFor3x3 has no free 3x3 area, so the game
        // starts already ended.
        val graph = TestGraph().seed(NoRoomFor3x3, "$Square3&$Square3&$Square3")
        setContent { BlockBreakerApp(graph.component) }
        waitUntilExactlyOneExists(hasText("The end"), 10_000)
        // Try Again sits on the overlay above the blurred field, so the click reaches its button.
        onNode(hasText("Try Again")).performClick()
        waitUntilDoesNotExist(hasText("The end"), 10_000)
    }
}
