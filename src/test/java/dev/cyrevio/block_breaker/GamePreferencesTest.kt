/*
 * Checks GamePreferences against a real data store from TestGraph. A saved game reads back through
 * gameFlow with topScore raised to the score, and a lower top score written later is ignored.
 * Saved strings that can't be read fall back part by part, so one bad part doesn't fail the whole
 * read.
 */
package dev.cyrevio.block_breaker

import androidx.datastore.preferences.core.edit
import dev.cyrevio.block_breaker.dto.Block
import dev.cyrevio.block_breaker.dto.Blocks
import dev.cyrevio.block_breaker.dto.Field
import dev.cyrevio.block_breaker.dto.Game
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class GamePreferencesTest {
    private val graph = TestGraph()
    private val preferences = graph.gamePreferences

    @Test
    fun `a saved game comes back and the best score never drops`() = runBlocking {
        // The slot between the two separators is empty, so the tray holds Stick, nothing, then
        // Dot.
        val blocks = Blocks.Saver.to("$Stick&&$Dot")
        preferences.updateGame { Game(fieldOf(listOf(0, 11)), blocks, 700, 300) }
        // topScore was written as 300 but comes back as 700, the score.
        assertEquals(Game(fieldOf(listOf(0, 11)), blocks, 700, 700), preferences.gameFlow.first())

        // Both scores drop here, yet the stored best stays at 700.
        preferences.updateGame { it.copy(score = 10, topScore = 0) }
        assertEquals(700, preferences.gameFlow.first().topScore)
        assertEquals(emptyList(), graph.reporter.exceptions)
    }

    @Test
    fun `corrupt saved values fall back to an empty field, a missing block and a random set`() = runBlocking {
        // A field of the wrong length is empty; a block that can't be read is missing.
        graph.dataStore.edit {
            it[GamePreferences.FieldKey] = "12"
            // The middle entry "1:x" has a colour but no readable cell pair, so only that slot
            // becomes null.
            it[GamePreferences.BlocksKey] = "$Stick&1:x&$Dot"
        }
        var game = preferences.gameFlow.first()
        assertEquals(Field.Empty, game.field)
        assertEquals(Block.Saver.to(Stick), game.blocks.first)
        assertNull(game.blocks.second)
        assertEquals(Block.Saver.to(Dot), game.blocks.third)

        // A set with no block left becomes a full random set.
        graph.dataStore.edit {
            it[GamePreferences.FieldKey] = Field.Saver.from(Field.Empty)
            // Only the first entry holds text, and it can't be read, so no block survives.
            it[GamePreferences.BlocksKey] = "bad&&"
        }
        game = preferences.gameFlow.first()
        assertEquals(3, listOfNotNull(game.blocks.first, game.blocks.second, game.blocks.third).size)
    }
}
