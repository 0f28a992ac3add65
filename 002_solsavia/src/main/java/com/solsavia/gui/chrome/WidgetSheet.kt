/*
 * Maps named regions of a 256×256 widget texture to Uv rects, so each tone's sheet can be sliced
 * with the same coordinates. Base rects are written as literal Uv values. Their hover and selected
 * states are derived with Uv.frame, so moving a base rect moves its variants with it. The *_CAP
 * constants give fixed end sizes for the tiled pieces, and SCALE converts texels to GUI pixels.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.Uv

/**
 * Named UV coordinates into the board widget sheet
 * (`textures/gui/board/<slug>/widgets.png`).
 *
 * Hover and selected variants are further frames of their base rect ([Uv.frame]).
 * [PANEL_CORNER] is the panel frame's corner size.
 */
object WidgetSheet {
    /** Sheet dimensions in texels. */
    const val W = 256
    /**
     * With SCALE at 0.5, every rect draws at half its texel size: the 64×64 slot well, for
     * example, covers 32×32 GUI px.
     */
    const val H = 256

    /** Logical GUI px per sheet texel. */
    const val SCALE = 0.5f

    /** Panel frame corner size. */
    const val PANEL_CORNER = 16

    /** Plain slot well. */
    val SLOT = Uv(0, 0, 64, 64)

    /** Slot well, hover frame. */
    val SLOT_HOVER = SLOT.frame(1)

    /** Tiled row-card surface, with hover and selected frames. */
    val ROW_CARD = Uv(64, 0, 34, 64)
    /**
     * Derived from ROW_CARD, so the hover and selected frames always share its 34×64 size.
     */
    val ROW_CARD_HOVER = ROW_CARD.frame(1)
    /**
     * Frame 2 is the selected state; only the row card declares one.
     */
    val ROW_CARD_SELECTED = ROW_CARD.frame(2)
    /**
     * The row card's cap is 16 texels wide.
     */
    const val ROW_CARD_CAP = 16

    /** Tiled button. */
    val BUTTON = Uv(98, 0, 34, 24)
    /**
     * BUTTON declares only a hover frame, with no selected state.
     */
    val BUTTON_HOVER = BUTTON.frame(1)
    /**
     * The button cap matches the row card's at 16 texels.
     */
    const val BUTTON_CAP = 16

    /** Tiled toggle rocker. */
    val TOGGLE = Uv(98, 48, 24, 20)
    /**
     * The toggle rocker gets a hover frame but no cap constant.
     */
    val TOGGLE_HOVER = TOGGLE.frame(1)

    /**
     * Tiled panel FRAME (48 texels). Corners are drawn at [PANEL_CORNER].
     */
    val PANEL = Uv(132, 0, 48, 48)

    /** Scrollbar track. */
    val SCROLL_TRACK = Uv(132, 48, 12, 2)

    /** Scrollbar thumb and its hover frame. */
    val SCROLL_THUMB = Uv(132, 52, 12, 18)
    /**
     * The thumb hover is derived from SCROLL_THUMB like the other variants.
     */
    val SCROLL_THUMB_HOVER = SCROLL_THUMB.frame(1)
    /**
     * The thumb cap is half the size of the card and button caps.
     */
    const val SCROLL_THUMB_CAP = 8

    /** XP bar track + fills. */
    val BAR_TRACK = Uv(146, 48, 2, 12)
    /**
     * The track and both fills share the same 2×12 size, so swapping one fill for the other never
     * changes bar geometry.
     */
    val BAR_FILL = Uv(150, 48, 2, 12)
    /**
     * Sits 4 texels right of BAR_FILL on the same row.
     */
    val BAR_FILL_GREAT = Uv(154, 48, 2, 12)

    // ---- Decor specks ---------------------------------------------------
    /** Pin. */
    val DECOR_PIN = Uv(180, 0, 24, 24)

    /** Alternate pin. */
    val DECOR_PIN_ALT = Uv(180, 24, 24, 24)

    /** Coiled paper curl (tiers 1 and 3). */
    val DECOR_CURL = Uv(180, 48, 24, 24)

    /** Sparkle. */
    val DECOR_STAR = Uv(180, 72, 24, 24)

    /** Wax stamp. */
    val DECOR_WAX = Uv(180, 96, 24, 24)
}
