/*
 * Provides the drawing primitives every widget renderer builds on: a blend wrapper, whole-texture
 * plates, single UV-rect sprites, and sliced sprites. Each helper works out destination rectangles
 * and source rectangles, then calls sprite, which performs the one textured blit. The slice
 * helpers draw the source's caps or corners at half their texel size and stretch only the middle
 * texels, so edges keep their look at any width or height. When a destination is too small for the
 * caps, they stretch the whole sprite instead. Textured draws are meant to run inside textured so
 * blending is on.
 */
package com.solsavia.gui.chrome

import com.solsavia.gui.theme.Uv
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * GUI chrome primitives — the plate and untiled sliced panels / frames.
 *
 * Every helper is pure geometry over textured blits; they never re-decide
 * art. [nineSlice], [hSlice], [vSlice] and [spriteHalf] stretch authored
 * pieces symmetrically.
 *
 * Coordinates are GUI px in the current GUI matrix space; callers offset into
 * the panel.
 */
object Chrome {

    /**
     * Wrap a block of textured draws with the blend setup, torn down afterwards.
     */
    inline fun textured(body: () -> Unit) {
        // Blending is switched on and the default blend function set before any draw in body runs.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // The finally leaves blending disabled afterwards, even if a draw throws.
        try {
            body()
        } finally {
            RenderSystem.disableBlend()
        }
    }

    /**
     * Stamp the whole [texW]×[texH] texture [tex] at `(x,y)`.
     */
    fun plate(g: class_332, tex: class_2960, x: Int, y: Int, texW: Int, texH: Int) {
        // Maps the full texture 1:1 from its (0,0) corner, so the drawn size equals texW × texH.
        g.method_25293(tex, x, y, texW, texH, 0f, 0f, texW, texH, texW, texH)
    }

    /**
     * Draw the UV rect [uv] of sheet [tex] into `(x,y,dw,dh)`, with [texW]/
     * [texH] the full sheet dimensions. The general "sprite" primitive
     * buttons, toggles, bars and tabs are built from.
     */
    fun sprite(
        g: class_332,
        tex: class_2960,
        x: Int,
        y: Int,
        dw: Int,
        dh: Int,
        uv: Uv,
        texW: Int = 256,
        texH: Int = 256,
    ) {
        // Empty or negative destinations are skipped, which also lets slice helpers pass zero-size
        // middle pieces safely.
        if (dw <= 0 || dh <= 0) return
        // Scales the uv.w × uv.h source region into dw × dh; the 256 defaults assume a 256×256
        // sheet.
        g.method_25293(tex, x, y, dw, dh, uv.u.toFloat(), uv.v.toFloat(), uv.w, uv.h, texW, texH)
    }

    /**
     * Draw [uv] at HALF size, anchored top-left at `(x,y)` — the inset-tool
     * cell path. Icon glyphs use [IconSheet] instead.
     */
    fun spriteHalf(
        g: class_332, tex: class_2960, x: Int, y: Int, uv: Uv,
        texW: Int = 256, texH: Int = 256,
    ) {
        // Integer halving rounds odd sizes down: a 17×9 rect draws at 8×4.
        sprite(g, tex, x, y, uv.w / 2, uv.h / 2, uv, texW, texH)
    }

    /**
     * Horizontally cap-aware slice of a bar/button sprite: the left/right
     * `capTex`-px caps are drawn at HALF size, and the `uv.w - 2*capTex`-px
     * middle texels stretch to fill any `w`-px destination. The height is
     * half of [uv]'s height.
     */
    fun hSlice(
        g: class_332, tex: class_2960, x: Int, y: Int, w: Int, uv: Uv,
        capTex: Int,
        texW: Int = 256, texH: Int = 256,
    ) {
        val h = uv.h / 2
        val cap = capTex / 2
        // Example: uv.w = 64 and capTex = 16 leave 32 middle texels.
        val midTexW = uv.w - capTex * 2
        // Too narrow for both caps → stretch the whole sprite.
        if (w <= cap * 2 || midTexW <= 0) {
            // Covers a destination no wider than both caps, or a sprite with no middle texels;
            // coerceAtLeast keeps the width at 1 px or more.
            sprite(g, tex, x, y, w.coerceAtLeast(1), h, uv, texW, texH)
            return
        }
        // Continuing the example with w = 100: cap = 8 and midW = 84, so the pieces start at x, x
        // + 8 and x + 92.
        val midW = w - cap * 2
        sprite(g, tex, x, y, cap, h, Uv(uv.u, uv.v, capTex, uv.h), texW, texH)
        sprite(g, tex, x + cap, y, midW, h, Uv(uv.u + capTex, uv.v, midTexW, uv.h), texW, texH)
        // The right cap is read from the last capTex texels of the sprite, however wide it is.
        sprite(g, tex, x + cap + midW, y, cap, h, Uv(uv.u + uv.w - capTex, uv.v, capTex, uv.h), texW, texH)
    }

