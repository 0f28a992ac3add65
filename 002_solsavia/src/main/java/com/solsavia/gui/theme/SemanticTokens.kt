/*
 * Fixed ARGB constants for outlines, text, status cues and locked-card overlays that do not vary
 * by family.
 */
package com.solsavia.gui.theme

/** Semantic cue colors that stay meaning-stable across families. */
object SemanticTokens {
    /** Fixed UI outline; not a ramp shading color. */
    const val OUTLINE = 0xFF2F2F2F.toInt()
    /**
     * Same value as the private gray that Ramp.desaturated mixes toward.
     */
    const val INSET = 0xFF3D3D3D.toInt()

    /**
     * The three text levels step down from full white to dark gray.
     */
    const val TEXT_PRIMARY = 0xFFFFFFFF.toInt()
    const val TEXT_MUTED = 0xFFAAAAAA.toInt()
    const val TEXT_DISABLED = 0xFF666666.toInt()

    /**
     * WARNING and BOSS share one value; separate names keep their meanings apart.
     */
    const val POSITIVE = 0xFF55FF55.toInt()
    const val WARNING = 0xFFFFAA00.toInt()
    const val NEGATIVE = 0xFFFF5555.toInt()
    const val GREAT = 0xFFFFFF55.toInt()
    const val BOSS = 0xFFFFAA00.toInt()
    const val BOSS_COOLDOWN = 0xFF884444.toInt()

    /** State overlay: rank-locked expedition card wash. */
    const val RANK_LOCKED_WASH = 0x77000000
    /** State overlay: expedition-locked card wash. */
    const val EXPEDITION_LOCKED_WASH = 0x55AA2222
    /** Tint for the expedition lock timer. */
    const val LOCK_TIMER = 0xFFFFCCCC.toInt()
}
