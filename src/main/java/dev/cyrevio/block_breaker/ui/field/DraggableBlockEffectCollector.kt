/*
 * Applies one-shot effects to a block's shared drag state. A position reset stops any animation
 * and drag, clears the ghost and active flag, and returns the block to a zero offset.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

internal class DraggableBlockEffectCollector(
    private val animJob: MutableState<Job?>,
    private val isDragging: MutableState<Boolean>,
    private val isSnappingToGrid: MutableState<Boolean>,
    private val currentOnGhostChange: State<(IntOffset?) -> Unit>,
    private val currentOnActiveChange: State<(Boolean) -> Unit>,
    private val dragOffset: MutableState<Offset>
) : FlowCollector<Effect> {

    override suspend fun emit(value: Effect) {
        when (value) {
            is Effect.ResetPosition -> {
                // Cancelling first stops the job held in animJob from running on after the state
                // below is reset.
                animJob.value?.cancel()
                isDragging.value = false
                isSnappingToGrid.value = false
                currentOnGhostChange.value(null)
                currentOnActiveChange.value(false)
                dragOffset.value = Offset.Zero
            }
        }
    }
}
