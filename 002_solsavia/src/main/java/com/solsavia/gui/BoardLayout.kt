/*
 * Computes every fixed on-screen rectangle of the board from the window origin by offsetting
 * hard-coded GUI-relative numbers through r(), which adds the FRAME border. Row and cell helpers
 * derive list and grid positions from the shared 34px pitch constants. All values are fixed at
 * construction, so a moved window needs a new instance.
 */
package com.solsavia.gui

import com.solsavia.gui.chrome.ButtonRenderer
import com.solsavia.gui.chrome.Panel
import com.solsavia.gui.chrome.Scrollbar
import com.solsavia.gui.chrome.SlotRenderer
import com.solsavia.gui.chrome.TierBadge

/**
 * Geometry of the expedition board in screen coordinates, computed once from the window
 * origin: title and stats bars, the expedition list and Pokémon grid panels with their
 * scrollbars, the selection bar, the two bottom panels and the augment modal.
 */
class BoardLayout(val originX: Int, val originY: Int) {
    val window = Rect(originX, originY, GUI_W, GUI_H)

    val titleBar = r(2, 2, GUI_W - 24, 14)
    /**
     * The close button spans GUI x 324 to 336, inside the right end of the title bar, which
     * reaches 338.
     */
    val closeButton = r(GUI_W - 36, 3, 12, 12)

    val statsBar = r(2, 17, GUI_W - 24, 24)

    /** Toggles in the header of the expedition panel. */
    val hideLockedToggle = r(124, 43, ButtonRenderer.TOGGLE_W, ButtonRenderer.TOGGLE_H)
    val sortOrderToggle = r(138, 43, ButtonRenderer.TOGGLE_W, ButtonRenderer.TOGGLE_H)
    val goButton = r(302, 174, 30, 14)

    val expPanel = r(4, 42, 148, 128)
    val expField = r(6, 54, 138, 114)
    val expScroll = r(144, 54, Scrollbar.WIDTH, 114)

    val pokePanel = r(156, 42, 180, 128)
    val filterBar = r(158, 54, 176, 12)
    val pokeGrid = r(158, 67, 170, 102)
    val pokeScroll = r(328, 67, Scrollbar.WIDTH, POKE_FIELD_H)

    /** Full-width strip above the bottom panels. */
    val selectionBar = r(4, 172, 332, 18)

    /** Left bottom panel and its content field. */
    val activePanel = r(4, 192, 164, 42)
    val activeField = r(6, 204, 160, 28)

    val rewardPanel = r(172, 192, 164, 42)
    val rewardField = r(174, 204, 160, 28)

    /** Modal centered in the window. */
    val augmentModal = Rect(originX + 70, originY + 50, 220, 160)

    /** A single expedition card row, pitched like the Pokémon grid. */
    fun expRow(row: Int): Rect {
        // Row 2 starts 68px below expField's top; the space between cards is EXP_PITCH minus
        // Panel.CARD_HEIGHT.
        return Rect(expField.x, expField.y + row * EXP_PITCH, expField.w, Panel.CARD_HEIGHT)
    }

    /** Tier badge at the bottom-right of a [expRow] card. */
    fun expTierBadge(row: Int): Rect {
        val card = expRow(row)
        val s = TierBadge.SIZE
        val inset = 4
        val bottomInset = 3
        // A 9px square inset 4px from the card's right edge and 3px from its bottom edge.
        return Rect(card.right - s - inset, card.bottom - s - bottomInset, s, s)
    }

    /** A Pokémon grid cell at zero-based [col]/[row]. */
    fun pokeCell(col: Int, row: Int): Rect {
        val s = SlotRenderer.SIZE
        // Column 4, row 2 lands 136px right of and 68px below pokeGrid's corner.
        return Rect(pokeGrid.x + col * POKE_PITCH, pokeGrid.y + row * POKE_PITCH, s, s)
    }

    /** All GUI-relative coordinates (0,0 = GUI origin, i.e. 10px inside the window) are shifted by +10/+10. */
    private fun r(x: Int, y: Int, w: Int, h: Int): Rect =
        Rect(originX + FRAME + x, originY + FRAME + y, w, h)

    companion object {
        const val FRAME = 10
        const val GUI_W = 360
        const val GUI_H = 260

        /** Per-card vertical pitch for the expedition list. */
        const val EXP_PITCH = 34

        const val POKE_PITCH = 34
        const val POKE_COLS = 5
        const val POKE_ROWS = 3

        /** Height of the Pokémon slots field. */
        const val POKE_FIELD_H = 101

        // Three cards at a 34px pitch take 102px, which fits the 114px-high expField; POKE_VISIBLE
        // is the 15 cells of the 5 by 3 grid.
        const val EXP_VISIBLE = 3
        const val POKE_VISIBLE = POKE_COLS * POKE_ROWS
    }
}