    /**
     * Vertical dual of [hSlice]: the top/bottom `capTex`-px caps are drawn at
     * half size and the middle texels stretch to fill any `h`-px destination.
     */
    fun vSlice(
        g: class_332, tex: class_2960, x: Int, y: Int, h: Int, uv: Uv,
        capTex: Int,
        texW: Int = 256, texH: Int = 256,
    ) {
        val w = uv.w / 2
        val cap = capTex / 2
        // Same rule as hSlice, applied to rows: a 48-texel-tall sprite with capTex = 16 leaves 16
        // middle rows.
        val midTexH = uv.h - capTex * 2
        if (h <= cap * 2 || midTexH <= 0) {
            // The whole sprite stretches down to h (at least 1 px), at half the sprite's width.
            sprite(g, tex, x, y, w, h.coerceAtLeast(1), uv, texW, texH)
            return
        }
        val midH = h - cap * 2
        sprite(g, tex, x, y, w, cap, Uv(uv.u, uv.v, uv.w, capTex), texW, texH)
        sprite(g, tex, x, y + cap, w, midH, Uv(uv.u, uv.v + capTex, uv.w, midTexH), texW, texH)
        sprite(g, tex, x, y + cap + midH, w, cap, Uv(uv.u, uv.v + uv.h - capTex, uv.w, capTex), texW, texH)
    }

    /**
     * Draw [uv] as a 9-slice into `(x,y,w,h)`. [cornerTex] is the corner size
     * in source px; destination corners are drawn at half that size. When the
     * destination is smaller than two corners in either direction, the whole
     * sprite is simply stretched.
     */
    fun nineSlice(
        g: class_332,
        tex: class_2960,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        uv: Uv,
        cornerTex: Int,
        texW: Int = 256,
        texH: Int = 256,
    ) {
        val c = cornerTex / 2
        // Uses < where hSlice uses ≤: at w = 2c the middle width is 0 and sprite skips the edge
        // and center pieces, leaving only corners.
        if (w < c * 2 || h < c * 2) {
            // Too small for the corners — simple stretch of the whole sprite.
            sprite(g, tex, x, y, w.coerceAtLeast(1), h.coerceAtLeast(1), uv, texW, texH)
            return
        }
        val midW = w - c * 2
        // Example: cornerTex = 8, w = 40, h = 20 gives c = 4, midW = 32, midH = 12.
        val midH = h - c * 2
        // Every piece is read as a cornerTex square at steps of cornerTex, so the source is
        // treated as a 3×3 grid of cornerTex cells and uv.w/uv.h are not used past this point.
        val u0 = uv.u
        val u1 = uv.u + cornerTex
        val u2 = uv.u + cornerTex * 2
        val v0 = uv.v
        val v1 = uv.v + cornerTex
        val v2 = uv.v + cornerTex * 2
        val ct = cornerTex
        // Corners.
        sprite(g, tex, x, y, c, c, Uv(u0, v0, ct, ct), texW, texH)
        sprite(g, tex, x + c + midW, y, c, c, Uv(u2, v0, ct, ct), texW, texH)
        sprite(g, tex, x, y + c + midH, c, c, Uv(u0, v2, ct, ct), texW, texH)
        sprite(g, tex, x + c + midW, y + c + midH, c, c, Uv(u2, v2, ct, ct), texW, texH)
        // Top / bottom edges.
        sprite(g, tex, x + c, y, midW, c, Uv(u1, v0, ct, ct), texW, texH)
        sprite(g, tex, x + c, y + c + midH, midW, c, Uv(u1, v2, ct, ct), texW, texH)
        // Left / right edges.
        sprite(g, tex, x, y + c, c, midH, Uv(u0, v1, ct, ct), texW, texH)
        sprite(g, tex, x + c + midW, y + c, c, midH, Uv(u2, v1, ct, ct), texW, texH)
        // Center.
        sprite(g, tex, x + c, y + c, midW, midH, Uv(u1, v1, ct, ct), texW, texH)
    }
}
