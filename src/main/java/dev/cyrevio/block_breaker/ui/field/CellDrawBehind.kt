/*
 * Computes one cell's fill color at draw time from shared state, so ghost changes and the fade
 * animation repaint the cell without building a new drawer. A ghost tint takes priority over the
 * fade for unfilled cells.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp

import dev.cyrevio.block_breaker.dto.BlockColor
import dev.cyrevio.block_breaker.ui.theme.Colors

/** Draws a single board cell: empty background, or the ghost preview / last block's color. */
internal class CellDrawBehind(
    private val ghostPreview: MutableState<GhostPreview?>,
    private val isFilled: Boolean,
    private val colors: Colors,
    private val animatedFractionState: State<Float>,
    private val lastBlockColor: MutableState<BlockColor?>,
    private val cellCol: Int,
    private val cellRow: Int,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val corner = CornerRadius(with(scope) { Corner.toPx() })

        val ghost = ghostPreview.value
        // A cell is ghosted when some block point, offset by the ghost's top-left, lands on this
        // column and row; e.g. top-left (2,3) plus point (1,0) hits col 3, row 3.
        val isGhost = !isFilled && ghost != null && ghost.block.list.any { bp ->
            ghost.topLeft.x + bp.x == cellCol && ghost.topLeft.y + bp.y == cellRow
        }

        val cellColor = if (isGhost) {
            // Fixed 42% blend toward the dragged block's color.
            lerp(colors.emptyCell, colors.blockColor(ghost.block.color), 0.42f)
        } else {
            // Filled cells are fully colored, while emptied cells fade out in the last block's
            // color.
            val fillFraction = if (isFilled) 1f else animatedFractionState.value
            val target = lastBlockColor.value?.let { colors.blockColor(it) }
                ?: colors.filledCell
            lerp(colors.emptyCell, target, fillFraction)
        }

        scope.drawRoundRect(color = cellColor, cornerRadius = corner)
    }
}
