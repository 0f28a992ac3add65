/*
 * Carries a client's request to cancel an expedition: the expedition's instance UUID and the
 * position of the board it came from, encoded by CODEC and tagged with ID.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Client → Server: player wants to cancel the active expedition.
 */
data class CancelExpeditionPayload(
    val instanceId: UUID,
    val boardPos: class_2338,
) : class_8710 {

    /**
     * Returns the shared ID so the networking layer can match this payload to its codec.
     */
    override fun method_56479(): class_8710.class_9154<CancelExpeditionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CancelExpeditionPayload> =
            class_8710.class_9154(SolsaVia.id("cancel_expedition"))

        val CODEC: class_9139<class_9129, CancelExpeditionPayload> =
            class_9139.method_56437(
                { buf, payload ->
                    buf.method_10797(payload.instanceId)
                    // The reader below must take the UUID and then the position back in the same
                    // order they are written here.
                    buf.method_10807(payload.boardPos)
                },
                { buf ->
                    CancelExpeditionPayload(
                        instanceId = buf.method_10790(),
                        boardPos = buf.method_10811(),
                    )
                }
            )
    }
}
