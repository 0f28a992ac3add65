package com.solsavia.store

import com.solsavia.SolsaVia
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.RewardBundle
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_18
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_7225
import net.minecraft.server.MinecraftServer

/**
 * [ExpeditionDataStore] that persists to vanilla saved data [class_18]
 * (`<world>/data/cobblemon_expeditions.dat`). Per-server, so on a proxy network
 * the data follows the player only as whatever the host persists.
 */
internal class WorldSavedDataStore : ExpeditionDataStore {
    override val id: String = ID

    /** Everyone stays in memory. */
    override val keepsOfflinePlayersResident: Boolean = true

    private var backing: Backing? = null

    /**
     * Expedition UUIDs whose resolution has already been claimed, so two
     * concurrent callers of [claimResolution] can't both win.
     */
    private val resolving: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    /** Returns the loaded backing data; fails if [start] has not run. */
    private fun backing(): Backing = backing
        ?: error("WorldSavedDataStore used before start(); the server lifecycle hook did not run")

    override fun start(server: MinecraftServer) {
        val persistentStateManager = server.method_30002().method_17983()
        backing = persistentStateManager.method_17924(FACTORY, DATA_NAME)
    }

    override fun stop() {
        // After this, backing() throws, while flush and flushAll become no-ops.
        backing = null
    }

    override fun loadOrCreate(playerUuid: UUID): PlayerExpeditionData =
        backing().players.getOrPut(playerUuid) { PlayerExpeditionData(playerUuid) }

    override fun peek(playerUuid: UUID): PlayerExpeditionData? = backing().players[playerUuid]

    override fun unload(playerUuid: UUID) {
        // keepsOfflinePlayersResident: nothing to evict - everyone stays in the store for this backend.
    }

    /**
     * This is the map's live value view in insertion order, so it reflects players added later.
     */
    override fun resident(): Collection<PlayerExpeditionData> = backing().players.values

    override fun claimResolution(data: PlayerExpeditionData, instanceId: UUID): Boolean {
        // An instance this player does not have is refused rather than treated as an error.
        val instance = data.getActiveExpedition(instanceId) ?: return false
        // An already-resolved expedition can't be claimed again.
        if (instance.resolved) return false
        // The set's add returns false when the id is already present, so only the first caller
        // wins. Ids are never removed here, so a repeat claim of the same instance keeps failing
        // while this store object lives.
        return resolving.add(instanceId)
    }

    override fun claimReward(data: PlayerExpeditionData, rewardId: UUID): RewardBundle? = data.removeReward(rewardId)

    override fun flush(data: PlayerExpeditionData) {
        // This reads the nullable field instead of backing(), so a flush before start or after
        // stop does nothing instead of throwing.
        if (data.isDirty) backing?.method_80()
    }

    override fun flushAll() {
        val b = backing ?: return // start() was never called or stop() already ran
        if (b.method_79()) b.method_80()
    }

    /**
     * The vanilla [class_18] container. [players] is the live in-memory source of truth for this
     * backend; every read and write goes through here.
     */
    internal class Backing : class_18() {
        val players: MutableMap<UUID, PlayerExpeditionData> = LinkedHashMap()

        override fun method_75(tag: class_2487, registries: class_7225.class_7874): class_2487 {
            val list = class_2499()
            for (data in players.values) {
                // A player whose serialization throws is logged and left out of the list, so only
                // that entry is missing from this save.
                try {
                    list.add(data.toNbt(registries))
                } catch (e: Exception) {
                    SolsaVia.LOGGER.error("Failed to save data for player {}", data.playerUuid, e)
                }
            }
            tag.method_10566("players", list)
            return tag
        }

        override fun method_79(): Boolean {
            // Player data changed without a direct flush still counts as needing a save.
            if (super.method_79()) return true
            // Also treat any player-data instance flagged dirty as a reason to save.
            return players.values.any { it.isDirty }
        }

        override fun method_78(dirty: Boolean) {
            super.method_78(dirty)
            // Player flags are cleared only on a reset to false. Otherwise method_79 would keep
            // returning true from a stale per-player flag.
            if (!dirty) {
                for (data in players.values) data.clearDirty()
            }
        }
    }

    companion object {
        const val ID: String = "world"

        private const val DATA_NAME = "cobblemon_expeditions"

        private fun loadFromTag(tag: class_2487, registries: class_7225.class_7874): Backing {
            val backing = Backing()
            // 10 is the compound tag type.
            val list = tag.method_10554("players", 10)
            for (i in 0 until list.size) {
                // A bad entry is logged by index and skipped, and the remaining entries still
                // load.
                try {
                    val playerData = PlayerExpeditionData.fromNbt(list.method_10602(i), registries)
                    // With a duplicate UUID, the later entry replaces the earlier one.
                    backing.players[playerData.playerUuid] = playerData
                } catch (e: Exception) {
                    SolsaVia.LOGGER.error("Failed to load player expedition data at index {}", i, e)
                }
            }
            SolsaVia.LOGGER.info("Loaded expedition data for {} players", backing.players.size)
            return backing
        }

        private val FACTORY = class_18.class_8645<Backing>(
            { Backing() },
            { nbt, registries -> loadFromTag(nbt, registries) },
            null,
        )
    }
}
