/*
 * Caches expedition lock timers on the client and ties them to the connection that delivered them.
 * accept turns each remaining-seconds value into a local end time, so later reads can count down
 * without further syncs. Reads on a different connection discard the cache.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.SyncLocksPayload
import net.minecraft.class_310
import net.minecraft.class_634
import java.util.UUID

/** Client-side cache of active expedition locks: pokemonUUID to local end time epoch ms. */
object ClientExpeditionLocks {

    private var endTimes: Map<UUID, Long> = emptyMap()
    private var owningConnection: class_634? = null

    fun accept(payload: SyncLocksPayload) {
        val now = System.currentTimeMillis()
        owningConnection = class_310.method_1551().method_1562()
        // Each sync replaces every entry, so a pokemon missing from the payload loses its lock.
        endTimes = payload.entries.associate { it.pokemonUuid to now + it.remainingSeconds * 1000L }
    }

    /** Remaining lock time in seconds, or null when the pokemon has no known lock. */
    fun remainingSeconds(pokemonUuid: UUID): Int? {
        if (endTimes.isEmpty()) return null
        val conn = class_310.method_1551().method_1562()
        // After a reconnect or disconnect, locks from the old connection are stale and are
        // discarded.
        if (conn !== owningConnection) {
            clear()
            return null
        }
        val endAt = endTimes[pokemonUuid] ?: return null
        // Clamped so that an expired lock reads 0, not a negative value, until the next sync.
        return ((endAt - System.currentTimeMillis()) / 1000L).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    }

    fun clear() {
        endTimes = emptyMap()
        owningConnection = null
    }
}
