/*
 * Keeps one player's expedition state: rank and XP, the chosen mode, running expedition instances,
 * a reward inbox, locked Pokemon, per-Pokemon fatigue, boss cooldown times and augment purchases
 * and toggles. The mutating methods here call setChanged, which raises a dirty flag that a saver
 * can poll with isDirty and reset with clearDirty. completeExpedition is the main transition: it
 * resolves an instance, moves its reward into the inbox and feeds the earned XP into the rank.
 * Fatigue and boss cooldowns are stored as timestamps and checked against the clock on demand.
 * toNbt and fromNbt round-trip the whole state.
 */
package com.solsavia.player

import com.solsavia.SolsaVia
import com.solsavia.data.AugmentDefinition
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.expedition.ExpeditionInstance
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2519
import net.minecraft.class_2960
import net.minecraft.class_7225
import java.util.UUID

class PlayerExpeditionData(val playerUuid: UUID) {

    /**
     * The custom setters on rank, XP and mode mark the data dirty only when the value actually
     * changes, so assigning the same value is not treated as an edit.
     */
    var expeditionRank: Int = 0
        set(value) { if (field != value) { field = value; setChanged() } }

    var rankXP: Int = 0
        set(value) { if (field != value) { field = value; setChanged() } }

    var selectedMode: class_2960 = SolsaVia.id("rapid_deployment")
        set(value) { if (field != value) { field = value; setChanged() } }

    /**
     * The backing collections stay private; the getters further down hand out copies, so any
     * change has to go through the add/remove methods, which set the dirty flag.
     */
    private val mutableActiveExpeditions = mutableListOf<ExpeditionInstance>()
    private val rewardInboxList = mutableListOf<RewardBundle>()
    private val lockedPokemonUuidSet = mutableSetOf<UUID>()

    // Pokemon UUID → fatigue level + timestamp of exit from last completed expedition
    data class FatigueEntry(val level: Int, val lastExpeditionEndMillis: Long) {
        // One level is recovered per full recoveryHours since the last expedition ended; e.g.
        // level 3 with 2-hour recovery after 5 hours gives 18,000,000 / 7,200,000 = 2.5, truncated
        // to 2, so the result is 1.
        fun effectiveLevel(recoveryHours: Double): Int {
            if (level <= 0) return 0
            val elapsedMs = System.currentTimeMillis() - lastExpeditionEndMillis
            val recoveredLevels = (elapsedMs / (recoveryHours * 3_600_000)).toInt()
            return (level - recoveredLevels).coerceAtLeast(0)
        }
    }
    /**
     * Public and mutable, so writes made directly to this map, bossCooldowns or the augment sets
     * bypass setChanged.
     */
    val pokemonFatigue = mutableMapOf<UUID, FatigueEntry>()

    // Boss expedition ID → wall-clock millis when it was last completed
    val bossCooldowns = mutableMapOf<class_2960, Long>()

    // Augment IDs the player has purchased
    val purchasedAugments = mutableSetOf<String>()
    // Augment IDs the player has toggled ON
    val enabledAugments = mutableSetOf<String>()

    private var dirty = false

    /**
     * Each read builds a fresh snapshot, so a caller iterating it is unaffected by later adds or
     * removals.
     */
    val activeExpeditions: List<ExpeditionInstance> get() = mutableActiveExpeditions.toList()
    val rewardInbox: List<RewardBundle> get() = rewardInboxList.toList()
    val lockedPokemonUuids: Set<UUID> get() = lockedPokemonUuidSet.toSet()

    fun getActiveExpedition(instanceId: UUID): ExpeditionInstance? =
        mutableActiveExpeditions.find { it.instanceId == instanceId }

    // Mode is locked while any expedition that is not fully resolved exists
    fun isModeLocked(): Boolean = mutableActiveExpeditions.any { !it.resolved }

    fun addActiveExpedition(instance: ExpeditionInstance) {
        mutableActiveExpeditions.add(instance)
        setChanged()
    }

    fun removeActiveExpedition(instanceId: UUID) {
        mutableActiveExpeditions.removeIf { it.instanceId == instanceId }
        setChanged()
    }

