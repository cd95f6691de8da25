/*
 * Checks rules on the plain data types: placement bounds on Field, the end-of-game dialog flag on
 * Game, and how Block.Saver reads and writes colours.
 */
package dev.cyrevio.block_breaker.dto

import androidx.compose.ui.unit.IntOffset
import dev.cyrevio.block_breaker.Square3
import dev.cyrevio.block_breaker.Stick
import dev.cyrevio.block_breaker.fieldOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RulesTest {
    @Test
    fun `a block never wraps past the right edge into the next row`() {
        val stick = Block.Saver.to(Stick)
        // At x 8 the two-cell stick covers columns 8 and 9. At x 9 its second cell would fall in
        // column 10, which is off the row.
        assertTrue(Field.Empty.canPlaceBlockAt(stick, IntOffset(8, 0)))
        assertFalse(Field.Empty.canPlaceBlockAt(stick, IntOffset(9, 0)))
    }

    @Test
    fun `the game goes on when clearing a full line makes room`() {
        // Rows 0 to 7 are taken but for column 9, which leaves no room for a 3x3 square; with
        // cell 79 taken too, row 7 is full and clearing it makes room.
        val cells = (0..79).filter { it % 10 != 9 }
        val blocks = Blocks.Saver.to("$Square3&&")
        // Only the first tray slot holds a block, so the dialog depends on that 3x3 square alone.
        assertTrue(Game(fieldOf(cells), blocks, 0, 0).dialog)
        assertFalse(Game(fieldOf(cells + 79), blocks, 0, 0).dialog)
    }

    @Test
    fun `a block keeps its saved colour, or takes its shape's when the colour is unknown`() {
        // Colour 6 is Rose. For 42, which names no colour, and for a string with no colour prefix,
        // this two-cell shape comes out Coral.
        assertEquals(BlockColor.Rose, Block.Saver.to("6:0,0;1,0").color)
        assertEquals(BlockColor.Coral, Block.Saver.to("42:0,0;1,0").color)
        assertEquals(BlockColor.Coral, Block.Saver.to("0,0;1,0").color)
        // Reading a saved block and writing it back gives the same string.
        assertEquals("6:0,0;1,0", Block.Saver.from(Block.Saver.to("6:0,0;1,0")))
    }
}
