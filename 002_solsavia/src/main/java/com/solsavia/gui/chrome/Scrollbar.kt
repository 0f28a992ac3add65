/*
 * Works out the thumb's size and position from the content height, visible height and scroll
 * offset, turns a cursor position back into an offset, and draws the track with the thumb on top.
 * thumbY and offsetForMouse both build on thumbHeight and maxOffset, so dragging through one and
 * redrawing through the other place the thumb in the same spot.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_332

/**
 * Barra de rolagem vertical: a geometria do pulgar e o seu desenho.
 */
object Scrollbar {

    /** Largura da barra: metade da largura de `SCROLL_TRACK` na folha. */
    val WIDTH: Int = WidgetSheet.SCROLL_TRACK.w / 2

    /** O pulgar nunca fica abaixo desta altura. */
    private const val MIN_THUMB: Int = 8

    fun isNeeded(content: Int, visible: Int): Boolean = content > visible

    /**
     * Zero when all content fits, and never negative.
     */
    fun maxOffset(content: Int, visible: Int): Int = (content - visible).coerceAtLeast(0)

    /** Altura do pulgar, proporcional à parte visível do conteúdo. */
    fun thumbHeight(trackH: Int, content: Int, visible: Int): Int {
        if (!isNeeded(content, visible)) return trackH
        val ratio = visible.toFloat() / content
        // Track 100, content 400, visible 100 gives 25. Content 10000 would give 1, which is
        // raised to 8. This range requires trackH to be at least MIN_THUMB, or coerceIn throws.
        return (trackH * ratio).toInt().coerceIn(MIN_THUMB, trackH)
    }

    /** Onde o topo do pulgar cai na pista, dado quanto a lista correu. */
    fun thumbY(trackY: Int, trackH: Int, content: Int, visible: Int, offset: Int): Int {
        val max = maxOffset(content, visible)
        if (max <= 0) return trackY
        val travel = trackH - thumbHeight(trackH, content, visible)
        // With the numbers above, max is 300 and travel is 75, so offset 150 puts the thumb's top
        // 37 px below trackY.
        return trackY + (travel * offset.toFloat() / max).toInt()
    }

    /** O offset que põe o centro do pulgar sob o cursor. */
    fun offsetForMouse(mouseY: Double, trackY: Int, trackH: Int, content: Int, visible: Int): Int {
        val max = maxOffset(content, visible)
        if (max <= 0) return 0
        val thumb = thumbHeight(trackH, content, visible)
        // Kept at 1 or more so the division below never divides by zero when the thumb fills the
        // track.
        val travel = (trackH - thumb).coerceAtLeast(1)
        // Subtracting half the thumb centres it on the cursor. With thumb 25 and travel 75, a
        // cursor 50 px down the track gives 37.5, which maps back to offset 150.
        val local = (mouseY - trackY - thumb / 2.0).coerceIn(0.0, travel.toDouble())
        return (local / travel * max).let { Math.round(it).toInt() }.coerceIn(0, max)
    }

    /**
     * Desenha a pista com a altura dada e, se o conteúdo não couber, o pulgar por cima.
     * [hovered] troca o pulgar pela sua variante de hover.
     */
    fun draw(g: class_332, theme: BoardTheme, x: Int, y: Int, trackH: Int, content: Int, visible: Int, offset: Int, hovered: Boolean = false) {
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try {
            Chrome.sprite(g, theme.widgets, x, y, WIDTH, trackH, WidgetSheet.SCROLL_TRACK)
            if (isNeeded(content, visible)) {
                val th = thumbHeight(trackH, content, visible)
                val ty = thumbY(y, trackH, content, visible, offset)
                Chrome.vSlice(g, theme.widgets, x, ty, th, if (hovered) WidgetSheet.SCROLL_THUMB_HOVER else WidgetSheet.SCROLL_THUMB, CORNER)
            }
        } finally { RenderSystem.disableBlend() }
    }

    private const val CORNER: Int = 8
}