    /**
     * The instance is flagged resolved before it is removed, so any other holder of the same
     * object also sees it as finished.
     */
    fun completeExpedition(instance: ExpeditionInstance, reward: RewardBundle) {
        instance.resolved = true
        mutableActiveExpeditions.removeIf { it.instanceId == instance.instanceId }
        rewardInboxList.add(reward)
        // addXP returns the new rank and leftover XP as a pair; writing them through the setters
        // marks the data dirty only if they differ.
        val (newRank, newXP) = RankProgression.addXP(expeditionRank, rankXP, reward.rankXPEarned)
        expeditionRank = newRank
        rankXP = newXP
        setChanged()
    }

    /**
     * Returns null and leaves the dirty flag alone when no inbox entry has that id; otherwise it
     * removes and returns the first match.
     */
    fun removeReward(rewardId: UUID): RewardBundle? {
        val idx = rewardInboxList.indexOfFirst { it.rewardId == rewardId }
        if (idx < 0) return null
        val reward = rewardInboxList.removeAt(idx)
        setChanged()
        return reward
    }

    /**
     * The locks form a set, so locking an already locked Pokemon changes nothing but still marks
     * the data dirty.
     */
    fun addLock(pokemonUuid: UUID) {
        lockedPokemonUuidSet.add(pokemonUuid)
        setChanged()
    }

    fun removeLock(pokemonUuid: UUID) {
        lockedPokemonUuidSet.remove(pokemonUuid)
        setChanged()
    }

    // Returns fatigue level accounting for natural recovery since last expedition ended
    fun getEffectiveFatigue(pokemonUuid: UUID): Int {
        val entry = pokemonFatigue[pokemonUuid] ?: return 0
        val recoveryHours = SolsaVia.config.fatigue.recoveryHours
        return entry.effectiveLevel(recoveryHours)
    }

    /**
     * Seconds remaining until this Pokemon's fatigue drops by at least one level.
     * Returns 0 if the Pokemon has no recoverable fatigue right now.
     */
    fun getFatigueRecoverySeconds(pokemonUuid: UUID): Int {
        val entry = pokemonFatigue[pokemonUuid] ?: return 0
        val recoveryHours = SolsaVia.config.fatigue.recoveryHours
        val effectiveLevel = entry.effectiveLevel(recoveryHours)
        if (effectiveLevel <= 0) return 0
        val elapsedMs = System.currentTimeMillis() - entry.lastExpeditionEndMillis
        // Milliseconds into the current recovery period (how much has elapsed since last full recovery tick)
        val recoveryMs = (recoveryHours * 3_600_000).toLong()
        // With 2-hour recovery and 5 hours elapsed: 2 full periods, 3,600,000 ms into the third,
        // so 3,600,000 ms or 3600 seconds remain.
        val fullRecoveries = (elapsedMs / recoveryMs).toInt()
        val msIntoCurrentPeriod = elapsedMs - fullRecoveries * recoveryMs
        val remainingMs = recoveryMs - msIntoCurrentPeriod
        return (remainingMs / 1000).toInt().coerceAtLeast(0)
    }

    /**
     * Starts from the recovered level rather than the stored one and then stamps the current time,
     * which restarts the recovery clock. E.g. stored 3 after two full periods gives an effective
     * level of 1, and adding 2 stores 3 again, capped at maxFatigue.
     */
    fun addFatigue(pokemonUuid: UUID, amount: Int) {
        val cfg = SolsaVia.config.fatigue
        val current = getEffectiveFatigue(pokemonUuid)
        val newLevel = (current + amount).coerceAtMost(cfg.maxFatigue)
        pokemonFatigue[pokemonUuid] = FatigueEntry(newLevel, System.currentTimeMillis())
        setChanged()
    }

    // ── Boss cooldowns ────────────────────────────────────────────────────────

    private fun bossCooldownMillis(expeditionId: class_2960): Long {
        // A positive per-expedition cooldownSeconds wins. Otherwise, including when the expedition
        // is not in the registry, the configured default hours are used, e.g. 24 hours gives
        // 86,400,000 ms.
        val perExpeditionSeconds = ExpeditionRegistry.getExpedition(expeditionId)?.cooldownSeconds ?: 0
        return if (perExpeditionSeconds > 0)
            perExpeditionSeconds * 1_000L
        else
            SolsaVia.config.boss.defaultCooldownHours * 3_600_000L
    }

