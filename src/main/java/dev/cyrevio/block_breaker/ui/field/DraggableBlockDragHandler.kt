/*
 * Turns a drag gesture on one block into writes to shared Compose state and calls to its
 * callbacks. A drag starts only when no grid snap is running: it cancels any running animation,
 * marks the block as dragging and reports it active. Each move adds the finger delta to the drag
 * offset and passes the resulting placement target, or null, on as the ghost position. Ending or
 * cancelling the gesture hands off to finishDrag.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import kotlinx.coroutines.Job

/**
 * Callbacks are held as State and read through value at each event, so the newest lambdas run
 * without rebuilding the handler.
 */
internal class DraggableBlockDragHandler(
    private val isSnappingToGrid: MutableState<Boolean>,
    private val animJob: MutableState<Job?>,
    private val isDragging: MutableState<Boolean>,
    private val currentOnActiveChange: State<(Boolean) -> Unit>,
    private val finishDrag: () -> Unit,
    private val dragOffset: MutableState<Offset>,
    private val currentFindPlacementTarget: State<(IntRect) -> IntOffset?>,
    private val computeBlockBounds: (Offset) -> IntRect,
    private val currentOnGhostChange: State<(IntOffset?) -> Unit>,
    private val fingerLiftOffsetYState: State<Float>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // A gesture that begins while snapping leaves isDragging false, so its moves are ignored,
        // yet finishDrag still runs when it ends.
        detectDragGestures(
            onDragStart = {
                if (isSnappingToGrid.value) return@detectDragGestures
                animJob.value?.cancel()
                isDragging.value = true
                currentOnActiveChange.value(true)
            },
            onDragEnd = { finishDrag() },
            onDragCancel = { finishDrag() },
            onDrag = { change, dragAmount ->
                if (!isDragging.value) return@detectDragGestures
                change.consume()
                val next = dragOffset.value + dragAmount
                dragOffset.value = next
                // Placement is computed from the lifted, visible position rather than the raw finger position
                val visualOffset = Offset(next.x, next.y + fingerLiftOffsetYState.value)
                val blockBounds = computeBlockBounds(visualOffset)
                val target = currentFindPlacementTarget.value(blockBounds)
                currentOnGhostChange.value(target)
            }
        )
    }
}
