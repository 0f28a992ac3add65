/*
 * Draws tooltip cards using state that lasts across frames. beginFrame must run once per frame
 * before draw: draw marks the tooltip visible and records the scroll limit that scroll then
 * checks. Content is wrapped, the title is capped at three lines with the rest pushed into the
 * body rows, and only the window of rows that fits the viewport is drawn. Each glyph colour is
 * lifted to readable contrast against the theme surface and memoised per colour pair.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme

import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5481

/**
 * Stateful tooltip drawer: wraps and paginates long cards against the
 * viewport, owns the scroll offset and the colour-readability cache, and draws
 * the card as a floating panel.
 */
class TooltipRenderer {
  /**
   * Grows with each distinct glyph-colour and background pair and is never cleared.
   */
  private val colors = mutableMapOf<Pair<Int, Int>, Int>()
  private var lastContent: List<class_2561> = emptyList()
  private var offset = 0
  private var maxOffset = 0
  private var visible = false

  /** Reset the per-frame pagination bookkeeping; forgets the last content and
   *  scroll position once a frame passed without a tooltip. */
  fun beginFrame() {
    // visible still holds the previous frame's value here. If no draw happened in that frame, the
    // next tooltip starts unscrolled.
    if (!visible) { lastContent = emptyList(); offset = 0 }
    visible = false
    maxOffset = 0
  }

  /** Mouse wheel over a scrollable tooltip pages its lines; returns whether
   *  the wheel was consumed. */
  fun scroll(amount: Double): Boolean {
    if (!visible || maxOffset == 0 || amount == 0.0) return false
    // Positive amounts move two rows back, negative ones two rows forward. The result is clamped
    // to the maxOffset set by the last draw.
    offset = (offset + if (amount > 0) -2 else 2).coerceIn(0, maxOffset)
    return true
  }

  // Re-tints each glyph so it stays readable on the background; results are
  // cached per colour pair.
  private fun readable(line: class_5481, background: Int): class_5481 =
    class_5481 { sink ->
      line.accept { index, style, codePoint ->
        val raw = style.method_10973()?.method_27716() ?: TooltipLayout.TEXT
        // Glyphs without a colour fall back to TooltipLayout.TEXT. Caching by this pair avoids
        // repeating the 20-step lightening search for every glyph.
        val pair = raw to background
        val color = colors.getOrPut(pair) { TooltipLayout.readable(raw, background) }
        sink.accept(index, style.method_36139(color), codePoint)
      }
    }

  fun draw(g: class_332, font: class_327, theme: BoardTheme, content: List<class_2561>, mouseX: Int, mouseY: Int, viewportW: Int, viewportH: Int) {
    if (content.isEmpty()) return
    visible = true

    // Changed content restarts at the top, and a snapshot is kept for next frame's comparison.
    if (content != lastContent) { offset = 0; lastContent = content.toList() }
    val pad = TooltipLayout.PADDING
    val wrapWidth = minOf(250, viewportW - 2 * TooltipLayout.MARGIN - 2 * pad).coerceAtLeast(1)
    // With a single entry there is no title, and that entry becomes the body. Wrapped title lines
    // past three move to the front of the scrollable rows.
    val rawTitle = if (content.size > 1) font.method_1728(content[0], wrapWidth) else emptyList()
    val title = rawTitle.take(3)
    val titleOverflow = rawTitle.drop(3)
    val body = (if (content.size > 1) content.subList(1, content.size) else content)
      .flatMap { font.method_1728(it, wrapWidth).ifEmpty { listOf(class_5481.field_26385) } }
    val lines = titleOverflow + body
    val lineH = font.field_2000 + 3
    val titleHeight = if (content.size > 1) title.size * lineH + 6 else 0
    // Each row is font height plus 3; the -3 drops the gap after the last row.
    val innerHeight = titleHeight + lines.size * lineH - 3
    val full = pad * 2 + innerHeight
    val availableHeight = (viewportH - 2 * TooltipLayout.MARGIN).coerceAtLeast(1)
    val hint = class_2561.method_43471("gui.cobblemon_expeditions.tooltip_scroll").string
    val hintHeight = if (full > availableHeight) lineH + 5 else 0
    // For example, with availableHeight 190, pad 8, no title, lineH 12 and a 17 px hint:
    // (190-16-0-17+3)/12 = 13 rows.
    val visibleRows = ((availableHeight - 2 * pad - titleHeight - hintHeight + 3) / lineH).coerceAtLeast(1)
    // offset is clamped again because the content or viewport may have shrunk since the last
    // scroll.
    maxOffset = (lines.size - visibleRows).coerceAtLeast(0)
    offset = offset.coerceIn(0, maxOffset)
    val shown = lines.drop(offset).take(visibleRows)
    val contentWidth = (title + lines).maxOfOrNull { font.method_30880(it) } ?: 0
    val hintWidth = if (full > availableHeight) font.method_1727(hint) else 0
    // The hint can widen the card only up to wrapWidth; it is cut to fit when drawn.
    val w = maxOf(contentWidth, minOf(hintWidth, wrapWidth)) + pad * 2
    val h = pad * 2 + titleHeight + shown.size * lineH - 3 + hintHeight

    val placed = TooltipLayout.place(mouseX, mouseY, w, h, viewportW, viewportH)
    val x = placed.x
    val y = placed.y
    // method_22903 here is paired with method_22909 in the outer finally, so the change is undone
    // even if drawing throws.
    g.method_51448().method_22903()
    g.method_51448().method_46416(0f, 0f, 200f)
    try {
      Panel.floating(g, theme, x, y, placed.w, placed.h)

      // Region inset by 2 px on each side; the inner finally always calls method_44380 to undo it.
      g.method_44379(x + 2, y + 2, placed.right - 2, placed.bottom - 2)
      try {
        var ty = y + pad
        for (line in title) {
          g.method_51430(font, readable(line, theme.surface), x + pad, ty, TooltipLayout.TEXT, false)
          ty += lineH
        }
        // Body rows start below the whole title block, whose height includes a 6 px gap.
        ty = y + pad + titleHeight
        shown.forEach {
          g.method_51430(font, readable(it, theme.surface), x + pad, ty, TooltipLayout.TEXT, false)
          ty += lineH
        }
        if (full > availableHeight) {
          // Scroll hint pinned to the bottom of the card, cut to its inner width.
          val fy = placed.bottom - pad - font.field_2000
          g.method_51433(font, font.method_27523(hint, placed.w - pad * 2), x + pad, fy, 0xFFBCC8D1.toInt(), false)
        }
      } finally { g.method_44380() }
    } finally {
      g.method_51448().method_22909()
    }
  }
}
