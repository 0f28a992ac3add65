package com.solsavia

import com.solsavia.cobblemon.CobblemonAccessAdapter
import com.solsavia.cobblemon.CobblemonLockAdapter
import com.solsavia.cobblemon.PokemonAccessService
import com.solsavia.cobblemon.PokemonLockService
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.AugmentDefinition
import com.solsavia.expedition.ExpeditionScheduler
import com.solsavia.network.ModPackets
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.PlayerExpeditionManager

import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds server-scoped state. Manager, scheduler and server stay null outside a running server, so
 * every hook returns early while manager is null.
 */
object SolsaVia {

    const val MOD_ID = "cobblemon_expeditions"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    /**
     * Set by init(); reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var config: ExpeditionsConfig
        internal set
    var manager: PlayerExpeditionManager? = null
        private set
    var scheduler: ExpeditionScheduler? = null
        private set
    var server: MinecraftServer? = null
        private set

    // Access to Pokémon data, behind the PokemonAccessService interface.
    val accessService: PokemonAccessService = CobblemonAccessAdapter()

    // Locks Pokémon that are out on an expedition.
    val lockService: PokemonLockService = CobblemonLockAdapter

    private var lockEnforceCounter = 0
    private var autoSaveCounter = 0

    // Dirty records queued for autosave; a handful are persisted per tick instead of all at once.
    private var pendingFlush: MutableList<PlayerExpeditionData> = mutableListOf()
    private const val MAX_FLUSHES_PER_TICK = 4

    fun init() {
        config = ExpeditionsConfig.load()
        AugmentDefinition.init()
        CobblemonLockAdapter.registerEventHooks()
        LOGGER.info("Cobblemon Expeditions initialized")
    }

    fun onServerStarted(srv: MinecraftServer) {
        server = srv
        val mgr = PlayerExpeditionManager.create(srv, config.storage.backend)
        manager = mgr
        val sched = ExpeditionScheduler(mgr)
        scheduler = sched
        sched.rebuildFromPersisted()
        CobblemonLockAdapter.rebuildLocks(mgr)
        if (mgr.isShared) {
            LOGGER.info("Expedition storage backend '{}' active; player records load on join", mgr.store.id)
        } else {
            LOGGER.info("Expedition storage backend '{}' active ({} player records)", mgr.store.id, mgr.allData().size)
        }
    }

    fun onServerStopping() {
        // Completed expeditions are resolved first so their results are included in flushAll.
        scheduler?.resolveCompleted()
        manager?.let { mgr ->
            // The autosave queue is dropped; flushAll writes every record before the store closes.
            pendingFlush.clear()
            mgr.flushAll()
            // The store stops only after every record has been written through it.
            mgr.store.stop()
        }
        // Cleared so later ticks and joins find no manager and do nothing.
        server = null
        manager = null
        scheduler = null
    }

    fun onTick() {
        // Each step catches its own exception, so one failure does not skip the rest of the tick.
        try { scheduler?.tick() } catch (e: Exception) {
            LOGGER.error("Error during expedition scheduler tick", e)
        }
        // Every 20 ticks, re-assert that online players' sent-out Pokémon are locked.
        lockEnforceCounter++
        if (lockEnforceCounter >= 20) {
            lockEnforceCounter = 0
            try { CobblemonLockAdapter.enforceLocksForOnlinePlayers() } catch (e: Exception) {
                LOGGER.error("Error during expedition lock enforcement", e)
            }
        }
        tickAutoSave()
    }

    // Periodic autosave for a shared backend only: every `autoSaveSeconds` the dirty records are
    // queued, then drained a few per tick.
    private fun tickAutoSave() {
        val mgr = manager ?: return
        if (!mgr.isShared) return
        val intervalSeconds = config.storage.autoSaveSeconds
        // A zero or negative interval turns autosave off.
        if (intervalSeconds <= 0) return

        // The counter does not advance while the queue drains, so the next interval starts only
        // after draining. Ten dirty records take three ticks: 4, 4, 2.
        if (pendingFlush.isNotEmpty()) {
            var budget = MAX_FLUSHES_PER_TICK
            while (budget-- > 0 && pendingFlush.isNotEmpty()) {
                val data = pendingFlush.removeLast()
                // A failed flush is not requeued. If the record stays dirty, the next interval
                // picks it up again.
                try { mgr.flush(data) } catch (e: Exception) {
                    LOGGER.error("Failed to autosave expedition data for {}", data.playerUuid, e)
                }
            }
            return
        }

        autoSaveCounter++
        if (autoSaveCounter < intervalSeconds * 20) return
        autoSaveCounter = 0
        // This is a snapshot, so records that turn dirty later wait for the next interval.
        pendingFlush = mgr.allData().filterTo(mutableListOf()) { it.isDirty }
    }

    // The record load, resolution of due expeditions and the state sync run as a task on the
    // server's queue.
    fun onPlayerJoin(player: class_3222) {
        player.field_13995.execute {
            // Checked inside the task because the server may stop before the task runs.
            val mgr = manager ?: return@execute
            try {
                val data = mgr.onPlayerJoin(player.method_5667())
                val resolved = scheduler?.resolveDueFor(data) ?: 0
                if (resolved > 0) {
                    LOGGER.info("Resolved {} expedition(s) for {} on join", resolved, player.method_7334().name)
                }
                // Re-assert sent-out locks on join (covers a disconnect during an expedition).
                CobblemonLockAdapter.applyLocksForPlayer(data)
                // State is only synced once the player's data has loaded.
                ModPackets.sendStateSync(player, data, 1, forBoard = false)
            } catch (e: Exception) {
                // On failure nothing is synced and the board stays unavailable for this player.
                LOGGER.error("Could not load expedition data for {}; the board will be unavailable for them",
                    player.method_7334().name, e)
            }
        }
    }

    /**
     * Runs at once, not queued like the join. With a non-shared backend the locks are kept.
     */
    fun onPlayerQuit(player: class_3222) {
        val mgr = manager ?: return
        try {
            // With a shared backend, release this player's Pokémon locks before persisting.
            if (mgr.isShared) {
                CobblemonLockAdapter.releaseLocksForPlayer(player.method_5667())
            }
            mgr.onPlayerQuit(player.method_5667())
        } catch (e: Exception) {
            LOGGER.error("Failed to persist expedition data for {}", player.method_7334().name, e)
        }
    }

    fun id(path: String): class_2960 = class_2960.method_60655(MOD_ID, path)
}
