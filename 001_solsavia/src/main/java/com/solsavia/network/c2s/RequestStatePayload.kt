/*
 * Asks the server for a state refresh, sending the board tier and a block position that falls back
 * to a default constant when the caller leaves it out.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Client → Server: player wants a state refresh.
 */
class RequestStatePayload(
    val boardTier: Int,
    val blockPos: class_2338 = class_2338.field_10980,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<RequestStatePayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestStatePayload> =
            class_8710.class_9154(SolsaVia.id("request_state"))

        val CODEC: class_9139<class_9129, RequestStatePayload> =
            class_9139.method_56437(
                { buf, payload ->
                    buf.method_10804(payload.boardTier)
                    // The tier is written first and read back first with the matching read call,
                    // then the position; both sides must keep this order.
                    buf.method_10807(payload.blockPos)
                },
                { buf ->
                    RequestStatePayload(
                        boardTier = buf.method_10816(),
                        blockPos = buf.method_10811(),
                    )
                }
            )
    }
}
