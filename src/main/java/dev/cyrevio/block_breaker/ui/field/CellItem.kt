/*
 * Renders each board cell as a square spacer whose background is painted by a CellDrawBehind. The
 * cell remembers its last block color and animates a fill fraction, so a cleared cell fades out
 * instead of vanishing. The ghost preview state is passed unchanged to every cell and read only at
 * draw time.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.SnapSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind

import dev.cyrevio.block_breaker.dto.BlockColor
import dev.cyrevio.block_breaker.ui.theme.Colors

/**
 * Draws one board cell, animating filled → empty, with a ghost preview overlay while
 * dragging.
 */
internal class CellItem(
    private val items: List<BlockColor?>,
    private val dimension: Int,
    private val colors: Colors,
    private val ghostPreview: MutableState<GhostPreview?>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val cellColor = items[index]
        val isFilled = cellColor != null
        // Holds the last non-null color across recompositions so a cleared cell still knows which
        // color to fade from; later assignments never set it back to null.
        val lastColorState = remember { mutableStateOf(cellColor) }
        if (cellColor != null) lastColorState.value = cellColor

        // Filling snaps to 1 at once, and emptying tweens from 1 to 0 over 500 ms.
        val animatedFractionState = animateFloatAsState(
            targetValue = if (isFilled) 1f else 0f,
            animationSpec = if (isFilled) SnapSpec<Float>() else tween(500, easing = EaseOut),
        )

        // Row-major layout: with dimension 8, index 19 is col 3, row 2.
        val col = index % dimension
        val row = index / dimension
        Spacer(
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).drawBehind(
                remember(isFilled, col, row, colors, animatedFractionState) {
                    CellDrawBehind(
                        ghostPreview = ghostPreview,
                        isFilled = isFilled,
                        colors = colors,
                        animatedFractionState = animatedFractionState,
                        lastBlockColor = lastColorState,
                        cellCol = col,
                        cellRow = row,
                    )
                },
            ),
        )
    }
}
