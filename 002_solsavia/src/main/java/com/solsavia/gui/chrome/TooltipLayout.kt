/*
 * Computes tooltip card placement inside the viewport and picks text colours that meet a 4.5
 * contrast ratio. The contrast uses sRGB relative luminance.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.Rect

/**
 * Pure placement and contrast rules for tooltip cards: clamping, edge
 * placement, and luminance-contrast selection.
 */
object TooltipLayout {
  const val PADDING = 8
  const val MARGIN = 5

  /** The full card rectangle for [width]x[height] near the cursor, clamped
   *  inside the viewport; flips to the cursor's left when it would not fit on
   *  the right. */
  fun place(mouseX: Int, mouseY: Int, width: Int, height: Int, viewportW: Int, viewportH: Int): Rect {
    // Each size is clamped to at least 1 and at most the viewport minus both margins. For example,
    // a 300-wide card in a 200-wide viewport becomes 190 wide.
    val w = width.coerceIn(1, (viewportW - 2 * MARGIN).coerceAtLeast(1))
    val h = height.coerceIn(1, (viewportH - 2 * MARGIN).coerceAtLeast(1))
    // The card starts 12 px right of the cursor when it fits before the right margin; otherwise it
    // ends 12 px left of the cursor. The clamp below still pulls it inside the margins.
    val preferredX = if (mouseX + 12 + w <= viewportW - MARGIN) mouseX + 12 else mouseX - w - 12
    // coerceAtLeast keeps the upper bound at MARGIN or above, so coerceIn never receives an
    // inverted range when the card fills the viewport.
    val x = preferredX.coerceIn(MARGIN, (viewportW - MARGIN - w).coerceAtLeast(MARGIN))
    val y = (mouseY - 12).coerceIn(MARGIN, (viewportH - MARGIN - h).coerceAtLeast(MARGIN))
    return Rect(x, y, w, h)
  }

  private fun luminance(color: Int): Double {
    fun channel(shift: Int): Double {
      val value = ((color shr shift) and 0xFF) / 255.0
      // Linearises one 8-bit sRGB channel before the channels are weighted.
      return if (value <= 0.04045) value / 12.92 else Math.pow((value + 0.055) / 1.055, 2.4)
    }
    return 0.2126 * channel(16) + 0.7152 * channel(8) + 0.0722 * channel(0)
  }

  fun contrast(a: Int, b: Int): Double {
    val hi = luminance(a)
    val lo = luminance(b)
    // The ratio runs from 1 for equal luminance to 21 for black on white, and the argument order
    // does not matter.
    return (maxOf(hi, lo) + 0.05) / (minOf(hi, lo) + 0.05)
  }

  const val TEXT = 0xFFE9EEF3.toInt()

  /** Pick [color] if it is readable (contrast ratio of at least 4.5) on
   *  [background], else lighten it toward white in twentieth steps until it
   *  is, falling back to white. */
  fun readable(color: Int, background: Int): Int {
    // Alpha is masked off, so every returned colour is plain RGB.
    val base = color and 0xFFFFFF
    if (contrast(base, background) >= 4.5) return base
    for (step in 1..20) {
      var lifted = 0
      for (shift in listOf(16, 8, 0)) {
        val c = (base shr shift) and 0xFF
        // Each channel moves step/20 of the way to 255 with integer division. For example, c=100
        // at step 5 gives 100+155*5/20 = 138.
        lifted = lifted or ((c + (255 - c) * step / 20) shl shift)
      }
      if (contrast(lifted, background) >= 4.5) return lifted
    }
    return 0xFFFFFF
  }
}
