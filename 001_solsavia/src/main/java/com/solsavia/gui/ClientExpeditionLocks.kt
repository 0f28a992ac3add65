package com.solsavia.gui

import com.solsavia.network.s2c.SyncLocksPayload
import java.util.UUID
import net.minecraft.class_310
import net.minecraft.class_634

/**
 * Client-side cache of Pokémon locked on active expeditions, fed by
 * [SyncLocksPayload] pushes from the server.
 */
object ClientExpeditionLocks {
    /** Local wall-clock deadline per locked Pokémon, computed from the server's remaining-seconds snapshot. */
    private var endTimes: Map<UUID, Long> = emptyMap()

    /** The network connection these locks were synced over — see [remainingSeconds]. */
    private var owningConnection: class_634? = null

    fun accept(payload: SyncLocksPayload) {
        // Each push replaces the whole map, so a Pokémon missing from the payload is no longer
        // locked. Example: 90 s remaining at receipt becomes now + 90000 ms.
        val now = System.currentTimeMillis()
        owningConnection = class_310.method_1551().method_1562()
        endTimes = payload.entries.associate { it.pokemonUuid to now + it.remainingSeconds * 1000L }
    }

    /**
     * Remaining whole seconds until the lock releases (clamped to 0), or null
     * if the Pokémon is not currently locked or the locks were synced on a
     * different connection than the one active right now.
     */
    fun remainingSeconds(pokemonUuid: UUID): Int? {
        if (endTimes.isEmpty()) return null
        val currentConnection = class_310.method_1551().method_1562()
        if (currentConnection != owningConnection) {
            // Stale cache from another connection entirely — drop it rather
            // than return possibly-wrong data.
            clear()
            return null
        }
        val endAt = endTimes[pokemonUuid] ?: return null
        // Division truncates, so 1.9 s left reads 1. A passed deadline reads 0, not null, until
        // the next push.
        return ((endAt - System.currentTimeMillis()) / 1000L).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    }

    fun clear() {
        endTimes = emptyMap()
        owningConnection = null
    }
}
