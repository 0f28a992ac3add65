/*
 * Splits one bar into four side-by-side slots: clear and best are packed against the right edge,
 * type has a fixed 58 width on the left, and search takes the rest.
 */
package com.solsavia.gui

import kotlin.ranges.coerceIn

/**
 * The filter bar's controls in one row: type selector on the left, clear and best buttons
 * right-aligned, and the search field taking the space in between.
 */
class BoardFilterLayout(bounds: Rect, bestLabelWidth: Int, clearLabelWidth: Int) {
    private val gap = 2
    private val bestWidth = (bestLabelWidth + 8).coerceIn(24, 44)
    private val clearWidth = (clearLabelWidth + 8).coerceIn(22, 36)

    val clear = Rect(bounds.right - clearWidth, bounds.y, clearWidth, bounds.h)
    val best = Rect(clear.x - gap - bestWidth, bounds.y, bestWidth, bounds.h)
    val type = Rect(bounds.x, bounds.y, 58, bounds.h)
    /**
     * Search width is not clamped, so it shrinks as the best and clear labels get wider.
     */
    val search = Rect(type.right + gap, bounds.y, best.x - gap - type.right - gap, bounds.h)
}
