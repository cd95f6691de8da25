/*
 * Drives FieldViewModel from a seeded TestGraph through its public calls. findPlacementTarget maps
 * a dragged block's pixel bounds to a cell or to null, commitPlaceBlock writes the block and
 * scores it, and resetGame starts over and emits an effect. Each test waits on the game flow for
 * the expected state before it asserts.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import dev.cyrevio.block_breaker.Dot
import dev.cyrevio.block_breaker.NoRoomFor3x3
import dev.cyrevio.block_breaker.Square3
import dev.cyrevio.block_breaker.Stick
import dev.cyrevio.block_breaker.TestGraph
import dev.cyrevio.block_breaker.await
import dev.cyrevio.block_breaker.dto.BlockColor
import dev.cyrevio.block_breaker.dto.Field
import dev.cyrevio.block_breaker.fieldOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

// A 10x10 field laid out at 40 px cells, 4 px spacing and 8 px padding: a cell is 44 px apart.
private val FieldBounds = IntRect(0, 0, 440, 440)

/** Drops a block [widthCells] wide and one cell high with its top-left over cell (x, y). */
private fun FieldViewModel.dropAt(x: Int, y: Int, index: Int, widthCells: Int = 2): IntOffset? {
    // Cell (x, y) starts at 8 + 44x px, and a two-wide block is 2*44-4 = 84 px: two cells and the
    // gap between them. For example, (3,4) gives a top-left corner of (140, 184).
    val blockBounds = IntRect(IntOffset(8 + x * 44, 8 + y * 44), IntSize(widthCells * 44 - 4, 40))
    // The three floats repeat the 40 px cell, the 4 px spacing and the 8 px padding behind
    // FieldBounds, and index is the tray slot.
    return findPlacementTarget(FieldBounds, blockBounds, 40f, 4f, 8f, index)
}

private fun start(field: Field, blocks: String, score: Long = 0): FieldViewModel =
    TestGraph().seed(field, blocks, score).viewModel<FieldViewModel>().also { vm -> vm.game.await { it != null } }

class FieldViewModelTest {
    @Test
    fun `a block dropped where it fits takes its cells and scores them`() {
        val vm = start(Field.Empty, "$Stick&$Stick&$Stick")
        val target = vm.dropAt(3, 4, 0)
        assertEquals(IntOffset(3, 4), target)
        vm.commitPlaceBlock(0, target!!)
        val game = vm.game.await { it?.blocks?.first == null }!!
        // A cell's index is y*10+x, so (3,4) and (4,4) are cells 43 and 44. Both are Coral because
        // Stick is saved with colour 0.
        assertEquals(listOf(BlockColor.Coral, BlockColor.Coral), listOf(game.field[43], game.field[44]))
        // Each placed cell scores one point: two cells give 2.
        assertEquals(2, game.score)

        // Over a taken cell, or away from the field, there is no target.
        assertNull(vm.dropAt(2, 4, 1))
        // At y 14 the block's top is at 624 px, past the 440 px field, far more than the one cell
        // that snaps back.
        assertNull(vm.dropAt(3, 14, 1))
        // Drops that find no target leave the game state unchanged.
        assertEquals(game, vm.game.value)

        // Placing the last of three brings a new set.
        vm.commitPlaceBlock(1, IntOffset(0, 0))
        vm.game.await { it?.blocks?.second == null }
        vm.commitPlaceBlock(2, IntOffset(0, 1))
        // Three two-cell sticks give a score of 6. The tray refills to three blocks only after the
        // third one is placed.
        val next = vm.game.await { it?.score == 6L }!!
        assertEquals(3, listOfNotNull(next.blocks.first, next.blocks.second, next.blocks.third).size)
    }

    @Test
    fun `a drop one cell past the edge snaps onto the field`() {
        val vm = start(Field.Empty, "$Stick&$Stick&$Stick")
        // A top-left one cell right of x 8 and one row above the field comes back as (8, 0), where
        // the stick lies fully on the field. Two cells past, at x 11, gives no target.
        assertEquals(IntOffset(8, 0), vm.dropAt(9, -1, 0))
        assertNull(vm.dropAt(11, 0, 0))
    }

    @Test
    fun `full lines clear after the block lands and score ten a line`() {
        val row = start(fieldOf(0..7), "$Stick&$Stick&$Stick")
        row.commitPlaceBlock(0, IntOffset(8, 0))
        // The stick at columns 8 and 9 completes row 0, since cells 0 to 7 were already taken.
        // That scores 2 for the cells plus 10 for the line, 12 in all, and clearing the row leaves
        // an empty field.
        assertEquals(Field.Empty, row.game.await { it?.score == 12L }!!.field)

        // Row 9 and column 9 both lack only the corner cell.
        val cross = start(fieldOf((90..98) + (9..89 step 10)), "$Dot&$Dot&$Dot")
        cross.commitPlaceBlock(0, IntOffset(9, 9))
        // The Dot at (9,9) completes row 9 and column 9 at once. That scores 1 + 10 + 10 = 21, and
        // clearing both lines leaves nothing.
        assertEquals(Field.Empty, cross.game.await { it?.score == 21L }!!.field)
    }

    @Test
    fun `when nothing fits the game ends and try again starts over`() = runBlocking {
        val vm = start(NoRoomFor3x3, "$Square3&$Square3&$Square3", score = 30)
        assertTrue(vm.game.value!!.dialog)

        // UNDISPATCHED starts the collection at once, before resetGame runs, so the effect can't
        // be emitted before anything listens.
        val effect = async(start = CoroutineStart.UNDISPATCHED) { vm.effects.first() }
        vm.resetGame()
        assertEquals(Effect.ResetPosition, withTimeout(10_000) { effect.await() })
        val game = vm.game.await { it?.score == 0L }!!
        assertEquals(Field.Empty, game.field)
        // The seeded score of 30 became the best score when it was saved, and that best score
        // survives the reset while the score goes back to 0.
        assertEquals(30, game.topScore)
        assertEquals(3, listOfNotNull(game.blocks.first, game.blocks.second, game.blocks.third).size)
        assertFalse(game.dialog)
    }
}
