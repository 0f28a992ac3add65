/*
 * Paints a team cell in layers: the well sprite, a one-pixel border split between two colours, and
 * state marks on top. decorate fills over the cell, and when locked it fills over all of it, so it
 * covers anything drawn there before. Only the sprite and icon draws turn blending on, each inside
 * its own try/finally.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import com.solsavia.gui.theme.SemanticTokens
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_332

/**
 * A célula da equipe: o fundo, a borda de tipos e as marcas de seleção e bloqueio.
 */
object SlotRenderer {

    /**
     * Half the width of SLOT on the widget sheet. typeBorder and decorate place everything
     * relative to this size.
     */
    val SIZE: Int = WidgetSheet.SLOT.w / 2

    /** O fundo da célula, vazia ou ocupada. */
    fun drawWell(g: class_332, theme: BoardTheme, x: Int, y: Int, hovered: Boolean) {
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try {
            Chrome.spriteHalf(
                g, theme.widgets, x, y,
                if (hovered) WidgetSheet.SLOT_HOVER else WidgetSheet.SLOT,
            )
        } finally { RenderSystem.disableBlend() }
    }

    /**
     * Borda de duas cores: a metade esquerda em [primary], a direita em [secondary].
     */
    fun typeBorder(g: class_332, x: Int, y: Int, primary: Int, secondary: Int) {
        // The top and bottom rows split at mid. The side columns leave out the first and last row,
        // so the corner pixels keep the colour those rows gave them.
        val mid = x + SIZE / 2
        g.method_25294(x, y, mid, y + 1, primary)
        g.method_25294(mid, y, x + SIZE, y + 1, secondary)
        g.method_25294(x, y + SIZE - 1, mid, y + SIZE, primary)
        g.method_25294(mid, y + SIZE - 1, x + SIZE, y + SIZE, secondary)
        g.method_25294(x, y + 1, x + 1, y + SIZE - 1, primary)
        g.method_25294(x + SIZE - 1, y + 1, x + SIZE, y + SIZE - 1, secondary)
    }

    /**
     * Marca a célula: [selected] com um contorno e um visto, [locked] com um véu e um cadeado.
     * Com [removeHovered], o visto vira uma cruz.
     */
    fun decorate(g: class_332, x: Int, y: Int, selected: Boolean, locked: Boolean, removeHovered: Boolean = false) {
        // A locked cell shows only the lock, even when it is also selected.
        if (selected && !locked) {
            g.method_25294(x + 1, y + 1, x + SIZE - 1, y + SIZE - 1, 0x1455FF55)
            g.method_49601(x + 1, y + 1, SIZE - 2, SIZE - 2, 0xFF97F0AA.toInt())
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            try {
                // A 10 px icon placed at SIZE − 11 ends one pixel short of the right and bottom
                // edges, the same corner the lock uses.
                IconSheet.drawSized(g, x + SIZE - 11, y + SIZE - 11, 10,
                    if (removeHovered) IconSheet.Glyph.CROSS else IconSheet.Glyph.CHECK,
                    if (removeHovered) IconSheet.Tone.NEGATIVE else IconSheet.Tone.POSITIVE)
            } finally { RenderSystem.disableBlend() }
        }
        if (locked) {
            // The veil covers the whole cell, type border included.
            g.method_25294(x, y, x + SIZE, y + SIZE, SemanticTokens.EXPEDITION_LOCKED_WASH)
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            try { IconSheet.drawSized(g, x + SIZE - 11, y + SIZE - 11, 10,
                IconSheet.Glyph.LOCK, IconSheet.Tone.NEGATIVE) } finally { RenderSystem.disableBlend() }
        }
    }
}
