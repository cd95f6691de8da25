/*
 * Models a square grid of optional colors stored row by row in a flat list, with column x of row y
 * at index y times dimension plus x. canPlaceBlockAny and canPlaceBlockAt test each cell of a
 * block against the bounds and occupancy, and placeBlock writes the block's color into those
 * cells. clearFilledLines empties every full row and column. Each change returns a new Field
 * instead of modifying this one. The saver accepts only exactly 100 cells, so restored fields are
 * always 10 by 10.
 */
package dev.cyrevio.block_breaker.dto

import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlin.math.sqrt

data class Field private constructor(
    private val list: List<BlockColor?>
) : List<BlockColor?> by list {
    /**
     * The grid side is derived from the cell count, for example 100 cells give 10.
     */
    val dimension = sqrt(list.size.toDouble()).roundToInt()

    fun canPlaceBlockAny(block: Block): Boolean {
        val W = dimension
        val H = dimension
        val bw = block.size.width
        val bh = block.size.height
        // Only origins where the block's size fits are tried, so a 3-wide block on a 10-wide field
        // tries x from 0 to 7. A block larger than the field yields empty ranges and false.
        for (posY in 0..<(H - bh + 1)) {
            for (posX in 0..<(W - bw + 1)) {
                val pos = IntOffset(posX, posY)
                if (canPlaceBlockAt(block, pos)) {
                    return true
                }
            }
        }
        return false
    }

    fun canPlaceBlockAt(block: Block, coordinates: IntOffset): Boolean {
        block.list.forEach { relativeCell ->
            val absX = coordinates.x + relativeCell.x
            val absY = coordinates.y + relativeCell.y
            // Checking x and y separately keeps a cell past the right edge from wrapping into the
            // next row's index.
            val fits = (absX in 0..<dimension) &&
                    (absY in 0..<dimension) &&
                    (absY * dimension + absX in indices) &&
                    (this[absY * dimension + absX] == null)
            if (!fits) return false
        }
        return true
    }

    fun clearFilledLines(): Pair<Field, Int> {
        val W = dimension
        // Every flag starts true and any empty cell clears its row and column, so only completely
        // filled lines stay marked.
        val rowsToClear = BooleanArray(W) { true }
        val colsToClear = BooleanArray(W) { true }
        for (y in 0..<W) {
            for (x in 0..<W) {
                val idx = y * W + x
                if (this[idx] == null) {
                    rowsToClear[y] = false
                    colsToClear[x] = false
                }
            }
        }
        // A full row and a full column each count once, so clearing both gives 2 even though they
        // share a cell.
        val clearedThisMove = rowsToClear.count { it } + colsToClear.count { it }
        if (clearedThisMove == 0) return this to 0

        // All full lines are found before any clearing, so emptying a row cannot stop a crossing
        // full column from being cleared too.
        val newList = this.toMutableList()
        for (y in rowsToClear.indices) {
            if (rowsToClear[y]) {
                for (x in 0..<W) {
                    newList[y * W + x] = null
                }
            }
        }
        for (x in colsToClear.indices) {
            if (colsToClear[x]) {
                for (y in 0..<W) {
                    newList[y * W + x] = null
                }
            }
        }

        return Field(newList) to clearedThisMove
    }

    /**
     * Nothing is checked here and occupied cells are overwritten, so callers are expected to
     * confirm the spot with canPlaceBlockAt first.
     */
    fun placeBlock(block: Block, coordinates: IntOffset): Field {
        val newList = this.toMutableList()
        block.list.forEach { cell ->
            val rx = coordinates.x + cell.x
            val ry = coordinates.y + cell.y
            newList[ry * dimension + rx] = block.color
        }
        return Field(newList)
    }

    companion object {
        /**
         * One hundred null cells form an empty 10 by 10 grid, which the saver also returns for
         * input of any other length.
         */
        @JvmField
        val Empty = Field(MutableList(100) { null })

        // Each cell is stored as one digit: 0 for an empty cell, otherwise the color ordinal plus one.
        @JvmField
        val Saver: Saver<Field, String> = Saver(
            Empty,
            { field ->
                field.joinToString(separator = "") {
                    ((it?.ordinal ?: -1) + 1).toString()
                }
            },
            { string ->
                string
                    .map { char ->
                        BlockColor.entries.getOrNull((char.digitToIntOrNull() ?: 0) - 1)
                    }
                    .let { fieldList -> if (fieldList.size == 100) Field(fieldList) else Empty }
            },
            )
    }
}
