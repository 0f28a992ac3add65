package com.solsavia.util

import net.minecraft.class_310
import net.minecraft.class_315

/**
 * Utilities for Expeditions screen keyboard input handling.
 */
object ScreenInputUtil {

    /**
     * Release all movement key bindings (forward, back, left, right, jump, sneak)
     * so the player does not move while a screen that should block movement is open.
     */
    fun suppressMovementKeys() {
        // Reads the client options on each call, so no stale reference is kept.
        val opts: class_315 = class_310.method_1551().field_1690
        // Each binding is only marked not pressed, so calling this again changes nothing.
        opts.field_1894.method_23481(false)
        opts.field_1881.method_23481(false)
        opts.field_1913.method_23481(false)
        opts.field_1849.method_23481(false)
        opts.field_1903.method_23481(false)
        opts.field_1832.method_23481(false)
    }
}
