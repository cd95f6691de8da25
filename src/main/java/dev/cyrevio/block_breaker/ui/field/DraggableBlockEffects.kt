package dev.cyrevio.block_breaker.ui.field

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.Job

/**
 * Collects one-shot effects from the ViewModel and resets local drag state
 * when a block's position is reset.
 */
suspend fun draggableBlockEffects(
    viewModel: FieldViewModel,
    animJob: MutableState<Job?>,
    isDragging: MutableState<Boolean>,
    isSnappingToGrid: MutableState<Boolean>,
    currentOnGhostChange: State<(IntOffset?) -> Unit>,
    currentOnActiveChange: State<(Boolean) -> Unit>,
    dragOffset: MutableState<Offset>
) {
    // collect returns only when the flow completes; cancelling the calling coroutine is what stops
    // collection.
    viewModel.effects.collect(
        DraggableBlockEffectCollector(
            animJob, isDragging, isSnappingToGrid,
            currentOnGhostChange, currentOnActiveChange, dragOffset
        )
    )
}
