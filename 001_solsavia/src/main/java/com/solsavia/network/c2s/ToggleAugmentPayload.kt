/*
 * Carries an augment id, an action string and a board position from client to server, with a codec
 * that writes and reads them in that order.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Toggle an enabled/disabled state of a purchased augment,
 * or purchase a new augment using consumed items.
 */
class ToggleAugmentPayload(val augmentId: String, val action: String, val boardPos: class_2338) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ToggleAugmentPayload> = ID
    companion object {
        val ID = class_8710.class_9154<ToggleAugmentPayload>(SolsaVia.id("toggle_augment"))
        private const val MAX_ID_LEN     = 256
        private const val MAX_ACTION_LEN = 16
        /**
         * Both strings are capped on write and on read, augmentId at 256 and action at 16
         * characters. The handler's actions, purchase and toggle, fit the smaller cap.
         */
        val CODEC: class_9139<class_9129, ToggleAugmentPayload> = class_9139.method_56437(
            { buf, p ->
                buf.method_10788(p.augmentId, MAX_ID_LEN)
                buf.method_10788(p.action, MAX_ACTION_LEN)
                buf.method_10807(p.boardPos)
            },
            { buf -> ToggleAugmentPayload(
                buf.method_10800(MAX_ID_LEN), buf.method_10800(MAX_ACTION_LEN), buf.method_10811()
            )}
        )
    }
}
