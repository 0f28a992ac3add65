/*
 * Works out the uniform shrink factor, centering origin and pointer mapping that let a fixed-size
 * logical canvas fit the viewport. The factor from factor feeds both originX/originY and
 * toLogical, so rendering and hit-testing use the same scale.
 */
package com.solsavia.gui.chrome

/**
 * Effective GUI-scale math for the expeditions board.
 *
 * The board lays out on a fixed LOGICAL canvas. At high Minecraft GUI scales
 * that canvas can exceed the viewport, so the board scales DOWN uniformly to
 * fit and stays wholly on-screen.
 *
 * Pure geometry. The screen divides its render-time offset origins and pointer
 * coordinates by the [factor] returned here.
 */
object GuiScale {
    /**
     * The uniform scale that fits a logical [guiW]×[guiH] canvas into a
     * [viewportW]×[viewportH] viewport. `1f` while it already fits (never upscale);
     * a shrink factor < 1 once it must. `1f` for a non-positive viewport size.
     */
    fun factor(viewportW: Int, viewportH: Int, guiW: Int, guiH: Int): Float {
        // A zero or negative viewport falls back to 1f, so no divide-by-zero or inverted scale is
        // produced.
        if (viewportW <= 0 || viewportH <= 0) return 1f
        // Example: a 320×240 viewport and a 400×200 canvas give min(1, 0.8, 1.2) = 0.8.
        return minOf(1f, viewportW / guiW.toFloat(), viewportH / guiH.toFloat())
    }

    /** Screen-space left offset that centers the board horizontally at [scale]. */
    fun originX(viewportW: Int, guiW: Int, scale: Float): Int =
        (viewportW / (2f * scale) - guiW / 2f).toInt()

    /** Screen-space top offset that centers the board vertically at [scale]. */
    fun originY(viewportH: Int, guiH: Int, scale: Float): Int =
        (viewportH / (2f * scale) - guiH / 2f).toInt()

    /**
     * Project a raw screen-space mouse coordinate into the board's LOGICAL space
     * under an effective [scale] — the divide that inverts the render-time scale.
     */
    fun toLogical(mouse: Double, scale: Float): Double = if (scale == 1f) mouse else mouse / scale
}
