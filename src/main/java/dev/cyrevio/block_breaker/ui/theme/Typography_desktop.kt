/*
 * On desktop the Pacifico family is just the platform default font.
 */
package dev.cyrevio.block_breaker.ui.theme

import androidx.compose.ui.text.font.FontFamily

val PacificoFontFamily = FontFamily.Default
