/*
 * Draws the theme's boxes from its widget sheet: a stretched region background, the same
 * background over an offset shadow, and fixed-height list cards in three states. Each method turns
 * on default blending and turns it off again in a finally block, so a draw that throws never
 * leaves blending on for whatever renders next.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_332

/**
 * Painel e cartão — as caixas que delimitam regiões, desenhadas a partir da folha de widgets do tema.
 */
object Panel {

    const val CORNER: Int = 8

    /** O fundo de uma região, em 9-slice. */
    fun draw(g: class_332, theme: BoardTheme, x: Int, y: Int, w: Int, h: Int) {
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try {
            Chrome.nineSlice(g, theme.widgets, x, y, w, h, WidgetSheet.PANEL, WidgetSheet.PANEL_CORNER)
        } finally { RenderSystem.disableBlend() }
    }

    /**
     * A mesma caixa, com uma sombra por baixo: o próprio painel tingido de preto translúcido e
     * deslocado 3px para a direita e para baixo.
     */
    fun floating(g: class_332, theme: BoardTheme, x: Int, y: Int, w: Int, h: Int) {
        g.method_51452()
        // A cor do shader é global: guardada aqui e reposta depois de pintar a sombra.
        val savedColor = RenderSystem.getShaderColor().copyOf()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try {
            // Black at 176/255 alpha tints the whole nine-slice, so the shadow has exactly the
            // panel's shape.
            RenderSystem.setShaderColor(0f, 0f, 0f, 176f / 255f)
            Chrome.nineSlice(g, theme.widgets, x + 3, y + 3, w, h, WidgetSheet.PANEL, WidgetSheet.PANEL_CORNER)
        } finally {
            RenderSystem.setShaderColor(savedColor[0], savedColor[1], savedColor[2], savedColor[3])
            RenderSystem.disableBlend()
        }
        // The panel is drawn after the shadow, so it covers all of the shadow except a 3px band on
        // the right and bottom. draw turns blending on again by itself.
        draw(g, theme, x, y, w, h)
    }

    // ---- Cartão de linha ([CardState]) ----
    /** Estado de um cartão de linha. */
    enum class CardState { NORMAL, HOVER, SELECTED }
    /**
     * Altura canônica de um cartão de linha: metade da fita ([WidgetSheet.ROW_CARD]).
     */
    val CARD_HEIGHT: Int = WidgetSheet.ROW_CARD.h / 2

    /** O cartão de uma linha da lista, com a fita que corresponde ao [state]. */
    fun card(g: class_332, theme: BoardTheme, x: Int, y: Int, w: Int, state: CardState) {
        // Each state picks its own strip on the sheet, but CARD_HEIGHT comes only from ROW_CARD,
        // so the three strips are taken to be the same height.
        val uv = when (state) {
            CardState.NORMAL -> WidgetSheet.ROW_CARD
            CardState.HOVER -> WidgetSheet.ROW_CARD_HOVER
            CardState.SELECTED -> WidgetSheet.ROW_CARD_SELECTED
        }
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try {
            // `hSlice`, não `nineSlice`: o cartão tem altura fixa e só estica na horizontal.
            Chrome.hSlice(g, theme.widgets, x, y, w, uv, WidgetSheet.ROW_CARD_CAP)
        } finally { RenderSystem.disableBlend() }
    }
}