    fun isBossOnCooldown(expeditionId: class_2960): Boolean {
        val lastCompletion = bossCooldowns[expeditionId] ?: return false
        // The comparison is strict, so the cooldown ends exactly when the elapsed time equals the
        // cooldown length.
        return System.currentTimeMillis() - lastCompletion < bossCooldownMillis(expeditionId)
    }

    fun getBossCooldownRemaining(expeditionId: class_2960): Long {
        val lastCompletion = bossCooldowns[expeditionId] ?: return 0L
        val elapsed = System.currentTimeMillis() - lastCompletion
        // Clamped so that an expired cooldown reports 0 instead of a negative count.
        return (bossCooldownMillis(expeditionId) - elapsed).coerceAtLeast(0)
    }

    fun setBossCooldown(expeditionId: class_2960) {
        // Stores the start of the cooldown, not its end; the length is worked out at query time,
        // so a config change also affects cooldowns already running.
        bossCooldowns[expeditionId] = System.currentTimeMillis()
        setChanged()
    }

    // ── Augments ─────────────────────────────────────────────────────────────

    /** Marks an augment as purchased. */
    fun purchaseAugment(augmentId: String) {
        // Buying an augment again leaves the purchased set unchanged but switches it back on if it
        // had been toggled off.
        purchasedAugments.add(augmentId)
        enabledAugments.add(augmentId)  // new purchases are enabled by default
        setChanged()
    }

    fun isAugmentPurchased(augmentId: String) = augmentId in purchasedAugments
    fun isAugmentEnabled(augmentId: String) = augmentId in enabledAugments

    /**
     * Toggles an augment on/off. Only purchased augments can be toggled.
     * Returns true if state actually changed (purchased), false otherwise.
     */
    fun toggleAugment(augmentId: String): Boolean {
        // Flips membership in the enabled set; unpurchased ids return false without touching
        // state.
        if (augmentId !in purchasedAugments) return false
        if (augmentId in enabledAugments) enabledAugments.remove(augmentId)
        else enabledAugments.add(augmentId)
        setChanged()
        return true
    }

    /** All enabled AugmentDefinitions that are known. */
    val enabledAugmentDefs: List<AugmentDefinition>
        get() = enabledAugments.mapNotNull { AugmentDefinition.get(it) }

    /**
     * Only this class sets the flag; clearing it is left to whoever persists the data.
     */
    fun setChanged() { dirty = true }
    val isDirty: Boolean get() = dirty
    fun clearDirty() { dirty = false }

    /**
     * The registry lookup is passed only to the reward bundles; expedition instances and the other
     * sections are written without it.
     */
    fun toNbt(lookup: class_7225.class_7874): class_2487 = class_2487().also { nbt ->
        nbt.method_25927("playerUuid", playerUuid)
        nbt.method_10569("rank", expeditionRank)
        nbt.method_10569("rankXP", rankXP)
        nbt.method_10582("selectedMode", selectedMode.toString())

        val activeList = class_2499()
        mutableActiveExpeditions.forEach { activeList.add(it.toNbt()) }
        nbt.method_10566("activeExpeditions", activeList)

        val rewardList = class_2499()
        rewardInboxList.forEach { rewardList.add(it.toNbt(lookup)) }
        nbt.method_10566("rewardInbox", rewardList)

        val lockList = class_2499()
        lockedPokemonUuidSet.forEach { uuid ->
            lockList.add(class_2487().also { it.method_25927("uuid", uuid) })
        }
        nbt.method_10566("lockedPokemon", lockList)

        val fatigueList = class_2499()
        // The raw level and end timestamp are written instead of the effective level, so recovery
        // keeps counting while the data sits on disk.
        pokemonFatigue.forEach { (uuid, fatigue) ->
            fatigueList.add(class_2487().also { e ->
                e.method_25927("uuid", uuid)
                e.method_10569("level", fatigue.level)
                e.method_10544("timestamp", fatigue.lastExpeditionEndMillis)
            })
        }
        nbt.method_10566("pokemonFatigue", fatigueList)

        val cooldownList = class_2499()
        bossCooldowns.forEach { (id, timestamp) ->
            cooldownList.add(class_2487().also { e ->
                e.method_10582("id", id.toString())
                e.method_10544("timestamp", timestamp)
            })
        }
        nbt.method_10566("bossCooldowns", cooldownList)

        // Store as string lists
        val purchasedList = class_2499()
        purchasedAugments.forEach { purchasedList.add(class_2519.method_23256(it)) }
        nbt.method_10566("purchasedAugments", purchasedList)

        val enabledList = class_2499()
        enabledAugments.forEach { enabledList.add(class_2519.method_23256(it)) }
        nbt.method_10566("enabledAugments", enabledList)
    }

