package dev.cyrevio.block_breaker.ui.field

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset

/**
 * Snaps the block to the start offset, animates it to the target offset while
 * mirroring the position into the drag offset, then commits the placement.
 */
suspend fun draggableBlockReturn(
    returnAnim: Animatable<Offset, AnimationVector2D>,
    startOffset: Offset,
    targetOffset: Offset,
    currentOnCommitPlacement: State<(IntOffset) -> Unit>,
    targetCoordinates: IntOffset,
    dragOffset: MutableState<Offset>
) {
    // Jumps to the release point without animating, so the tween starts where the block was
    // dropped.
    returnAnim.snapTo(startOffset)
    returnAnim.animateTo(
        targetValue = targetOffset,
        animationSpec = tween(
            durationMillis = 120,
            easing = EaseOut,
        )
    ) {
        // Writing each frame into dragOffset keeps the block drawn along the 120 ms path.
        dragOffset.value = value
    }
    // Reached only if animateTo finishes normally; cancellation throws first and skips the commit.
    currentOnCommitPlacement.value(targetCoordinates)
}
