/*
 * Draws a vector icon by painting it onto an empty Box: the public overload wraps the ImageVector
 * in a remembered painter, and the private one adds an optional tint filter.
 */
package dev.cyrevio.block_breaker.ui.kit

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale

/**
 * A vector icon tinted with [tint].
 *
 * [Color.Unspecified] draws the glyph in its own colours.
 */
@Composable
fun Icon(
	imageVector: ImageVector,
	tint: Color,
	modifier: Modifier = Modifier,
) {
	Icon(
		painter = rememberVectorPainter(imageVector),
		tint = tint,
		modifier = modifier,
	)
}

@Composable
private fun Icon(
	painter: Painter,
	tint: Color,
	modifier: Modifier = Modifier,
) {
	// Keyed on tint, so the filter is rebuilt only when the tint changes.
	val colorFilter = remember(tint) {
		if (tint.isSpecified) ColorFilter.tint(tint) else null
	}
	// With sizeToIntrinsics false, the box takes its size from the modifier and constraints, not
	// from the vector. Fit scales the glyph inside it and keeps its aspect ratio.
	Box(
		modifier.paint(
			painter,
			sizeToIntrinsics = false,
			contentScale = ContentScale.Fit,
			colorFilter = colorFilter,
		),
	)
}
