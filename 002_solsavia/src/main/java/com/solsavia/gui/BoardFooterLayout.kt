/*
 * Stacks fixed-height rows down a box with 2px insets and 1px between rows, and places
 * right-aligned action slots inside any row.
 */
package com.solsavia.gui

import com.solsavia.gui.chrome.ButtonRenderer

import kotlin.ranges.coerceAtLeast

/** Row pitch and placement for a list of button-height rows inside [bounds]. */
class BoardFooterLayout(private val bounds: Rect) {
    private val rowHeight = ButtonRenderer.HEIGHT
    private val pitch = rowHeight + 1

    /**
     * How many whole rows fit below the 2px top inset: the +1 lets the last row fit without its
     * trailing 1px gap, so it may end 1px above the bottom; row() does not check an index against
     * this count.
     */
    val visibleRows: Int = ((bounds.h - 2 + 1) / pitch).coerceAtLeast(0)

    fun row(index: Int): Rect = Rect(bounds.x + 2, bounds.y + 2 + index * pitch, bounds.w - 4, rowHeight)

    /** A right-aligned action of the given width inside row [index]. */
    fun action(index: Int, width: Int): Rect = row(index).let { actionRow ->
        Rect(actionRow.right - width, actionRow.y, width, actionRow.h)
    }
}
