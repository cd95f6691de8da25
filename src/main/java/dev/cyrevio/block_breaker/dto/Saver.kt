package dev.cyrevio.block_breaker.dto

data class Saver<I : Any, O>(
    private val default: () -> I,
    val from: (I) -> O,
    val to: (O) -> I,
) {
    constructor(default: I, from: (I) -> O, to: (O) -> I) : this(
        default = { default },
        from = from,
        to = to,
    )

    /**
     * Null input, or a to call that throws, yields default(); any such exception first goes to
     * onFailure.
     */
    fun toOrDefault(value: O?, onFailure: (Throwable) -> Unit): I =
        value
            ?.let { runCatching { to(value) }.onFailure(onFailure).getOrNull() }
            ?: default()
}
