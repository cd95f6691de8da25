/*
 * Names the seven block colours; ordinal 0 is Coral and ordinal 6 is Rose.
 */
package dev.cyrevio.block_breaker.dto

/**
 * A block's colour. Saved by ordinal (Field, Block.Saver), so the order of the entries must stay.
 */
enum class BlockColor {
    Coral,
    Amber,
    Mint,
    Teal,
    Sky,
    Lavender,
    Rose,
}
