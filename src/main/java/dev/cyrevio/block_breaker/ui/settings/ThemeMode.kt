/*
 * Lists the three theme choices and holds the Saver that stores a choice as an Int, with System
 * given to that Saver as its default.
 */
package dev.cyrevio.block_breaker.ui.settings

import dev.cyrevio.block_breaker.dto.Saver

enum class ThemeMode {
    Light,
    Dark,
    System;

    companion object {
        /**
         * Saved as the ordinal. A number that names no mode throws on restore, so toOrDefault
         * reports it and falls back to System.
         */
        val Saver: Saver<ThemeMode, Int> = Saver(
            System,
            { it.ordinal },
            { entries[it] },
        )
    }
}
