package com.solsavia.store

import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.RewardBundle
import net.minecraft.server.MinecraftServer
import java.util.UUID

/**
 * Storage contract for expedition player records.
 *
 * - **Records** ([loadOrCreate]/[peek]/[unload]/[resident]/[flush]/[flushAll])
 *   may be fully resident or resident-on-demand ([SharedFileStore]: one file
 *   per player, materialised on first load and written back on unload).
 *   [peek] may be null for a player whose record is not resident here, so
 *   "null means new player" is never a safe inference.
 * - **Claims** ([claimResolution]/[claimReward]) are check-and-claim
 *   operations: only the claim's winner may act.
 *
 * Backends register through [ExpeditionDataStores] under a stable [id].
 */
interface ExpeditionDataStore {
    /** Stable backend id. */
    val id: String

    /**
     * Whether [peek] is an authoritative answer for *any* player on this
     * server, i.e. whether every record is kept in this server's memory.
     */
    val keepsOfflinePlayersResident: Boolean

    /** Prepares the store for use with [server]. */
    fun start(server: MinecraftServer)

    /** Flushes pending writes and releases resources. */
    fun stop()

    /**
     * Resident record for [playerUuid], loading it from the backend or
     * creating a fresh one when none is resident.
     */
    fun loadOrCreate(playerUuid: UUID): PlayerExpeditionData

    /**
     * Non-materialising read of a resident record. Null means "not known
     * locally", never "no record".
     */
    fun peek(playerUuid: UUID): PlayerExpeditionData?

    /**
     * Drop [playerUuid]'s resident record. No-op when nothing is resident.
     */
    fun unload(playerUuid: UUID)

    /** Currently-resident records. */
    fun resident(): Collection<PlayerExpeditionData>

    /**
     * Claim resolution of [instanceId] for [data]. Returns true only for the
     * caller that may resolve the instance.
     */
    fun claimResolution(data: PlayerExpeditionData, instanceId: UUID): Boolean

    /**
     * Claim reward [rewardId] for [data]. Returns the reward bundle the caller
     * now owns, or null when the reward does not exist for this player or the
     * claim was lost. Removes the reward from the record
     * ([PlayerExpeditionData.removeReward]).
     */
    fun claimReward(data: PlayerExpeditionData, rewardId: UUID): RewardBundle?

    /** Persist [data] if dirty. No-op when clean. */
    fun flush(data: PlayerExpeditionData)

    /** Persist all dirty resident records. */
    fun flushAll()
}
