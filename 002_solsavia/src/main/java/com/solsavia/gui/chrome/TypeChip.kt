/*
 * Draws Cobblemon elemental type chips from a single-row icon sheet. The type's textureXMultiplier
 * picks the column, and Size picks the sheet and the drawn scale.
 */
package com.solsavia.gui.chrome

import com.cobblemon.mod.common.api.types.ElementalType
import com.mojang.blaze3d.systems.RenderSystem

import net.minecraft.class_2960
import net.minecraft.class_332

object TypeChip {
  enum class Size(
    internal val sheet: class_2960,
    internal val cell: Int,
    internal val px: Int,
  ) {
    /**
     * Each cell is drawn at half its texel size: 36 into 18, and 18 into 9 for TINY.
     */
    MEDIUM(class_2960.method_60655("cobblemon", "textures/gui/types.png"), 36, 18),
    TINY(class_2960.method_60655("cobblemon", "textures/gui/types_small.png"), 18, 9),
    ;

    /**
     * The sheet is one row of COLUMNS cells, for example 36*18 = 648 texels for MEDIUM.
     */
    internal val sheetWidth: Int get() = cell * COLUMNS
  }

  /** Drawn footprint in pixels for [size]. */
  fun size(size: Size = Size.MEDIUM): Int = size.px

  private const val COLUMNS = 18

  /** Draws the type's chip with its left edge at [x] and returns the next free
   *  x; a type outside the sheet draws nothing and returns [x]. */
  fun draw(g: class_332, x: Int, y: Int, type: ElementalType, size: Size = Size.MEDIUM): Int {
    val col = type.textureXMultiplier
    // Columns outside the sheet are rejected before any blend state is changed.
    if (col !in 0 until COLUMNS) return x
    RenderSystem.enableBlend()
    RenderSystem.defaultBlendFunc()
    try {
      // The source rect is exactly one icon cell wide; the 0.1 texel offset
      // keeps sampling clear of the neighbouring icon.
      g.method_25293(size.sheet,
        x, y, size.px, size.px,
        size.cell * col + 0.1f, 0f, size.cell, size.cell,
        size.sheetWidth, size.cell)
    } finally {
      // Blend is disabled in finally, so it is reset even if the draw throws.
      RenderSystem.disableBlend()
    }
    // Leaves a 1-pixel gap, so chaining the returned x lays chips out left to right.
    return x + size.px + 1
  }
}
