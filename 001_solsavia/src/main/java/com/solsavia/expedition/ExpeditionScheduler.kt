package com.solsavia.expedition

import com.solsavia.SolsaVia
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.network.ModPackets
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.PlayerExpeditionManager

import java.util.UUID

import kotlin.math.min

import net.minecraft.class_2561

/**
 * Time-driven expedition scheduler with persistence.
 *
 * On server load: rebuilds active expeditions from persisted data.
 * Per tick: checks elapsed time against wall-clock to complete expeditions.
 * On expedition completion: resolves outcome, updates fatigue, stores the reward.
 */
class ExpeditionScheduler(private val manager: PlayerExpeditionManager) {

    companion object {
        /** Maximum forward jump (24 hours) per observation. */
        private const val MAX_ADVANCE_MS: Long = 86_400_000L
    }

    /**
     * Rebuild in-memory state from persisted player data on server load.
     */
    fun rebuildFromPersisted() {
        // On startup this only catches up offline time; resolution is left to tick or the other
        // resolve paths.
        val now = System.currentTimeMillis()
        var active = 0
        for (data in manager.allWithActiveExpeditions) {
            var modified = false
            for (inst in data.activeExpeditions) {
                if (!inst.resolved) {
                    active++
                    if (advance(inst, now)) modified = true
                }
            }
            if (modified) data.setChanged()
        }
        SolsaVia.LOGGER.info("Scheduler rebuilt: {} active expeditions", active)
    }

    /**
     * Called every server tick. Check for completed expeditions.
     * Caps completions per tick.
     */
    fun tick() {
        // The cap is shared by all players. Extra completed expeditions are still advanced and
        // resolve on later ticks.
        val maxPerTick = SolsaVia.config.scheduler.maxResolutionsPerTick
        val now = System.currentTimeMillis()
        var resolvedThisTick = 0

        for (data in manager.allWithActiveExpeditions) {
            var modified = false
            for (inst in data.activeExpeditions) {
                if (inst.resolved) continue

                if (advance(inst, now)) modified = true

                // Advancing first lets an expedition that completes on this tick resolve on the
                // same tick. Failed or already-claimed resolutions do not use up the budget.
                if (inst.isComplete && resolvedThisTick < maxPerTick) {
                    if (resolveExpedition(data, inst)) {
                        resolvedThisTick++
                        modified = true
                    }
                }
            }
            if (modified) data.setChanged()
        }
    }

    /**
     * Resolve completed expeditions for one player, synchronously.
     */
    fun resolveDueFor(data: PlayerExpeditionData): Int {
        // This call has no per-tick cap and returns the number resolved.
        val now = System.currentTimeMillis()
        var resolved = 0
        var modified = false

        for (inst in data.activeExpeditions) {
            if (inst.resolved) continue
            if (advance(inst, now)) modified = true
            if (inst.isComplete && resolveExpedition(data, inst)) {
                resolved++
                modified = true
            }
        }

        if (modified) data.setChanged()
        return resolved
    }

    /**
     * Resolve all completed expeditions synchronously. Called on server stopping.
     */
    fun resolveCompleted() {
        val now = System.currentTimeMillis()
        // First pass: collect completed expeditions, record the wall clock for the rest
        val toResolve = mutableListOf<Pair<PlayerExpeditionData, ExpeditionInstance>>()
        for (data in manager.allWithActiveExpeditions) {
            var modified = false
            for (inst in data.activeExpeditions) {
                if (inst.resolved) continue
                // Record the observation point for in-progress expeditions
                if (!inst.isComplete) {
                    // Stamping shutdown time means the next startup measures the offline span from
                    // here, subject to the cap.
                    if (inst.lastWallMillis != now) {
                        inst.lastWallMillis = now
                        modified = true
                    }
                    continue
                }
                toResolve.add(data to inst)
            }
            if (modified) data.setChanged()
        }
        var resolved = 0
        for ((data, inst) in toResolve) {
            if (resolveExpedition(data, inst)) {
                resolved++
                data.setChanged()
            }
        }
        SolsaVia.LOGGER.info("Server stopping: resolved {} completed expeditions, {} still in progress",
            resolved, manager.allWithActiveExpeditions.sumOf { it.activeExpeditions.count { inst -> !inst.resolved } })
    }

