/*
 * Carries a reward claim from the client: the reward's UUID and the board's position, which the
 * claim handler uses to pick the board tier for its state sync.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Client → Server: player wants to claim a pending reward.
 *
 * @param rewardId   The reward's unique ID.
 */
data class ClaimRewardPayload(
    val rewardId: UUID,
    val boardPos: class_2338,
) : class_8710 {

    /**
     * Returns ID so that incoming data of this type is decoded with CODEC.
     */
    override fun method_56479(): class_8710.class_9154<ClaimRewardPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimRewardPayload> =
            class_8710.class_9154(SolsaVia.id("claim_reward"))

        val CODEC: class_9139<class_9129, ClaimRewardPayload> =
            class_9139.method_56437(
                { buf, payload ->
                    buf.method_10797(payload.rewardId)
                    // The position is written after the UUID, and the reader takes them back in
                    // that order.
                    buf.method_10807(payload.boardPos)
                },
                { buf ->
                    ClaimRewardPayload(
                        rewardId = buf.method_10790(),
                        boardPos = buf.method_10811(),
                    )
                }
            )
    }
}
