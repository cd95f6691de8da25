/*
 * Sealed set of field effects whose only case asks for a position reset.
 */
package dev.cyrevio.block_breaker.ui.field

sealed interface Effect {
    data object ResetPosition : Effect
}
