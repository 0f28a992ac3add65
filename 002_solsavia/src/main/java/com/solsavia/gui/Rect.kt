/*
 * An on-screen rectangle in GUI pixels, shared by the board layouts, the chrome and the board
 * screen. right and bottom are the first pixels past the rectangle, and contains tests the
 * half-open span, so a zero-size Rect such as EMPTY contains no point.
 */
package com.solsavia.gui

data class Rect(val x: Int, val y: Int, val w: Int, val h: Int) {
    val right: Int get() = x + w
    val bottom: Int get() = y + h

    fun contains(mx: Int, my: Int): Boolean = mx >= x && mx < right && my >= y && my < bottom

    companion object {
        val EMPTY = Rect(0, 0, 0, 0)
    }
}
