package dev.cyrevio.block_breaker.ui.field

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntOffset

/**
 * [onDispose] for the ghost/active effect: when the block leaves composition,
 * clear the ghost in the field and deactivate it.
 */
internal class GhostActiveDisposable(
    private val currentOnGhostChange: State<(IntOffset?) -> Unit>,
    private val currentOnActiveChange: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    /**
     * Both callbacks fire even when no drag was in progress, so receivers must accept a redundant
     * null and false.
     */
    override fun dispose() {
        currentOnGhostChange.value(null)
        currentOnActiveChange.value(false)
    }
}
