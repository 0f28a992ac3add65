/*
 * Handles a client request to start an expedition on the server: it checks the request, then
 * builds and registers a running expedition. validate() runs the checks in a fixed order and stops
 * at the first failure, which is either sent back as an error code or dropped when board lookup
 * has already replied. On success it packs everything the later steps need into a StartContext, so
 * start() and buildInstance() do no further lookups. start() charges any boss entry cost, locks
 * the Pokémon, stores the instance, marks the player data changed and syncs state to the client.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.cobblemon.PokemonSnapshot
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.AugmentDefinition
import com.solsavia.data.BoardModeDefinition
import com.solsavia.data.BoardTierDefinition
import com.solsavia.data.ExpeditionDefinition
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.expedition.ExpeditionInstance
import com.solsavia.expedition.TEPCalculator
import com.solsavia.network.ModPackets
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.sound.ExpeditionSounds
import com.solsavia.util.PlayerInventoryUtil
import java.util.UUID
import kotlin.random.Random
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923

/**
 * Server-side handler for [StartExpeditionPayload].
 *
 * Runs on the server thread (`server.execute`). All payload data is untrusted:
 * UUIDs are re-resolved against the player, unlocks are verified from server-authoritative state,
 * TEP/success values are computed here and NEVER read from the payload.
 */
object StartExpeditionHandler {

    /**
     * Display names indexed by expedition tier minus one, so tier 1 maps to "Copper" and tier 5 to
     * "Netherite"; other tiers fall back to a generic label.
     */
    private val BOARD_TIER_NAMES = listOf("Copper", "Iron", "Gold", "Diamond", "Netherite")

    /**
     * The when branches only report errors or call start(), so no player state changes unless
     * every check passed.
     */
    fun handle(payload: StartExpeditionPayload, player: class_3222) {
        player.field_13995.execute {
            when (val result = validate(player, payload)) {
                is StartResult.Error     -> ModPackets.sendError(player, result.code, result.message)
                is StartResult.Cancelled -> return@execute // board could not be resolved; resolve sent the error
                is StartResult.Ok        -> start(result.ctx)
            }
        }
    }

    // ── Validation ────────────────────────────────────────────────────────────

    private fun validate(player: class_3222, payload: StartExpeditionPayload): StartResult {
        // Fallible lookups return structured errors, never `!!` or unsafe casts.
        val manager = SolsaVia.manager
            ?: return StartResult.Error("NO_MANAGER", "Expedition state not loaded")
        // Player data is created here if missing, so even a request that later fails can leave a
        // fresh record behind.
        val data   = manager.getOrCreate(player.method_5667())
        val config = SolsaVia.config

        val expedition = ExpeditionRegistry.getExpedition(payload.expeditionId)
            ?: return StartResult.Error("UNKNOWN_EXPEDITION", "Expedition not found")

        // Tier unlock
        validateTierUnlock(expedition, data, config)?.let { return it }

        // Board resolution; an unresolvable board cancels after resolve sends the error. The
        // board supplies the tier.
        val be = BoardAccess.resolve(player, payload.boardPos) ?: return StartResult.Cancelled
        // The tier comes from the board resolved on the server, not from the payload, and it
        // selects the default BoardTierDefinition.
        val boardTierLevel = be.tier
        val boardTierDef = BoardTierDefinition.getDefault(boardTierLevel)

        // A null mode is allowed; slot and success-cap logic treat it as having no bonus and no
        // override.
        val modeDef = ExpeditionRegistry.getMode(data.selectedMode)

        // Slot count
        validateSlots(data, config, boardTierDef, modeDef)?.let { return it }

        // Party size
        validatePartySize(payload.pokemonUuids, expedition)?.let { return it }

        // Ownership + lock + snapshot for each requested Pokémon
        val snapshots = when (val r = collectSnapshots(player, payload.pokemonUuids)) {
            is SnapshotsResult.Error -> return StartResult.Error(r.code, r.message)
            is SnapshotsResult.Ok    -> r.snapshots
        }

        // Boss checks (cooldown + entry cost). Carries the upfront cost to deduct in start(); null
        // when the expedition is not a boss or costs nothing.
        val bossCost = if (expedition.isBoss) {
            when (val r = validateBoss(player, expedition, data, config)) {
                is BossResult.Error -> return StartResult.Error(r.code, r.message)
                is BossResult.Ok    -> r.cost
            }
        } else null

        // Fatigue eligibility — any Pokémon at/over the cap blocks deployment
        val fatigueLevels = validateFatigue(payload.pokemonUuids, data, config.fatigue)
            ?: return StartResult.Error("POKEMON_FATIGUED", "One or more Pokémon are too fatigued to deploy")

        // The enabled augments are read once here, so buildInstance uses the same list that
        // existed when the checks passed.
        return StartResult.Ok(StartContext(
            player, data, config, payload, expedition, modeDef, boardTierDef,
            boardTierLevel, snapshots, fatigueLevels,
            data.enabledAugmentDefs, bossCost
        ))
    }

