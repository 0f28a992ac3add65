/*
 * Draws a horizontal progress bar from two sprites of the theme's widget sheet: a full-width
 * track, then a fill laid over its left part. The fill width comes from the clamped progress
 * fraction, and both draws share one blend-enabled block.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import net.minecraft.class_332

/**
 * The XP / progress bar — a recessed track with a lit fill.
 *
 * The bar is half the sheet's authored height ([HEIGHT]); the fill's width
 * tracks the progress fraction, clamped to [0,1].
 *
 * The track is a plain (stretched) sprite; the fill is clipped to the
 * fraction width so it grows/shrinks with progress.
 */
object BarRenderer {

    /**
     * Integer half of the track sprite's height; a 13-px sprite would give 6.
     */
    val HEIGHT: Int = WidgetSheet.BAR_TRACK.h / 2

    /**
     * Draw a bar at ([x],[y]) of total width [w] showing [progress] (0..1).
     * [great] swaps the fill for the "great" fill sprite.
     */
    fun draw(g: class_332, theme: BoardTheme, x: Int, y: Int, w: Int, progress: Float, great: Boolean = false) {
        // A zero or negative width returns before the blend setup, so nothing at all is drawn.
        if (w <= 0) return
        val p = progress.coerceIn(0f, 1f)
        Chrome.textured {
            // Track (recessed well).
            Chrome.sprite(g, theme.widgets, x, y, w, HEIGHT, WidgetSheet.BAR_TRACK)
            // Fill (clipped to the progress fraction).
            val fillW = (w * p).toInt()
            // Drawn after the track so it sits on top; a fraction too small for one pixel draws no
            // fill.
            if (fillW > 0) {
                val fill = if (great) WidgetSheet.BAR_FILL_GREAT else WidgetSheet.BAR_FILL
                Chrome.sprite(g, theme.widgets, x, y, fillW, HEIGHT, fill)
            }
        }
    }
}