    /**
     * Force-complete a specific expedition.
     */
    fun forceComplete(instanceId: UUID) {
        for (data in manager.allData()) {
            val inst = data.getActiveExpedition(instanceId) ?: continue
            // This only completes the timer. Rewards follow on the next tick or resolveDueFor, and
            // only the first player holding the id is changed.
            inst.elapsedMillis = inst.durationMillis
            data.setChanged()
            return
        }
    }

    /**
     * Advance one expedition's elapsed time from its last observed wall clock.
     *
     * Time passed while the server was offline is caught up (up to the cap) on the
     * first observation after startup. Backward clock changes reset the observation
     * point without changing elapsed expedition time.
     */
    private fun advance(inst: ExpeditionInstance, now: Long): Boolean {
        // The cap is at least the duration, so long expeditions still finish in one jump. Example:
        // for 48 h the cap is 48 h, and for 2 h it is 24 h.
        val cap = maxOf(MAX_ADVANCE_MS, inst.durationMillis)
        // A clock moved backwards gives delta 0. lastWallMillis is still reset, so later deltas
        // count from the new clock.
        val delta = (now - inst.lastWallMillis).coerceIn(0L, cap)
        var modified = false
        if (delta > 0L) {
            // Elapsed time never exceeds durationMillis.
            inst.elapsedMillis = min(inst.elapsedMillis + delta, inst.durationMillis)
            modified = true
        }
        if (inst.lastWallMillis != now) {
            inst.lastWallMillis = now
            modified = true
        }
        return modified
    }

    private fun resolveExpedition(data: PlayerExpeditionData, instance: ExpeditionInstance): Boolean {
        // Every resolve path passes through this claim, so one instance cannot be resolved twice.
        if (!manager.claimResolution(data, instance.instanceId)) {
            return false
        }

        return try {
            resolveExpeditionInternal(data, instance)
            true
        } catch (e: Exception) {
            SolsaVia.LOGGER.error(
                "Failed to resolve expedition {} for player {}",
                instance.instanceId, instance.playerUuid, e,
            )
            false
        }
    }

    private fun resolveExpeditionInternal(data: PlayerExpeditionData, instance: ExpeditionInstance) {
        if (instance.resolved) return

        // Roll the reward bundle before marking the expedition complete.
        val reward = ExpeditionResolver.resolve(instance)

        // Mark resolved and store the pending reward (only after successful roll).
        data.completeExpedition(instance, reward)

        // Apply fatigue
        val fatigueCfg = SolsaVia.config.fatigue
        if (fatigueCfg.enabled) {
            val expDef = ExpeditionRegistry.getExpedition(instance.expeditionId)
            // Boss base × mode exhaustion (1 when the mode is unknown), minus reduction, floored
            // at 0. Example: 10 × 2 × 2 − 5 = 35.
            val baseFatigue = if (expDef?.isBoss == true) {
                fatigueCfg.fatiguePerExpedition * fatigueCfg.bossFatigueMultiplier
            } else {
                fatigueCfg.fatiguePerExpedition
            }
            val mode = ExpeditionRegistry.getMode(instance.modeAtStart)
            val exhaustionMult = mode?.exhaustionMultiplier ?: 1
            val fatigueAmount = (baseFatigue * exhaustionMult - instance.fatigueReduction).coerceAtLeast(0)

            for (pokemonUuid in instance.pokemonUuids) {
                data.addFatigue(pokemonUuid, fatigueAmount)
            }
        }

        // Boss cooldown
        val expDef = ExpeditionRegistry.getExpedition(instance.expeditionId)
        // An unknown definition gets neither boss fatigue nor cooldown.
        if (expDef?.isBoss == true) {
            data.setBossCooldown(instance.expeditionId)
        }

        // Release Pokemon locks
        for (pokemonUuid in instance.pokemonUuids) {
            // Locks are released in both the lock service and the player data.
            SolsaVia.lockService.unlockPokemon(data.playerUuid, pokemonUuid)
            data.removeLock(pokemonUuid)
        }

        data.setChanged()

        // Flush to disk immediately
        manager.flush(data)

        // Notify player if online
        val server = SolsaVia.server ?: return
        // Offline players get no message, and their reward stays stored in data.
        val player = server.method_3760().method_14602(instance.playerUuid) ?: return
        ModPackets.pushStateSync(player, data)
        player.method_7353(
            class_2561.method_43469(
                "cobblemon_expeditions.expedition_complete",
                instance.expeditionId.method_12832(),
                reward.outcome.name,
            ),
            false,
        )
    }
}