    /**
     * Returns null when the player's tier from rank reaches the expedition tier; otherwise it
     * returns an error that names the board and the required rank.
     */
    private fun validateTierUnlock(
        expedition: ExpeditionDefinition,
        data: PlayerExpeditionData,
        config: ExpeditionsConfig
    ): StartResult.Error? {
        val playerTier = config.getTierForRank(data.expeditionRank)
        if (expedition.tier <= playerTier) return null
        // tier N unlocks at rank = tierUnlockRanks[N-1]
        val boardName = BOARD_TIER_NAMES.getOrNull(expedition.tier - 1) ?: "Tier ${expedition.tier}"
        // With tier 3 the required rank is tierUnlockRanks[2]; if that list is shorter, the tier
        // number itself is shown as the rank.
        val requiredRank = config.general.tierUnlockRanks.getOrNull(expedition.tier - 1) ?: expedition.tier
        return StartResult.Error("TIER_LOCKED", "You need Rank $requiredRank to use the $boardName Board (currently Rank ${data.expeditionRank})")
    }

    private fun validateSlots(
        data: PlayerExpeditionData,
        config: ExpeditionsConfig,
        boardTierDef: BoardTierDefinition,
        modeDef: BoardModeDefinition?
    ): StartResult.Error? {
        val rankSlots  = config.getSlotCountForRank(data.expeditionRank)
        val boardSlots = boardTierDef.slotBonus
        val modeSlots  = modeDef?.slotBonus ?: 0
        // Only the upper bound is capped. For example, 2 rank slots + 1 board + 1 mode = 4, capped
        // to a maxTotalSlots of 3; with 3 active expeditions the request is rejected.
        val total      = (rankSlots + boardSlots + modeSlots).coerceAtMost(config.general.maxTotalSlots)

        return if (data.activeExpeditions.size >= total)
            StartResult.Error("NO_SLOTS", "All expedition slots in use")
        else null
    }

    /**
     * Checks run in order and the first match wins. An empty list always gets the range message,
     * even when minPartySize is 0, and duplicates are only checked once the size is valid.
     */
    private fun validatePartySize(uuids: List<UUID>, expedition: ExpeditionDefinition): StartResult.Error? =
        when {
            uuids.isEmpty() || uuids.size > expedition.maxPartySize ->
                StartResult.Error("INVALID_PARTY", "Party size must be ${expedition.minPartySize}-${expedition.maxPartySize}")
            uuids.size < expedition.minPartySize ->
                StartResult.Error("INVALID_PARTY", "Need at least ${expedition.minPartySize} Pokémon")
            // Comparing set size with list size catches any repeated UUID, e.g. [a, b, a] gives 2
            // vs 3.
            uuids.toSet().size != uuids.size ->
                StartResult.Error("DUPLICATE_POKEMON", "Cannot send the same Pokémon twice")
            else -> null
        }

    /**
     * Stops at the first failing Pokémon, so the client only hears about one problem per request.
     * Snapshots come back in payload order.
     */
    private fun collectSnapshots(player: class_3222, uuids: List<UUID>): SnapshotsResult {
        val accessService = SolsaVia.accessService
        val lockService   = SolsaVia.lockService
        val out = ArrayList<PokemonSnapshot>(uuids.size)
        // Ownership is checked before the lock and the snapshot, so another player's Pokémon gets
        // the ownership error rather than a lock or lookup error.
        for (uuid in uuids) {
            // Ownership
            if (!accessService.pokemonBelongsToPlayer(player, uuid))
                return SnapshotsResult.Error("NOT_YOUR_POKEMON", "Pokémon does not belong to you")
            // Lock check
            if (lockService.isLockedFor(player.method_5667(), uuid))
                return SnapshotsResult.Error("POKEMON_LOCKED", "Pokémon is already on an expedition")
            // Snapshot (also verifies existence)
            val snap = accessService.getSnapshot(player, uuid)
            if (snap.isEmpty())
                return SnapshotsResult.Error("POKEMON_NOT_FOUND", "Could not find Pokémon")
            out += snap.get()
        }
        return SnapshotsResult.Ok(out)
    }

