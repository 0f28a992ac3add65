/*
 * Sends a board tier and a block position as one payload: the tier integer is written first, then
 * the position, and the decoder reads them back in that same order.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia
import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Tells the client to open the board GUI for the board at [blockPos].
 */
data class OpenBoardPayload(val boardTier: Int, val blockPos: class_2338) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenBoardPayload> = ID

    companion object {
        val ID: class_8710.class_9154<OpenBoardPayload> = class_8710.class_9154(SolsaVia.id("open_board"))

        val CODEC: class_9139<class_9129, OpenBoardPayload> = class_9139.method_56437(
            { buf, payload ->
                buf.method_10804(payload.boardTier)
                buf.method_10807(payload.blockPos)
            },
            { buf ->
                val boardTier = buf.method_10816()
                val blockPos = buf.method_10811()
                OpenBoardPayload(boardTier, blockPos)
            }
        )
    }
}
