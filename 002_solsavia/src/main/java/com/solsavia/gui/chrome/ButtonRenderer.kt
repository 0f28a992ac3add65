/*
 * Draws labelled buttons and square toggle cells through the Chrome primitives, using sprites from
 * the theme's widget texture and glyphs from IconSheet. It keeps no state: callers measure with
 * widthFor, then pass hover, enabled and active flags on every draw. Both shapes are drawn at half
 * the sheet's sprite size, so HEIGHT, TOGGLE_W and TOGGLE_H are the sizes callers should lay out
 * and hit-test against.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import com.solsavia.gui.theme.Ramp
import com.solsavia.gui.theme.SemanticTokens
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * The single GUI button / toggle helper — expedition screens route their
 * buttons and cycle-buttons through here so the whole board reads as one piece
 * of hardware.
 *
 * The button is a horizontally capped segment ([Chrome.hSlice]) stamped from
 * the [WidgetSheet.BUTTON] sprite (hover alt for hover); the toggle is the
 * [WidgetSheet.TOGGLE] square tool cell tinted to the state, with the glyph
 * drawn from [IconSheet].
 */
object ButtonRenderer {

    /** Displayed button height (half the sheet's sprite height). */
    val HEIGHT: Int = WidgetSheet.BUTTON.h / 2

    /** Horizontal padding each side of the label, in GUI px. */
    const val PAD = 4

    /** Natural button width for [label] at the current font scale. */
    fun widthFor(label: String): Int = class_310.method_1551().field_1772.method_1727(label) + PAD * 2

    /**
     * Draw a button at ([x],[y]) with total width [w] showing [label].
     * [hovered] selects the hover sprite; [enabled]=false draws a shadow
     * scrim + muted text (and never reads as hovered).
     */
    fun draw(
        g: class_332,
        theme: BoardTheme,
        x: Int,
        y: Int,
        w: Int,
        label: String,
        hovered: Boolean,
        enabled: Boolean = true,
        labelColor: Int = theme.textOnPanel,
    ) {
        // A disabled button never gets the hover sprite, even under the pointer.
        val sprite = if (hovered && enabled) WidgetSheet.BUTTON_HOVER else WidgetSheet.BUTTON
        // 16 source px caps become 8 GUI px per side; at w ≤ 16 hSlice stretches the whole sprite
        // instead.
        Chrome.textured { Chrome.hSlice(g, theme.widgets, x, y, w, sprite, WidgetSheet.BUTTON_CAP) }
        // The scrim is a plain fill over the drawn button, outside the textured block, HEIGHT px
        // tall.
        if (!enabled) g.method_25294(x, y, x + w, y + HEIGHT, Ramp.withAlpha(0xFF3D3D3D.toInt(), 153))
        val font: class_327 = class_310.method_1551().field_1772
        // When disabled, this fixed grey replaces any labelColor the caller passed.
        val color = if (enabled) labelColor else SemanticTokens.TEXT_DISABLED
        // Centers by measured width: w = 60 and a 40 px label puts it at x + 10; a label wider
        // than w gets a negative offset and overhangs both sides.
        g.method_51433(font, label, x + (w - font.method_1727(label)) / 2, y + 2, color, false)
    }

    /** Square tool-cell size, GUI px (half the sheet's sprite size). */
    val TOGGLE_W: Int = WidgetSheet.TOGGLE.w / 2
    /**
     * Integer halves, matching the size spriteHalf draws the cell at.
     */
    val TOGGLE_H: Int = WidgetSheet.TOGGLE.h / 2

    /**
     * Draw a square toggle tool cell at ([x],[y]) carrying [glyph], tinted to
     * the state. Hover or [active] lifts the cell.
     */
    fun toggle(
        g: class_332,
        theme: BoardTheme,
        x: Int,
        y: Int,
        glyph: IconSheet.Glyph,
        active: Boolean,
        hovered: Boolean,
    ) {
        // Active and hovered share the lifted sprite, so an active cell looks the same with or
        // without the pointer.
        val sprite = if (hovered || active) WidgetSheet.TOGGLE_HOVER else WidgetSheet.TOGGLE
        Chrome.textured {
            // For a 16 px cell the glyph offset is (16 - 8) / 2 = 4 px on each axis.
            Chrome.spriteHalf(g, theme.widgets, x, y, sprite)
            // The 8px glyph centered in the cell, toned POSITIVE when active.
            IconSheet.drawSized(
                g, x + (TOGGLE_W - 8) / 2, y + (TOGGLE_H - 8) / 2, 8, glyph,
                if (active) IconSheet.Tone.POSITIVE else IconSheet.Tone.MUTED,
            )
        }
    }
}
