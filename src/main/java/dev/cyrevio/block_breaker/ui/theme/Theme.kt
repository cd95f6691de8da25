/*
 * Wraps app content in a theme that animates between light and dark over 350 ms, swaps in a
 * scale-based press indication and shortens the long-press timeout to 100 ms while keeping every
 * other view setting. It then enables edge-to-edge drawing for the current dark flag before
 * drawing the content.
 */
package dev.cyrevio.block_breaker.ui.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import dev.cyrevio.block_breaker.utils.EnableEdge2Edge

@Composable
fun BlockBreakerTheme(
    isDark: Boolean,
    content: @Composable () -> Unit,
) {
    val darkFraction = animateFloatAsState(
        targetValue = if (isDark) 1f else 0f,
        animationSpec = tween(durationMillis = 350),
    )

    // Remembered with no key, so Colors gets the animated state itself and reads each new fraction
    // without being rebuilt when isDark changes.
    val colors = remember { Colors(darkFraction) }

    val currentViewConfiguration = LocalViewConfiguration.current

    // Same as the current configuration, but with a shorter long-press timeout
    val configuration = remember(currentViewConfiguration) {
        object : ViewConfiguration by currentViewConfiguration {
            override val longPressTimeoutMillis: Long = 100L
        }
    }

    CompositionLocalProvider(
        LocalColors provides colors,
        LocalIndication provides ScaleIndicationNodeFactory,
        LocalViewConfiguration provides configuration,
    ) {
        EnableEdge2Edge(isDark)
        content()
    }
}
