/*
 * Tells the server that the player closed the board GUI, sending only the board's block position
 * through a one-field CODEC.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Client → Server: player closed the board GUI.
 */
data class CloseBoardPayload(
    val blockPos: class_2338,
) : class_8710 {

    /**
     * Returns ID, the close_board identifier that ties this payload to CODEC.
     */
    override fun method_56479(): class_8710.class_9154<CloseBoardPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CloseBoardPayload> =
            class_8710.class_9154(SolsaVia.id("close_board"))

        val CODEC: class_9139<class_9129, CloseBoardPayload> =
            class_9139.method_56437(
                { buf, payload -> buf.method_10807(payload.blockPos) },
                { buf -> CloseBoardPayload(blockPos = buf.method_10811()) }
            )
    }
}
