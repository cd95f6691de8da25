/*
 * Supplies a press indication that scales content. The factory hands each clickable its own node.
 * The node collects press interactions from its source and animates a scale value. Its draw step
 * then scales the content by that value about the centre.
 */
package dev.cyrevio.block_breaker.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import kotlinx.coroutines.launch

/**
 * The indication of every clickable: the pressed control shrinks while it is pressed and grows
 * back when it is released.
 */
object ScaleIndicationNodeFactory : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        ScaleIndicationNode(interactionSource)

    /**
     * Identity equality on the singleton lets Compose see the same indication on every
     * recomposition and keep the nodes it already has.
     */
    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = javaClass.hashCode()
}

/**
 * Pressed controls draw at 90% of their size.
 */
private const val PressedScale = 0.9f

private class ScaleIndicationNode(
    private val interactionSource: InteractionSource,
) : Modifier.Node(), DrawModifierNode {
    /**
     * The scale starts at 1, full size. Its value is read in draw, so each animation frame asks
     * for a redraw without any recomposition.
     */
    private val scale = Animatable(1f)

    override fun onAttach() {
        // coroutineScope belongs to the node and is cancelled when the node detaches, so the
        // collection stops along with it.
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                val target = when (interaction) {
                    is PressInteraction.Press -> PressedScale
                    is PressInteraction.Release, is PressInteraction.Cancel -> 1f
                    else -> return@collect
                }
                // A new animation cancels the running one, so a quick tap still ends at 1.
                launch { scale.animateTo(target) }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        // DrawScope.scale pivots on the centre by default, so the control shrinks toward its
        // middle.
        scale(scale.value) {
            this@draw.drawContent()
        }
    }
}
