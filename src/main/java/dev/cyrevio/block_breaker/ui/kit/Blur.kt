package dev.cyrevio.block_breaker.ui.kit

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Blurs the content by up to [radius], scaled by [fraction].
 *
 * @param radius blur strength in dp; `0` leaves the content unblurred.
 * @param overlayColor when set, tinted over the content with [BlendMode.Overlay].
 * @param fraction share of [radius] applied, read on every layer update.
 * @param edgeTreatment the outline the effect is clipped to; `null` leaves
 *   the layer unclipped.
 */
fun Modifier.blur(
	radius: Dp,
	overlayColor: Color?,
	fraction: () -> Float,
	edgeTreatment: Shape?,
): Modifier {
	val clip = edgeTreatment != null
	// Clamp samples the area outside the clip as the edge pixels; decal
	// leaves it transparent.
	val tileMode = if (clip) TileMode.Clamp else TileMode.Decal
	// Without blur or clip there is nothing to apply, so no layer is created. A clipped layer is
	// still kept when the radius is zero.
	if (radius <= 0.dp && !clip) return this
	return graphicsLayer {
		// Read inside the layer block, so a changing fraction updates the layer without
		// recomposing. Example: 16.dp at density 2 with fraction 0.5 gives 16 px.
		val radiusBlurPixels = radius.toPx() * fraction()
		// A zero or negative result leaves no render effect at all.
		renderEffect = radiusBlurPixels.takeIf { it > 0f }?.let {
			BlurEffect(null, it, it, tileMode)
		}
		if (overlayColor != null) {
			colorFilter = ColorFilter.tint(overlayColor, BlendMode.Overlay)
		}
		// The shape only takes effect when clip is true.
		shape = edgeTreatment ?: RectangleShape
		this.clip = clip
	}
}
