package dev.cyrevio.block_breaker.ui.field

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/**
 * Runs the "animate back" animation after a drag ends:
 * [Animatable.snapTo] the release [startOffset], spring back to
 * [Offset.Zero] (keeping [dragOffset] in sync on every frame), and then release
 * the drag-active flag — but only if another drag hasn't started in the meantime.
 */
internal suspend fun finishDragReturn(
    returnAnim: Animatable<Offset, AnimationVector2D>,
    startOffset: Offset,
    isDragging: MutableState<Boolean>,
    currentOnActiveChange: State<(Boolean) -> Unit>,
    dragOffset: MutableState<Offset>,
) {
    // Snapping first makes the spring start from where the finger was released, not from the
    // animatable's previous value.
    returnAnim.snapTo(startOffset)
    returnAnim.animateTo(
        targetValue = Offset.Zero,
        animationSpec = spring(
            stiffness = Spring.StiffnessMediumLow,
        ),
    ) {
        // Runs on every frame, so the visible drag offset follows the spring all the way to zero.
        dragOffset.value = value
    }
    // If a new drag began while the spring ran, the active flag is left set for that drag.
    if (!isDragging.value) currentOnActiveChange.value(false)
}
