/*
 * Carries a request to start an expedition from a board position with a list of team UUIDs. The
 * codec writes and reads the fields in a fixed order: expedition id, UUID count, each UUID, then
 * the board position.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import java.util.UUID

/**
 * Start the selected expedition with the given team from the board at [boardPos].
 */
data class StartExpeditionPayload(
    val expeditionId: class_2960,
    val pokemonUuids: List<UUID>,
    val boardPos: class_2338
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<StartExpeditionPayload> = ID
    companion object {
        val ID = class_8710.class_9154<StartExpeditionPayload>(SolsaVia.id("start_expedition"))
        private const val MAX_PARTY_UUIDS = 100

        val CODEC: class_9139<class_9129, StartExpeditionPayload> = class_9139.method_56437(
            { buf, p ->
                buf.method_10812(p.expeditionId)
                // The count goes first so the decoder knows how many UUIDs to read back; an empty
                // team writes just a zero.
                buf.method_10804(p.pokemonUuids.size)
                p.pokemonUuids.forEach { buf.method_10797(it) }
                buf.method_10807(p.boardPos)
            },
            { buf ->
                val id    = buf.method_10810()
                val count = buf.method_10816()
                // A count below zero or above 100 throws IllegalArgumentException before any UUID
                // is read, so a large count never drives the read loop.
                require(count in 0..MAX_PARTY_UUIDS) { "pokemonUuids count out of range: $count" }
                val uuids = (0 until count).map { buf.method_10790() }
                StartExpeditionPayload(id, uuids, buf.method_10811())
            }
        )
    }
}
