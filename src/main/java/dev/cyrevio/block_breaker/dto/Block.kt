/*
 * Describes a puzzle piece as a list of cell offsets plus a color. Its bounding size and spacing
 * count are worked out once, at construction. The companion object keeps a fixed catalogue of
 * shapes. Both constructors are private, so callers get pieces from random() or by restoring them
 * through Saver, which turns the color ordinal and cells into a string and back. Equality and
 * hashing depend on the color and on the cell list in its stored order.
 */
package dev.cyrevio.block_breaker.dto

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.max

/**
 * Cell x values set the width and y values set the height; every catalogue shape uses offsets from
 * 0 upward.
 */
class Block private constructor(
    val list: List<IntOffset>,
    val color: BlockColor,
) {
    val size: IntSize
    val spacingCount: IntOffset

    /**
     * One pass over the cells finds the largest x and y. Width and height start at 1 and the
     * maxima at 0, so an empty list gives size 1x1 and spacingCount 0,0, and negative offsets
     * never lower them. Example: Stick3Horizontally has x from 0 to 2 and y 0, which gives size
     * 3x1 and spacingCount 2,0.
     */
    init {
        var width = 1
        var height = 1
        var maxX = 0
        var maxY = 0
        list.forEach { offset ->
            width = max(offset.x + 1, width)
            height = max(offset.y + 1, height)
            // spacingCount is always the size minus one on each axis.
            maxX = max(offset.x, maxX)
            maxY = max(offset.y, maxY)
        }

        this.size = IntSize(width, height)
        this.spacingCount = IntOffset(maxX, maxY)
    }

    /**
     * Counts list entries, so a cell listed twice would be counted twice.
     */
    val cellsCount: Int = list.size

    /**
     * Takes cells as (x, y) pairs so the shape table below stays compact; pair order becomes list
     * order.
     */
    private constructor(
        color: BlockColor,
        vararg list: Pair<Int, Int>
    ) : this(
        list.map { IntOffset(it.first, it.second) },
        color
    )

    override fun toString(): String {
        return "Block(list=$list, color=$color)"
    }

    /**
     * Agrees with equals: both use the color and the list, whose hash depends on element order.
     */
    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + color.hashCode()
        return result
    }

    /**
     * List comparison is order-sensitive, so the same cells listed in another order make an
     * unequal Block.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Block) return false

        if (list != other.list) return false
        if (color != other.color) return false

        return true
    }

    companion object {
        private val Square1 = Block(
            BlockColor.Amber,
            0 to 0
        )

        private val Square2 = Block(
            BlockColor.Mint,
            0 to 0,
            0 to 1,
            1 to 0,
            1 to 1,
        )

        private val Square3 = Block(
            BlockColor.Teal,
            0 to 0,
            0 to 1,
            0 to 2,
            1 to 0,
            1 to 1,
            1 to 2,
            2 to 0,
            2 to 1,
            2 to 2,
        )

        private val Stick2Vertically = Block(
            BlockColor.Coral,
            0 to 0,
            0 to 1,
        )

        private val Stick2Horizontally = Block(
            BlockColor.Coral,
            0 to 0,
            1 to 0,
        )

        private val Stick3Vertically = Block(
            BlockColor.Amber,
            0 to 0,
            0 to 1,
            0 to 2,
        )

        private val Stick3Horizontally = Block(
            BlockColor.Amber,
            0 to 0,
            1 to 0,
            2 to 0,
        )

        private val Stick4Vertically = Block(
            BlockColor.Sky,
            0 to 0,
            0 to 1,
            0 to 2,
            0 to 3,
        )

        private val Stick4Horizontally = Block(
            BlockColor.Sky,
            0 to 0,
            1 to 0,
            2 to 0,
            3 to 0,
        )

        private val Stick5Vertically = Block(
            BlockColor.Rose,
            0 to 0,
            0 to 1,
            0 to 2,
            0 to 3,
            0 to 4,
        )

        private val Stick5Horizontally = Block(
            BlockColor.Rose,
            0 to 0,
            1 to 0,
            2 to 0,
            3 to 0,
            4 to 0,
        )

        private val Coner2Up = Block(
            BlockColor.Mint,
            0 to 0,
            0 to 1,
            1 to 0,
        )

        private val Coner2Right = Block(
            BlockColor.Mint,
            0 to 0,
            1 to 0,
            1 to 1,
        )

        private val Coner2Down = Block(
            BlockColor.Mint,
            0 to 1,
            1 to 0,
            1 to 1,
        )

        private val Coner2Left = Block(
            BlockColor.Mint,
            0 to 0,
            0 to 1,
            1 to 1,
        )

        private val Coner3Up = Block(
            BlockColor.Sky,
            0 to 0,
            0 to 1,
            0 to 2,
            1 to 0,
            2 to 0,
        )

        /**
         * The cells are not in row order. Matching compares order too, so a restored piece equals
         * this entry only if its cells keep this order, and Saver keeps it.
         */
        private val Coner3Right = Block(
            BlockColor.Sky,
            0 to 0,
            2 to 1,
            2 to 2,
            1 to 0,
            2 to 0,
        )

        private val Coner3Down = Block(
            BlockColor.Sky,
            0 to 2,
            1 to 2,
            2 to 0,
            2 to 1,
            2 to 2,
        )

        private val Coner3Left = Block(
            BlockColor.Sky,
            0 to 0,
            0 to 1,
            0 to 2,
            1 to 2,
            2 to 2,
        )

        /**
         * The blank line splits the cells by row: the top two, then the two shifted one step right
         * below them.
         */
        private val ZRightHorizontal = Block(
            BlockColor.Coral,
            0 to 0,
            1 to 0,

            1 to 1,
            2 to 1,
        )

        private val ZRightVertically = Block(
            BlockColor.Coral,
            1 to 0,
            1 to 1,

            0 to 1,
            0 to 2,
        )

        private val ZLeftHorizontal = Block(
            BlockColor.Teal,
            0 to 1,
            1 to 1,

            1 to 0,
            2 to 0,
        )

        private val ZLeftVertically = Block(
            BlockColor.Teal,
            0 to 0,
            0 to 1,

            1 to 1,
            1 to 2,
        )

        private val TUp = Block(
            BlockColor.Lavender,
            1 to 0,

            0 to 1,
            1 to 1,
            2 to 1,
        )

        private val TRight = Block(
            BlockColor.Lavender,
            0 to 0,
            0 to 1,
            0 to 2,

            1 to 1,
        )

        private val TDown = Block(
            BlockColor.Lavender,
            0 to 0,
            1 to 0,
            2 to 0,

            1 to 1,
        )

        private val TLeft = Block(
            BlockColor.Lavender,
            1 to 0,
            1 to 1,
            1 to 2,

            0 to 1,
        )

        /**
         * A 3x3 bounding box with five cells and empty corners.
         */
        private val Plus = Block(
            BlockColor.Rose,
            1 to 0,

            0 to 1,
            1 to 1,
            2 to 1,

            1 to 2,
        )

        /**
         * Holds 28 shapes, used by random() and colorForCoordinates. Each rotation or orientation
         * is its own entry.
         */
        private val set = listOf(
            Square1,
            Square2,
            Square3,
            Stick2Horizontally,
            Stick2Vertically,
            Stick3Horizontally,
            Stick3Vertically,
            Stick4Horizontally,
            Stick4Vertically,
            Stick5Horizontally,
            Stick5Vertically,
            Coner2Up,
            Coner2Right,
            Coner2Down,
            Coner2Left,
            Coner3Up,
            Coner3Right,
            Coner3Down,
            Coner3Left,
            ZRightHorizontal,
            ZRightVertically,
            ZLeftHorizontal,
            ZLeftVertically,
            TUp,
            TRight,
            TDown,
            TLeft,
            Plus,
        )

        /**
         * Picks uniformly from the catalogue, so each entry has chance 1 in 28, and the three
         * square sizes together come up 3 times in 28.
         */
        fun random() = set.random()

        // Falls back to the color of a known shape with the same cells, or Rose if none matches.
        private fun colorForCoordinates(coords: List<IntOffset>): BlockColor =
            set.firstOrNull { it.list == coords }?.color ?: BlockColor.Rose

        /**
         * Encodes a block as the color ordinal, a colon, then its cells as x,y pairs joined by
         * semicolons in list order. For example, Square2 becomes Mint's ordinal followed by
         * :0,0;0,1;1,0;1,1. The split uses limit 2, so only the first colon separates color from
         * cells.
         */
        val Saver: Saver<Block, String> = Saver<Block, String>(
            ::random,
            from = { block ->
                val coords = block.list.joinToString(";") { "${it.x},${it.y}" }
                "${block.color.ordinal}:$coords"
            },
            to = { raw ->
                val parts = raw.split(':', limit = 2)
                val coordsRaw = if (parts.size == 2) parts[1] else parts[0]
                val coords = coordsRaw.split(';').map { pair ->
                    val (x, y) = pair.split(',').map(String::toInt)
                    // The destructuring just before needs at least two numbers per pair. A third
                    // is ignored, while a missing or non-numeric value throws, so an empty cell
                    // part after the colon cannot be decoded.
                    IntOffset(x, y)
                }
                val color = when {
                    // A string without a colon is read as cells only, so its color comes from the
                    // catalogue lookup.
                    parts.size == 2 -> {
                        val idx = parts[0].toIntOrNull()
                        // A non-numeric prefix or an ordinal outside BlockColor.entries also falls
                        // back to the catalogue lookup, which only matches cells listed in the
                        // same order as a shape.
                        if (idx != null) BlockColor.entries.getOrNull(idx) ?: colorForCoordinates(coords)
                        else colorForCoordinates(coords)
                    }
                    else -> colorForCoordinates(coords)
                }
                Block(coords, color)
            },
        )
    }
}
