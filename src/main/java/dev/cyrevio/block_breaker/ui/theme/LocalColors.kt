/*
 * Provides the composition local through which composables read the current Colors palette.
 */
package dev.cyrevio.block_breaker.ui.theme

import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this without a provided Colors throws instead of falling back to a default palette.
 */
val LocalColors = compositionLocalOf<Colors> {
    error("No color palette provided")
}