    /**
     * Returns Ok(null) when entry cost is turned off. Otherwise it checks the cost is affordable
     * but does not take it; start() deducts it.
     */
    private fun validateBoss(
        player: class_3222,
        expedition: ExpeditionDefinition,
        data: PlayerExpeditionData,
        config: ExpeditionsConfig
    ): BossResult {
        val bc = config.boss
        if (!bc.enabled)                return BossResult.Error("BOSS_DISABLED", "Boss expeditions are disabled on this server")
        if (data.isBossOnCooldown(expedition.id)) {
            // The remaining value is divided by 3.6e6, taken as milliseconds per hour, and
            // truncated, so 5,400,000 shows as 1h and anything under an hour shows as 0h.
            val h = (data.getBossCooldownRemaining(expedition.id) / 3.6e6).toLong()
            return BossResult.Error("BOSS_COOLDOWN", "Boss expedition on cooldown (${h}h remaining)")
        }
        // Entry cost: consume the configured (or per-expedition) item on deployment. Validate it is
        // obtainable here; the actual deduction is deferred to start() so a later validation
        // failure can't silently charge the player.
        if (!bc.requireEntryCost) return BossResult.Ok(null)
        // An empty per-expedition item falls back to the config item, and a count of zero or less
        // falls back to the config count.
        val itemId = expedition.entryCostItem.ifEmpty { bc.entryCostItem }
        val count  = if (expedition.entryCostCount > 0) expedition.entryCostCount else bc.entryCostCount
        // A malformed item id is logged and reported as BAD_CONFIG instead of letting the
        // exception escape the server task.
        val key = try {
            class_2960.method_60654(itemId)
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Invalid boss entry cost item '{}' for expedition {}", itemId, expedition.id, e)
            return BossResult.Error("BAD_CONFIG", "Boss entry cost item is misconfigured")
        }
        // The item is looked up through the item registry by the same key only to build a readable
        // name for the message.
        if (PlayerInventoryUtil.count(player, key) < count) {
            val name = class_7923.field_41178.method_10223(key).method_7848().string
            return BossResult.Error("BOSS_NO_COST", "Requires ${count}x $name")
        }
        return BossResult.Ok(BossCost(key, count))
    }

    /** Returns pokémon fatigue levels map, or null if any Pokémon is at/over max fatigue. */
    private fun validateFatigue(
        uuids: List<UUID>,
        data: PlayerExpeditionData,
        fatigueCfg: ExpeditionsConfig.FatigueConfig
    ): Map<UUID, Int>? {
        // With fatigue off, the empty map counts as success; the null return is kept only for a
        // blocked Pokémon.
        if (!fatigueCfg.enabled) return emptyMap()
        val map = HashMap<UUID, Int>(uuids.size)
        for (uuid in uuids) {
            val level = data.getEffectiveFatigue(uuid)
            // Returns null on the first Pokémon at or over maxFatigue. When fatigue is disabled,
            // the check above returns an empty map, never null.
            if (level >= fatigueCfg.maxFatigue) return null
            // With maxFatigue 5, levels 2 and 4 go into the map, while a level of 5 makes the
            // whole call return null.
            map[uuid] = level
        }
        return map
    }

    // ── Instance construction + state update ──────────────────────────────────

    private fun start(ctx: StartContext) {
        // The instance is built first so its instanceId is there for the locks below.
        val instance = buildInstance(ctx)

        // Deduct the upfront boss entry cost now that validation has passed.
        ctx.bossCost?.let { PlayerInventoryUtil.consume(ctx.player, it.itemId, it.count) }

        // Lock each deployed Pokémon and register the instance.
        val lockService = SolsaVia.lockService
        // Each Pokémon is locked in the shared lock service and also recorded in the player's own
        // data, so both views agree.
        for (uuid in ctx.payload.pokemonUuids) {
            lockService.lockPokemon(ctx.player.method_5667(), uuid, instance.instanceId)
            ctx.data.addLock(uuid)
        }
        ctx.data.addActiveExpedition(instance)

        // setChanged follows all changes so the lock and expedition updates are persisted
        // together.
        ctx.data.setChanged()

        // The sync carries the board tier from this request so the client sees state for the board
        // it used.
        ModPackets.sendStateSync(ctx.player, ctx.data, ctx.boardTierLevel)
        ExpeditionSounds.playTo(ctx.player, class_3417.field_14709, class_3419.field_15248, 0.7f, 1.0f)
    }

