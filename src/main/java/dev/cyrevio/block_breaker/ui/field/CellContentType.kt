package dev.cyrevio.block_breaker.ui.field

import dev.cyrevio.block_breaker.dto.BlockColor

/** Content type for cells: every cell shares the same type. */
internal class CellContentType(private val items: List<BlockColor?>) : (Int) -> String {
    /**
     * Every cell returns one shared type, so the grid can reuse any cell's composition for any
     * other.
     */
    override fun invoke(index: Int): String {
        @Suppress("UNUSED_VARIABLE")
        val c = items[index]
        return "cell"
    }
}
