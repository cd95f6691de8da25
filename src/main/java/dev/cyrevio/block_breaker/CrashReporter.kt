/*
 * Abstracts error reporting: callers pass it exceptions and log messages to record.
 */
package dev.cyrevio.block_breaker

interface CrashReporter {
    fun recordException(throwable: Throwable)
    fun log(message: String)
}