    companion object {
        fun fromNbt(nbt: class_2487, lookup: class_7225.class_7874): PlayerExpeditionData {
            // The assignments below go through the dirty-marking setters, which is why the flag is
            // cleared just before returning.
            val data = PlayerExpeditionData(nbt.method_25926("playerUuid"))
            data.expeditionRank = nbt.method_10550("rank")
            data.rankXP = nbt.method_10550("rankXP")
            // When no mode string was stored, this fixed id is used in its place.
            data.selectedMode = class_2960.method_60654(
                nbt.method_10558("selectedMode").ifEmpty { "cobblemon_expeditions:rapid_deployment" }
            )

            // 10 = compound tag type
            val activeList = nbt.method_10554("activeExpeditions", 10)
            // Each expedition entry is parsed on its own, so a corrupted one is logged and skipped
            // without losing the rest; reward bundles get the same treatment.
            for (i in 0 until activeList.size) {
                try { data.mutableActiveExpeditions.add(ExpeditionInstance.fromNbt(activeList.method_10602(i))) }
                catch (e: Exception) { SolsaVia.LOGGER.warn("Skipping corrupted expedition instance", e) }
            }

            val rewardList = nbt.method_10554("rewardInbox", 10)
            for (i in 0 until rewardList.size) {
                try { data.rewardInboxList.add(RewardBundle.fromNbt(rewardList.method_10602(i), lookup)) }
                catch (e: Exception) { SolsaVia.LOGGER.warn("Skipping corrupted reward bundle", e) }
            }

            val lockList = nbt.method_10554("lockedPokemon", 10)
            for (i in 0 until lockList.size) {
                // Lock entries are read without a guard, so one that cannot be parsed aborts the
                // whole load.
                data.lockedPokemonUuidSet.add(lockList.method_10602(i).method_25926("uuid"))
            }

            // Fatigue, cooldowns and the augment lists are read only when their key is present;
            // when a key is absent that collection stays empty.
            if (nbt.method_10545("pokemonFatigue")) {
                val fatigueList = nbt.method_10554("pokemonFatigue", 10)
                for (i in 0 until fatigueList.size) {
                    val e = fatigueList.method_10602(i)
                    data.pokemonFatigue[e.method_25926("uuid")] =
                        FatigueEntry(e.method_10550("level"), e.method_10537("timestamp"))
                }
            }

            if (nbt.method_10545("bossCooldowns")) {
                val cooldownList = nbt.method_10554("bossCooldowns", 10)
                for (i in 0 until cooldownList.size) {
                    val e = cooldownList.method_10602(i)
                    // Each cooldown keeps its stored timestamp, so one that was started before
                    // saving goes on running after loading.
                    data.bossCooldowns[class_2960.method_60654(e.method_10558("id"))] = e.method_10537("timestamp")
                }
            }

            // 8 = string tag type
            if (nbt.method_10545("purchasedAugments")) {
                val list = nbt.method_10554("purchasedAugments", 8)
                for (i in 0 until list.size) data.purchasedAugments.add(list.method_10608(i))
            }
            if (nbt.method_10545("enabledAugments")) {
                val list = nbt.method_10554("enabledAugments", 8)
                for (i in 0 until list.size) data.enabledAugments.add(list.method_10608(i))
            }

            // A freshly loaded object matches what is on disk, so it starts clean and is written
            // again only after a real change.
            data.clearDirty()
            return data
        }
    }
}
