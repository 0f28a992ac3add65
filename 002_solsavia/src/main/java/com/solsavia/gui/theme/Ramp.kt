/*
 * Holds a four-step ARGB shading ramp and derives variants from it: brighter shifts roles upward,
 * and desaturated pulls each role toward a fixed dark gray through mix.
 */
package com.solsavia.gui.theme

/** Four role-tokens a family shades a widget with. */
data class Ramp(val dark: Int, val body: Int, val lit: Int, val specular: Int) {

    /** Shifts every role one step up the ramp; specular stays at the top. */
    fun brighter(): Ramp = Ramp(dark = body, body = lit, lit = specular, specular = specular)

    /**
     * Moves each role 60% toward INSET and keeps that role's alpha; e.g. body 0xFF00FF00 becomes
     * 0xFF248A24 (green 255 to 138, red and blue 0 to 36).
     */
    fun desaturated(): Ramp =
        Ramp(
            dark = mix(dark, INSET, 0.60f),
            body = mix(body, INSET, 0.60f),
            lit = mix(lit, INSET, 0.60f),
            specular = mix(specular, INSET, 0.60f),
        )

    companion object {
        /** Linear RGB mix of two ARGB ints; alpha taken from [a]. [t] is the weight toward [b]. */
        fun mix(a: Int, b: Int, t: Float): Int {
            // Clamping keeps every output channel within 0..255, so it cannot spill into a
            // neighboring byte.
            val f = t.coerceIn(0f, 1f)
            // The mask also strips sign bits that shr copies in when alpha is high.
            val aR = a shr 16 and 0xFF
            val aG = a shr 8 and 0xFF
            val aB = a and 0xFF
            val bR = b shr 16 and 0xFF
            val bG = b shr 8 and 0xFF
            val bB = b and 0xFF
            // toInt truncates, so halfway from 0 to 255 gives 127, not 128.
            val r = (aR + (bR - aR) * f).toInt()
            val g = (aG + (bG - aG) * f).toInt()
            val bl = (aB + (bB - aB) * f).toInt()
            // The alpha byte comes from a alone; b's alpha is ignored.
            return (a and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or bl
        }

        /** Returns the same RGB as [argb] but with alpha replaced by [alpha]. */
        fun withAlpha(argb: Int, alpha: Int): Int = (argb and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

        // A negative literal is used so the value fits in a const Int.
        private const val INSET = -0xC2C2C3 // 0xFF3D3D3D
    }
}
