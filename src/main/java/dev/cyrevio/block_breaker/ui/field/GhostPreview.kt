package dev.cyrevio.block_breaker.ui.field

import androidx.compose.ui.unit.IntOffset
import dev.cyrevio.block_breaker.dto.Block

/**
 * Preview of where a block would be placed on the grid.
 *
 * @property block   the block to preview.
 * @property topLeft top-left grid cell of the previewed block.
 */
internal data class GhostPreview(
    val block: Block,
    val topLeft: IntOffset,
)
