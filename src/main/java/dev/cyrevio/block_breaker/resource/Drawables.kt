/*
 * Builds four filled vector icons on a 24-by-24 viewport. Each icon is built from a path lambda
 * passed through one shared builder. Because the icons are object properties, all four are created
 * when the object is first used and are reused after that.
 */
package dev.cyrevio.block_breaker.resource

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Placeholder art: one plain solid shape an icon, each shape different so the buttons are told
 * apart. The icons are tinted where they are drawn.
 */
@Suppress("ObjectPropertyName")
object Drawables {
    /** A hexagon, for the settings button. */
    val ic_settings = icon("ic_settings") {
        // Six points on the 24-unit viewport give a hexagon with its top and bottom tips at (12,2)
        // and (12,22) and its flat sides at x 3 and x 21.
        moveTo(12f, 2f)
        lineTo(21f, 7f)
        lineTo(21f, 17f)
        lineTo(12f, 22f)
        lineTo(3f, 17f)
        lineTo(3f, 7f)
        close()
    }

    /** A full disc, for the light theme. */
    val ic_sun = icon("ic_sun") {
        moveTo(2f, 12f)
        // Two radius-10 half arcs, from (2,12) to (22,12) and back, trace a full circle centred on
        // (12,12). A single arc whose end equals its start would draw nothing.
        arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 22f, y1 = 12f)
        arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 2f, y1 = 12f)
        close()
    }

    /** A half disc, for the dark theme. */
    val ic_moon = icon("ic_moon") {
        moveTo(12f, 2f)
        // One radius-10 arc runs from the top (12,2) to the bottom (12,22) and bulges to one side.
        // close() adds the straight edge back up, which leaves a half disc.
        arcTo(10f, 10f, 0f, isMoreThanHalf = false, isPositiveArc = false, x1 = 12f, y1 = 22f)
        close()
    }

    /** A square, for the system theme. */
    val ic_watch = icon("ic_watch") {
        moveTo(4f, 4f)
        lineTo(20f, 4f)
        lineTo(20f, 20f)
        lineTo(4f, 20f)
        close()
    }

    /**
     * Viewport and default size are both 24, so one path unit is one dp. Every icon gets the same
     * solid black fill and differs only in its path.
     */
    private fun icon(name: String, pathBuilder: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
            .path(fill = SolidColor(Color.Black), pathBuilder = pathBuilder)
            .build()
}
