/*
 * Draws one line of text clipped to a box, and when the text is wider than the box, slides it left
 * and back on a timer. Each key remembers the text, width and start time last drawn, so the motion
 * carries on across frames and starts over from the first pause when the text or the width
 * changes.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.Rect
import net.minecraft.class_156
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Texto que não cabe na largura dada: em vez de truncado, rola de um lado a outro.
 */
class ScrollingText {

    private val entries = LinkedHashMap<String, Entry>()

    private data class Entry(val text: String, val width: Int, val startedAt: Long)

    /**
     * Desenha [text] em [bounds], rolando-o se for mais largo. O relógio da rolagem recomeça quando
     * o texto ou a largura mudam para a mesma [key].
     */
    fun draw(g: class_332, font: class_327, key: String, text: String, bounds: Rect, color: Int) {
        if (bounds.w <= 0) return
        val now = class_156.method_658()
        // A key seen again with the same text and width keeps its start time; anything else
        // replaces the entry with one that starts now.
        val entry = entries[key]?.takeIf { it.text == text && it.width == bounds.w }
            ?: Entry(text, bounds.w, now).also { entries[key] = it }
        // Positive only when the text is wider than the box; zero or less keeps the text still.
        val overflow = font.method_1727(text) - bounds.w
        val shift = offset(now - entry.startedAt, overflow)
        // Recorta o desenho à caixa, para o texto deslocado não sair dela.
        g.method_44379(bounds.x, bounds.y, bounds.right, bounds.bottom)
        try {
            g.method_51433(font, text, bounds.x - shift, bounds.y, color, false)
        } finally {
            g.method_44380()
        }
    }

    companion object {
        /** Pausa em cada ponta antes de mudar de sentido. */
        private const val PAUSE_MS = 1_500L

        /** Tempo por pixel de deslocamento. */
        private const val STEP_MS = 100L

        /**
         * Deslocamento em pixels após [elapsedMs]: pausa, avança até o fim, pausa e volta.
         */
        fun offset(elapsedMs: Long, overflow: Int): Int {
            if (overflow <= 0) return 0
            val travel = overflow * STEP_MS
            // Overflow 5 gives travel 500 and cycle 4000 ms. At t 1750 the shift is 2, from 2000
            // to 3499 it stays at 5, and at 3800 it is back to 2.
            val cycle = 2 * (PAUSE_MS + travel)
            // A negative elapsed time counts as zero.
            val t = (elapsedMs.coerceAtLeast(0) % cycle)
            return when {
                t < PAUSE_MS -> 0                                                   // pausa no início
                t < PAUSE_MS + travel -> ((t - PAUSE_MS) / STEP_MS).toInt()         // avança
                t < 2 * PAUSE_MS + travel -> overflow                               // pausa no fim
                else -> overflow - ((t - 2 * PAUSE_MS - travel) / STEP_MS).toInt()  // volta
            }
        }
    }
}
