package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Switch the active expedition mode.
 *
 * [modeId]    — Identifier of the expedition mode.
 * [boardTier] — Tier of the board being operated; defaults to 1.
 */
data class SetModePayload(val modeId: class_2960, val boardTier: Int = 1) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetModePayload> = ID
    companion object {
        val ID = class_8710.class_9154<SetModePayload>(SolsaVia.id("set_mode"))
        /**
         * Fields are written and read in the same order, identifier then tier; changing the order
         * on one side alone would misalign every later read.
         */
        val CODEC: class_9139<class_9129, SetModePayload> = class_9139.method_56437(
            { buf, p -> buf.method_10812(p.modeId); buf.method_10804(p.boardTier) },
            { buf -> SetModePayload(buf.method_10810(), buf.method_10816()) }
        )
    }
}
