package com.solsavia.network.c2s

import com.solsavia.SolsaVia

import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Upgrade this board to the next tier.
 * Server: replace the board blocks with the next tier board at the same position/facing.
 */
data class UpgradeBoardPayload(val boardPos: class_2338) : class_8710 {
    override fun method_56479(): class_8710.class_9154<UpgradeBoardPayload> = ID
    companion object {
        val ID: class_8710.class_9154<UpgradeBoardPayload> = class_8710.class_9154(SolsaVia.id("upgrade_board"))
        /**
         * Only the board position is sent. The server resolves it for the sending player, and a
         * position that fails to resolve gets only an error reply.
         */
        val CODEC: class_9139<class_9129, UpgradeBoardPayload> = class_9139.method_56437(
            { buf, payload -> buf.method_10807(payload.boardPos) },
            { buf -> UpgradeBoardPayload(buf.method_10811()) },
        )
    }
}
