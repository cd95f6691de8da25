package dev.cyrevio.block_breaker.ui.field

import dev.cyrevio.block_breaker.dto.BlockColor

/** Maps a grid index to the item key supplied by [key]. */
internal class CellKey(
    private val key: (Int, BlockColor?) -> Any,
    private val items: List<BlockColor?>,
) : (Int) -> Any {
    /**
     * The key function also receives the cell's color, so a key can change with the cell's
     * content.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
