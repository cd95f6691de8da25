/*
 * The desktop edge-to-edge hook ignores both flags and does nothing.
 */
package dev.cyrevio.block_breaker.utils

import androidx.compose.runtime.Composable

@Composable
actual fun EnableEdge2Edge(
    isDarkThemeStatusBar: Boolean,
    isDarkThemeNavBar: Boolean,
) {
}
