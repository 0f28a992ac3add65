/*
 * Draws a 9-pixel tier badge as a stack of rectangle fills. A corner-clipped dark outline comes
 * first, then a surface-coloured face and bevelled rims from the tier theme's fixture ramp. Last,
 * a pixel numeral chosen by the theme's tier is centred on the face in the accent's specular
 * colour.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme

import net.minecraft.class_332

/**
 * A small square tier badge: a bevelled plate in the tier's fixture ramp on a
 * dark material outline, with the tier drawn as a pixel numeral in the accent's
 * specular colour.
 */
object TierBadge {
  /**
   * Badge edge length in pixels. The fixed rim offsets and the glyph centring below are written
   * against this value.
   */
  const val SIZE = 9

  // Pixel rows for the numerals I to V; '1' marks a lit pixel.
  private val numerals = listOf(
    listOf("1", "1", "1", "1", "1"),
    listOf("101", "101", "101", "101", "101"),
    listOf("10101", "10101", "10101", "10101", "10101"),
    listOf("10101", "10101", "10101", "10101", "10010"),
    listOf("101", "101", "101", "101", "010"),
  )

  fun draw(g: class_332, tier: Int, x: Int, y: Int) {
    val theme = BoardTheme.of(tier)
    val ramp = theme.fixture
    val s = SIZE

    // Dark outline with clipped corners, then the face and its bevelled rims.
    g.method_25294(x + 1, y, x + s - 1, y + s, theme.material.dark)
    // Together with the 7x9 fill above it, this 9x7 fill covers the whole 9x9 square except its
    // four corner pixels, which gives the clipped outline.
    g.method_25294(x, y + 1, x + s, y + s - 1, theme.material.dark)
    g.method_25294(x + 1, y + 1, x + s - 1, y + s - 1, theme.surface) // face
    g.method_25294(x + 2, y + 1, x + s - 2, y + 2, ramp.lit) // top rim
    g.method_25294(x + 1, y + 2, x + 2, y + s - 2, ramp.body) // left rim
    g.method_25294(x + 2, y + s - 2, x + s - 2, y + s - 1, ramp.dark) // lower rim
    g.method_25294(x + s - 2, y + 2, x + s - 1, y + s - 2, ramp.dark) // right rim

    // theme.tier indexes the table from 1, so it must lie in 1..5 or the list lookup throws.
    val glyph = numerals[theme.tier - 1]
    // Centring uses integer halves: a 5-wide glyph starts (9-5)/2 = 2 in, a 3-wide one 3 in, a
    // 1-wide one 4 in, and all five rows start 2 down.
    val gx = x + (s - glyph[0].length) / 2
    val gy = y + (s - glyph.size) / 2
    glyph.forEachIndexed { row, line ->
      line.forEachIndexed { col, px ->
        if (px == '1') g.method_25294(gx + col, gy + row, gx + col + 1, gy + row + 1, theme.accent.specular)
      }
    }
  }
}
