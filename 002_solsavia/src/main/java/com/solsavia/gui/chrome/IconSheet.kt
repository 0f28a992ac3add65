/*
 * Looks up a glyph in a given tone on the theme's icon sheet and draws that cell through
 * Chrome.sprite, either at SIZE or at a square size the caller picks. Both draw methods use uv and
 * the same sheet dimensions, so a glyph comes from the same cell whatever size it is drawn at.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import com.solsavia.gui.theme.Uv
import net.minecraft.class_332

/**
 * Desenha os glifos da folha de ícones do tema ([BoardTheme.ICONS]), cada um num dos três tons.
 */
object IconSheet {

    /** Lado canônico de um ícone, em pixels de tela. */
    const val SIZE: Int = 16

    enum class Glyph { CROSS, CHEVRON_UP, CHEVRON_DOWN, SLASH, WARNING, LOCK, CLOCK, COIN, XP, CHECK, PLUS, MINUS, SEARCH, SORT_ASC, SORT_DESC, INFO, PIN, STAR }

    /** Tom do glifo; escolhe o bloco da folha em que o glifo é lido. */
    enum class Tone { MUTED, POSITIVE, NEGATIVE }

    /**
     * Must equal the number of Glyph entries, because uv uses it as the gap between tone blocks;
     * adding a glyph without raising it would make each tone's last cells overlap the next tone's
     * first ones.
     */
    private const val GLYPH_COUNT: Int = 18

    // Cada tom ocupa um bloco de GLYPH_COUNT células seguidas, lidas em linhas de COLUMNS células.
    private fun uv(glyph: Glyph, tone: Tone): Uv {
        // For example, CHECK (ordinal 9) in POSITIVE (ordinal 1) gives 18 + 9 = 27, so u = (27 %
        // 8) × 32 = 96 and v = (27 / 8) × 32 = 96. Reordering either enum moves glyphs to other
        // cells.
        val column = GLYPH_COUNT * tone.ordinal + glyph.ordinal
        return Uv(
            (column % COLUMNS) * CELL,
            (column / COLUMNS) * CELL,
            CELL,
            CELL,
        )
    }

    /** O ícone na sua altura canônica. */
    fun draw(g: class_332, x: Int, y: Int, glyph: Glyph, tone: Tone = Tone.MUTED) {
        Chrome.sprite(
            g, BoardTheme.ICONS, x, y, SIZE, SIZE, uv(glyph, tone),
            SHEET_W, SHEET_H,
        )
    }

    /**
     * O ícone numa altura escolhida, para quando o glifo é só uma marca de estado dentro de uma
     * célula ([SlotRenderer]).
     */
    fun drawSized(g: class_332, x: Int, y: Int, size: Int, glyph: Glyph, tone: Tone = Tone.MUTED) {
        Chrome.sprite(
            g, BoardTheme.ICONS, x, y, size, size, uv(glyph, tone),
            SHEET_W, SHEET_H,
        )
    }

    private const val CELL: Int = 32
    private const val COLUMNS: Int = 8

    private const val SHEET_W: Int = CELL * COLUMNS
    private const val SHEET_H: Int = 224
}
