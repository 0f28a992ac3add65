/*
 * Sends a list of UUID and seconds pairs, capped at 256 entries on both sides. The encoder
 * truncates the list and clamps negative seconds to zero, then writes a count followed by each
 * pair. The decoder clamps the count it reads and then reads that many pairs in the same order.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia
import java.util.UUID
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class SyncLocksPayload(
    val entries: List<LockedInfo>
) : class_8710 {
    data class LockedInfo(
        val pokemonUuid: UUID,
        val remainingSeconds: Int
    )

    override fun method_56479(): class_8710.class_9154<SyncLocksPayload> = ID

    companion object {
        val ID: class_8710.class_9154<SyncLocksPayload> =
            class_8710.class_9154(SolsaVia.id("sync_locks"))

        // Defensive cap on the number of locked entries this payload may carry.
        private const val MAX_ENTRIES = 256

        val CODEC: class_9139<class_9129, SyncLocksPayload> = class_9139.method_56437(
            { buf, payload ->
                val list = payload.entries.take(MAX_ENTRIES)
                buf.method_10804(list.size)
                list.forEach { info ->
                    buf.method_10797(info.pokemonUuid)
                    buf.method_10804(info.remainingSeconds.coerceAtLeast(0))
                }
            },
            { buf ->
                val size = buf.method_10816().coerceIn(0, MAX_ENTRIES)
                val entries = ArrayList<LockedInfo>(size)
                repeat(size) {
                    entries.add(
                        LockedInfo(
                            pokemonUuid = buf.method_10790(),
                            remainingSeconds = buf.method_10816(),
                        )
                    )
                }
                SyncLocksPayload(entries)
            }
        )
    }
}
