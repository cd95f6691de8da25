/*
 * Declares a per-platform edge-to-edge hook with separate status and navigation bar flags, plus a
 * single-flag shortcut.
 */
package dev.cyrevio.block_breaker.utils

import androidx.compose.runtime.Composable

@Composable
expect fun EnableEdge2Edge(
    isDarkThemeStatusBar: Boolean,
    isDarkThemeNavBar: Boolean,
)

@Composable
fun EnableEdge2Edge(isDarkTheme: Boolean) {
    EnableEdge2Edge(isDarkTheme, isDarkTheme)
}
