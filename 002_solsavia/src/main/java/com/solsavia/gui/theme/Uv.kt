package com.solsavia.gui.theme

/** A rect in a sheet's own pixel space (u = left, v = top). */
data class Uv(val u: Int, val v: Int, val w: Int, val h: Int) {
    /** The same rect moved down by [frames] heights, for a vertically stacked strip. */
    fun frame(frames: Int): Uv = Uv(u, v + h * frames, w, h)
}
