package dev.cyrevio.block_breaker.ui.field

/** Content type for cells: every cell shares the same type. */
internal class CellContentType : (Int) -> String {
    /**
     * Every cell returns one shared type, so the grid can reuse any cell's composition for any
     * other.
     */
    override fun invoke(index: Int): String {
        return "cell"
    }
}
