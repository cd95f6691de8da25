/*
 * Crash reporter whose methods ignore every exception and message; the desktop entry point
 * supplies it.
 */
package dev.cyrevio.block_breaker

object NoOpCrashReporter : CrashReporter {
    override fun recordException(throwable: Throwable) = Unit
    override fun log(message: String) = Unit
}