    /**
     * TEPCalculator gives the base figures; augment totals then scale or add to them, and
     * everything is fixed into the instance so later changes to config or augments don't affect
     * it.
     */
    private fun buildInstance(ctx: StartContext): ExpeditionInstance {
        val breakdown = TEPCalculator.compute(
            ctx.snapshots, ctx.expedition, ctx.boardTierDef, ctx.modeDef, ctx.fatigueLevels
        )

        val aug = sumAugmentEffects(ctx.enabledAugments)

        // Example: 600 s at a speed multiplier of 0.8 gives 480 s, stored below as 480,000 ms;
        // toLong truncates any fraction.
        val effectiveDurationSec = (breakdown.effectiveDurationSec * aug.speedMultiplier).toLong()
        // A negative mode override means none, so the config cap applies.
        val successCap = ctx.modeDef?.successCapOverride?.takeIf { it >= 0.0 }
            ?: ctx.config.success.successCap

        // The TEP bonus is per Pokémon: a bonus of 2.0 with 3 Pokémon adds 6. Success is clamped
        // after the bonus, so 0.7 + 0.1 under a cap of 0.75 stores 0.75. Great-success chance and
        // the Pokémon XP multiplier are not changed by augments.
        return ExpeditionInstance(
            instanceId              = UUID.randomUUID(),
            expeditionId            = ctx.payload.expeditionId,
            playerUuid              = ctx.player.method_5667(),
            pokemonUuids            = ctx.payload.pokemonUuids,
            durationMillis          = effectiveDurationSec * 1000L, // sec → ms
            elapsedMillis           = 0L,
            lastWallMillis          = System.currentTimeMillis(),
            snapshotTEP             = breakdown.finalTEP + (aug.tepBonus * ctx.snapshots.size),
            snapshotSuccessChance   = (breakdown.successChance + aug.successBonus).coerceIn(0.0, successCap),
            snapshotGreatChance     = breakdown.greatSuccessChance,
            snapshotLootMultiplier  = breakdown.lootMultiplier * aug.lootQuantityMultiplier,
            snapshotRareMultiplier  = breakdown.rareMultiplier + aug.lootQualityBonus,
            snapshotPokemonXpMultiplier = breakdown.pokemonXpMultiplier,
            modeAtStart             = ctx.data.selectedMode,
            boardTierAtStart        = ctx.boardTierLevel,
            rngSeed                 = Random.nextLong(),
            rankXpMultiplier        = aug.xpMultiplier,
            fatigueReduction        = aug.fatigueReduction
        )
    }

    /**
     * Combined effect of all enabled augments; multiplier fields start at 1.0 and bonus fields
     * start at 0.
     */
    private data class AugmentTotals(
        val speedMultiplier: Double,
        val lootQuantityMultiplier: Double,
        val xpMultiplier: Double,
        val successBonus: Double,
        val lootQualityBonus: Double,
        val tepBonus: Double,
        val fatigueReduction: Int
    )

    /** Sum multiplicative / additive augment effects across all enabled augments. */
    private fun sumAugmentEffects(enabled: List<AugmentDefinition>): AugmentTotals {
        /**
         * These starting values are the identity, so an empty augment list leaves every figure in
         * buildInstance unchanged.
         */
        var speed = 1.0
        var loot = 1.0
        var xp = 1.0
        var success = 0.0
        var quality = 0.0
        var tep = 0.0
        var fatigue = 0
        /**
         * Multipliers compound, e.g. speeds of 0.9 and 0.8 give 0.72, while bonuses simply add up.
         */
        for (a in enabled) {
            speed   *= a.speedMultiplier
            loot    *= a.lootQuantityMultiplier
            xp      *= a.xpMultiplier
            success += a.successBonus
            quality += a.lootQualityBonus
            tep     += a.tepBonus
            fatigue += a.fatigueReduction
        }
        return AugmentTotals(speed, loot, xp, success, quality, tep, fatigue)
    }

    // Result types

    /** Boss entry cost to consume on deployment (null when there isn't one). */
    private data class BossCost(val itemId: class_2960, val count: Int)

    /**
     * The outcome of validate(); Cancelled tells handle() to send nothing more.
     */
    private sealed class StartResult {
        class Error(val code: String, val message: String) : StartResult()
        object Cancelled : StartResult() // the error was already sent
        class Ok(val ctx: StartContext) : StartResult()
    }

    /**
     * Everything start() and buildInstance() need, gathered once during validation.
     */
    private data class StartContext(
        val player: class_3222,
        val data: PlayerExpeditionData,
        val config: ExpeditionsConfig,
        val payload: StartExpeditionPayload,
        val expedition: ExpeditionDefinition,
        val modeDef: BoardModeDefinition?,
        val boardTierDef: BoardTierDefinition,
        val boardTierLevel: Int,
        val snapshots: List<PokemonSnapshot>,
        val fatigueLevels: Map<UUID, Int>,
        val enabledAugments: List<AugmentDefinition>,
        val bossCost: BossCost?
    )

    /**
     * Either the snapshots in request order or the first error found.
     */
    private sealed class SnapshotsResult {
        class Error(val code: String, val message: String) : SnapshotsResult()
        class Ok(val snapshots: List<PokemonSnapshot>) : SnapshotsResult()
    }

    /**
     * Ok holds a null cost when no entry item has to be taken.
     */
    private sealed class BossResult {
        class Error(val code: String, val message: String) : BossResult()
        class Ok(val cost: BossCost?) : BossResult()
    }
}
