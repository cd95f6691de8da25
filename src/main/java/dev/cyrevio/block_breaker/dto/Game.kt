package dev.cyrevio.block_breaker.dto

data class Game(
    val field: Field,
    val blocks: Blocks,
    val score: Long,
    val topScore: Long,
) {
    // The game is over when none of the remaining blocks fits on the field once its filled lines are cleared.
    val dialog = with(field.clearFilledLines().first) {
        // Used blocks are null and skipped. With none left, all() returns true.
        listOfNotNull(blocks.first, blocks.second, blocks.third)
            .all { !canPlaceBlockAny(it) }
    }
}
