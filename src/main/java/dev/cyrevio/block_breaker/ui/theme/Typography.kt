/*
 * Defines three bold Pacifico text styles that differ only in size (60, 40 and 16 sp), each with a
 * line height of 1.2 times its size, so 60 sp gives 72 sp lines.
 */
package dev.cyrevio.block_breaker.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Fixed mode holds every line at exactly its line height, Trim.None keeps the extra space above
 * the first line and below the last, and Proportional splits that space by the font's ascent and
 * descent.
 */
internal val LineHeightStyleWithoutTrim = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Proportional,
    trim = LineHeightStyle.Trim.None,
    mode = LineHeightStyle.Mode.Fixed
)

object Typography {
    val HeadingM = TextStyle(
        fontSize = 60.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = PacificoFontFamily,
        lineHeight = 1.2.em,
        lineHeightStyle = LineHeightStyleWithoutTrim,
    )

    val HeadingS = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = PacificoFontFamily,
        lineHeight = 1.2.em,
        lineHeightStyle = LineHeightStyleWithoutTrim,
    )

    val BodyBold = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = PacificoFontFamily,
        lineHeight = 1.2.em,
        lineHeightStyle = LineHeightStyleWithoutTrim,
    )
}
