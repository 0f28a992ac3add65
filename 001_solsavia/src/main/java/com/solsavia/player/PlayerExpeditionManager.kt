package com.solsavia.player

import com.solsavia.store.ExpeditionDataStore
import com.solsavia.store.ExpeditionDataStores

import java.util.UUID

import net.minecraft.server.MinecraftServer

/**
 * Owns the expedition/rank state surface, delegating storage to an
 * [ExpeditionDataStore] created from a backend id.
 *
 * The manager is a thin facade so the rest of the mod keeps calling the same
 * API regardless of where data lives. A player's data is flushed and unloaded
 * when they quit.
 */
class PlayerExpeditionManager(
    val store: ExpeditionDataStore,
) {
    /** True when the store does not keep offline players resident. */
    val isShared: Boolean get() = !store.keepsOfflinePlayersResident

    /**
     * Unlike [get], this creates data for a player the store doesn't hold yet.
     */
    fun getOrCreate(playerUuid: UUID): PlayerExpeditionData = store.loadOrCreate(playerUuid)

    /**
     * Returns null instead of loading when the store has no data for the player.
     */
    fun get(playerUuid: UUID): PlayerExpeditionData? = store.peek(playerUuid)

    /** Resident players with at least one active expedition. */
    val allWithActiveExpeditions: Collection<PlayerExpeditionData>
        get() = store.resident().filter { it.activeExpeditions.isNotEmpty() }

    /** All resident player data. */
    fun allData(): Collection<PlayerExpeditionData> = store.resident()

    /** Resolution claim (delegates to the store; see [ExpeditionDataStore.claimResolution]). */
    fun claimResolution(data: PlayerExpeditionData, instanceId: UUID): Boolean =
        store.claimResolution(data, instanceId)

    /** Takes a reward by id through the store; null if the player has no resident data or the store yields none. */
    fun claimReward(playerUuid: UUID, rewardId: UUID): RewardBundle? =
        store.peek(playerUuid)?.let { store.claimReward(it, rewardId) }

    /**
     * Loads or creates the data, so a join always yields data.
     */
    fun onPlayerJoin(playerUuid: UUID): PlayerExpeditionData = store.loadOrCreate(playerUuid)

    /**
     * Writes the player's data through and unloads it from the store.
     */
    fun onPlayerQuit(playerUuid: UUID) {
        // A player with no data in the store has nothing to write, so quit does nothing.
        val data = store.peek(playerUuid) ?: return
        // The data is written through before it is unloaded, so it is still tracked by the store
        // when saved.
        store.flush(data)
        store.unload(playerUuid)
    }

    /** Force a save of a player's data. */
    fun flush(data: PlayerExpeditionData) {
        store.flush(data)
    }

    /** Flush every resident player. */
    fun flushAll() {
        store.flushAll()
    }

    companion object {
        /**
         * Builds the manager around the store selected by [backendId], and starts
         * it.
         */
        fun create(server: MinecraftServer, backendId: String): PlayerExpeditionManager {
            val store = ExpeditionDataStores.create(backendId)
            // The store is started before the manager is returned, so callers never get a store
            // that hasn't been started.
            store.start(server)
            return PlayerExpeditionManager(store)
        }
    }
}
