/*
 * Supplies the game's palette, where each entry pairs a light and a dark color that are blended by
 * one shared dark fraction. Every property is a delegate, so its color is recomputed from the
 * current fraction on each read rather than fixed when the object is built. blockColor maps each
 * BlockColor to one of the private block entries.
 */
package dev.cyrevio.block_breaker.ui.theme

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

import dev.cyrevio.block_breaker.dto.BlockColor

import kotlin.reflect.KProperty

/**
 * A darkFraction of 0 yields each light color and 1 yields each dark one. Reading this State
 * during composition makes the reader recompose when the fraction changes, for example during an
 * animated theme switch.
 */
class Colors(private val darkFraction: State<Float>) {

    val background by themable(Color(0xFFFFFEE0), Color(0xFF000000))
    val emptyCell by themable(Color(0xFFCFCFC4), Color(0xFF1A1A1A))
    /**
     * Light and dark are equal here, so getValue returns that color without blending.
     */
    val filledCell by themable(Color(0xFFF1BEB5), Color(0xFFF1BEB5))
    val topScore by themable(Color(0xFFE7D27C), Color(0xFFF8C57C))
    val score by themable(Color(0xFFA4D8D8), Color(0xFFA4D8D8))
    val button by themable(Color(0xFFD1FEB8), Color(0xFFE19083))
    val onButtonText by themable(Color(0xFFFFFEE0), Color(0xFFFFFEE0))

    private val coralBlock by themable(Color(0xFFE06D53), Color(0xFFF4978E))
    private val amberBlock by themable(Color(0xFFE89923), Color(0xFFF8C57C))
    private val mintBlock by themable(Color(0xFF43AA8B), Color(0xFFA8E6CF))
    private val tealBlock by themable(Color(0xFF2D9CDB), Color(0xFF88D4DC))
    private val skyBlock by themable(Color(0xFF4A6FA5), Color(0xFF98B9F2))
    private val lavenderBlock by themable(Color(0xFF8E6CEF), Color(0xFFC8B6FF))
    private val roseBlock by themable(Color(0xFFD95D82), Color(0xFFF1BEB5))

    fun blockColor(blockColor: BlockColor): Color = when (blockColor) {
        BlockColor.Coral -> coralBlock
        BlockColor.Amber -> amberBlock
        BlockColor.Mint -> mintBlock
        BlockColor.Teal -> tealBlock
        BlockColor.Sky -> skyBlock
        BlockColor.Lavender -> lavenderBlock
        BlockColor.Rose -> roseBlock
    }

    private fun themable(light: Color, dark: Color) =
        ThemableColor(light, dark)

    // Blends the light and dark variants by the current dark fraction.
    private inner class ThemableColor(
        private val light: Color,
        private val dark: Color,
    ) {
        // With darkFraction at 0.5, a pair yields the color halfway between its light and dark
        // values.
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Color =
            if (light == dark) light else lerp(light, dark, darkFraction.value)
    }
}
