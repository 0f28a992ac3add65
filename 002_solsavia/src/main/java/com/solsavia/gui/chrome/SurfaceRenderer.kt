/*
 * Paints flat, theme-coloured boxes out of filled rectangles, where each later fill paints over
 * the earlier ones.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.BoardTheme
import net.minecraft.class_332

/**
 * Superfícies planas pintadas com as cores do tema.
 */
object SurfaceRenderer {

    /**
     * Área rebaixada: fundo em `surface`, sombra no topo e à esquerda, luz na base e à direita.
     */
    fun inset(g: class_332, theme: BoardTheme, x: Int, y: Int, w: Int, h: Int) {
        g.method_25294(x, y, x + w, y + h, theme.surface)
        g.method_25294(x, y, x + w, y + 1, theme.recess)
        g.method_25294(x, y, x + 1, y + h, theme.recess)
        // The lit edges are painted last, so the bottom-left and top-right corner pixels end up
        // lit rather than recessed.
        g.method_25294(x, y + h - 1, x + w, y + h, theme.material.lit)
        g.method_25294(x + w - 1, y, x + w, y + h, theme.material.lit)
    }

    /**
     * Faixa de título: fundo escuro, barra de acento à esquerda e linha clara na base.
     */
    fun heading(g: class_332, theme: BoardTheme, x: Int, y: Int, w: Int, h: Int) {
        g.method_25294(x, y, x + w, y + h, theme.material.dark)
        g.method_25294(x, y, x + 2, y + h - 1, theme.accent.body)
        // Starting at x + 2 leaves the two bottom pixels under the accent bar in the dark fill.
        g.method_25294(x + 2, y + h - 1, x + w, y + h, theme.material.lit)
    }
}
