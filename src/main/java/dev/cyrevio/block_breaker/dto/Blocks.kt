/*
 * Holds up to three optional blocks, lets callers read or clear one by index 0 to 2, and converts
 * the trio to and from a string. Removing a block returns a changed copy, so every change yields a
 * new value. When restoring leaves all three slots empty, the saver uses three random blocks
 * instead.
 */
package dev.cyrevio.block_breaker.dto

data class Blocks(
    val first: Block?,
    val second: Block?,
    val third: Block?,
) {
    /**
     * Computed once at construction, which stays correct because the class is immutable and remove
     * returns a copy.
     */
    val isEmpty = first == null && second == null && third == null

    operator fun get(index: Int): Block? {
        return when (index) {
            0 -> first
            1 -> second
            2 -> third
            else -> null
        }
    }

    /**
     * Indexes outside 0 to 2 return this unchanged, just as get returns null for them.
     */
    fun remove(index: Int): Blocks {
        return when (index) {
            0 -> copy(first = null)
            1 -> copy(second = null)
            2 -> copy(third = null)
            else -> this
        }
    }

    companion object {
        fun random() = Blocks(
            Block.random(),
            Block.random(),
            Block.random(),
        )

        // Blocks are stored as their saved forms joined by '&', an empty part for a missing block.
        val Saver: Saver<Blocks, String> = Saver<Blocks, String>(
            ::random,
            {
                // Both separators are always written, so with only the second block present the
                // result is '&', its saved form, then '&'.
                buildString {
                    it.first?.let { block -> append(Block.Saver.from(block)) }
                    append('&')
                    it.second?.let { block -> append(Block.Saver.from(block)) }
                    append('&')
                    it.third?.let { block -> append(Block.Saver.from(block)) }
                }
            },
            { str ->
                val parts = str.split('&')
                    .map {
                        when {
                            // A part that fails to parse becomes null rather than aborting the
                            // whole restore.
                            it.isNotEmpty() -> runCatching { Block.Saver.to(it) }.getOrNull()
                            else -> null
                        }
                    }

                // A string with fewer than three parts leaves the missing slots null through
                // getOrNull.
                Blocks(
                    parts.getOrNull(0),
                    parts.getOrNull(1),
                    parts.getOrNull(2),
                )
                    .let { blocks ->
                        blocks.takeIf { !blocks.isEmpty }
                            ?: random()
                    }
            },
        )
    }
}
