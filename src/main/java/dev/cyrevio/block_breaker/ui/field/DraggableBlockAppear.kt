package dev.cyrevio.block_breaker.ui.field

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Animates a block into view with a spring-in effect,
 * staggered by the block's index.
 */
suspend fun draggableBlockAppear(
    blockIndex: Int,
    appearAnim: Animatable<Float, AnimationVector1D>,
) {
    // Each block waits 50 ms per index before springing in, so block 3 starts 150 ms after block
    // 0.
    delay((blockIndex * 50L).milliseconds)
    appearAnim.animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 400f,
        ),
    )
}
