/*
 * Builds and sends the server-to-client payloads for expedition boards and handles the client's
 * board requests. A state request or a board close is handled inside a task passed to
 * `player.field_13995.execute`. `sendStateSync` gathers one snapshot from several sources: the
 * player's `PlayerExpeditionData`, `ExpeditionRegistry`, `SolsaVia.config`, the Pokémon access and
 * lock services, and board tier definitions. It always follows that snapshot with a separate lock
 * packet. `openBoardTiers` records the tier of each player's last board-driven sync, so
 * `pushStateSync` can reuse it later. Admin data goes out as JSON strings, and errors go out as a
 * code and a message.
 */
package com.solsavia.network

import com.solsavia.SolsaVia
import com.solsavia.block.BoardUpgradeCost
import com.solsavia.block.ExpeditionBoardBlock
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.AugmentDefinition
import com.solsavia.data.BoardTierDefinition
import com.solsavia.data.ExpeditionDefinition
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.expedition.HazardMitigation
import com.solsavia.network.c2s.BoardAccess
import com.solsavia.network.c2s.CloseBoardPayload
import com.solsavia.network.c2s.RequestStatePayload
import com.solsavia.network.s2c.ErrorPayload
import com.solsavia.network.s2c.OpenAdminPayload
import com.solsavia.network.s2c.SyncLocksPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.Platforms
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.RankProgression
import com.solsavia.sound.ExpeditionSounds
import com.solsavia.sound.ModSounds
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_3222
import net.minecraft.class_3419

/**
 * Apart from `openBoardTiers`, every function here works only from its arguments and from global
 * registries and config.
 */
object ModPackets {

    /**
     * Builds reward preview entries from the expedition's loot table pools
     * (common -> uncommon -> rare, then any other pools). Returns one entry per loot table
     * entry with the pool name as its rarity. Command entries use entry.display (falling
     * back to entry.command) as their label and the command block icon when no icon is set.
     */
    private fun buildRewardPreview(def: ExpeditionDefinition): List<SyncStatePayload.RewardPreviewInfo> {
        // An unknown loot table id gives an empty preview, not an error.
        val lootTable = ExpeditionRegistry.getLootTable(def.lootTable) ?: return emptyList()

        // Preserve rarity order: common -> uncommon -> rare -> any other tiers present
        val rarityOrder = listOf("common", "uncommon", "rare")
        // The three named tiers are always listed first, even when the table lacks them; extra
        // pool names follow in the map's own key order.
        val orderedPools = rarityOrder +
            lootTable.pools.keys.filter { it !in rarityOrder } // extra tiers appended after

        val rewards = mutableListOf<SyncStatePayload.RewardPreviewInfo>()
        for (poolName in orderedPools) {
            // Named tiers that are missing from this table are skipped here. For example, a table
            // with only "common" and "boss" pools yields the common entries first, then the boss
            // entries.
            val pool = lootTable.pools[poolName] ?: continue
            for (entry in pool.entries) {
                // Command entries get a fallback icon and label because they have no item id to
                // show.
                val info = if (entry.isCommand) {
                    SyncStatePayload.RewardPreviewInfo(
                        itemId = entry.icon.ifBlank { "minecraft:command_block" },
                        pool = poolName,
                        minCount = entry.minCount,
                        maxCount = entry.maxCount,
                        weight = entry.weight,
                        display = entry.display.ifBlank { entry.command },
                        isCommand = true,
                    )
                } else {
                    // Item entries leave display and isCommand at the payload's defaults.
                    SyncStatePayload.RewardPreviewInfo(
                        itemId = entry.item.toString(),
                        pool = poolName,
                        minCount = entry.minCount,
                        maxCount = entry.maxCount,
                        weight = entry.weight,
                    )
                }
                rewards.add(info)
            }
        }
        return rewards
    }

    /**
     * Format an expedition display name, falling back to a capitalized id path when the
     * JSON display name is empty or the placeholder "New Expedition".
     */
    private fun formatExpeditionName(displayName: String?, idPath: String): String {
        // A null name becomes an empty string, so it takes the id-path fallback below.
        val trimmed = displayName?.trim().orEmpty()
        // The placeholder check ignores case after trimming, so "  new expedition " also falls
        // back to the id path.
        if (trimmed.isNotBlank() && !trimmed.equals("New Expedition", ignoreCase = true)) {
            return trimmed
        }
        // Only the first character is uppercased. For example, "deep_caves/north" becomes "Deep
        // caves north".
        return idPath
            .replace('_', ' ')
            .replace('/', ' ')
            .replace('.', ' ')
            .replaceFirstChar { it.uppercaseChar() }
    }

    fun handleRequestState(payload: RequestStatePayload, player: class_3222) {
        // The lookup and the sync run inside the execute callback; `return@execute` only ends that
        // task.
        player.field_13995.execute {
            // When `SolsaVia.manager` is null, no state is sent. Otherwise `getOrCreate` makes
            // data for a first-time player.
            val data = SolsaVia.manager?.getOrCreate(player.method_5667()) ?: return@execute
            // The client-supplied board tier is used as given, and it is recorded in
            // `openBoardTiers` because `forBoard` defaults to true.
            sendStateSync(player, data, payload.boardTier)
        }
    }

    fun handleCloseBoard(payload: CloseBoardPayload, player: class_3222) {
        player.field_13995.execute {
            // A close request for a position outside the player's reach is ignored entirely.
            if (!BoardAccess.inReach(player, payload.blockPos)) return@execute
            val level = player.method_37908()
            val state = level.method_8320(payload.blockPos)
            val block = state.method_26204()
            // Only boards of tier 4 or above that are currently OPEN are switched off. Lower
            // tiers, other blocks and already-closed boards are left untouched.
            if (block is ExpeditionBoardBlock && block.tier >= 4 && state.method_11654(ExpeditionBoardBlock.OPEN)) {
                // The same block state is written back with OPEN set to false.
                level.method_8652(payload.blockPos, state.method_11657(ExpeditionBoardBlock.OPEN, false), 3)
                // The off sound plays only when `ModSounds` has one for this tier.
                ModSounds.boardScreenOff(block.tier)?.let { sound ->
                    ExpeditionSounds.playAt(level, payload.blockPos, sound, class_3419.field_15245, 1f, 1f)
                }
            }
        }
    }

    /** Per player, the board tier of the last state sent for a board. */
    private val openBoardTiers = java.util.concurrent.ConcurrentHashMap<java.util.UUID, Int>()

    /** Pushes the state for the board the player last had open, or for the rank's tier when they opened none. */
    fun pushStateSync(player: class_3222, data: PlayerExpeditionData) = sendStateSync(player, data,
        openBoardTiers[player.method_5667()] ?: SolsaVia.config.getTierForRank(data.expeditionRank), forBoard = false)

    /**
     * Board-driven syncs pass `forBoard` as true and record the tier. `pushStateSync` passes
     * false, so a background push never overwrites the remembered tier.
     */
    fun sendStateSync(player: class_3222, data: PlayerExpeditionData, boardTier: Int, forBoard: Boolean = true) {
        if (forBoard) openBoardTiers[player.method_5667()] = boardTier
        // Names are resolved for display only; an expedition missing from the registry still
        // appears, named after its id path.
        val activeInfos = data.activeExpeditions.map { inst ->
            val name = ExpeditionRegistry.getExpedition(inst.expeditionId)?.display?.name
            SyncStatePayload.ActiveExpeditionInfo(
                instanceId = inst.instanceId,
                expeditionId = inst.expeditionId,
                expeditionName = formatExpeditionName(name, inst.expeditionId.method_12832()),
                remainingSeconds = inst.remainingSeconds,
                tep = inst.snapshotTEP,
                successChance = inst.snapshotSuccessChance,
                pokemonUuids = inst.pokemonUuids,
                modeAtStart = inst.modeAtStart.method_12832(),
            )
        }

        // Only the item count is sent for each inbox reward, not the items themselves.
        val rewardEntries = data.rewardInbox.map { reward ->
            val name = ExpeditionRegistry.getExpedition(reward.expeditionId)?.display?.name
            SyncStatePayload.RewardInboxEntry(
                rewardId = reward.rewardId,
                expeditionId = reward.expeditionId,
                expeditionName = formatExpeditionName(name, reward.expeditionId.method_12832()),
                outcomeName = reward.outcome.name,
                itemCount = reward.items.size,
                playerXP = reward.playerXP,
                pokeDollars = reward.pokeDollars,
            )
        }

        // The config is read once and shared by every hazard lookup in the loop below.
        val cfgForMitigators = SolsaVia.config
        // Only expeditions registered for this board tier are offered.
        val availableInfos = ExpeditionRegistry.getExpeditionsForTier(boardTier).map { exp ->
            // Precompute per-hazard mitigator maps and penalty magnitude for the client UI.
            val mitTypes = mutableMapOf<String, List<String>>()
            val mitSpecies = mutableMapOf<String, List<String>>()
            val mitEggGroups = mutableMapOf<String, List<String>>()
            val penalties = mutableMapOf<String, Double>()
            // Each hazard listed by the expedition gets a penalty entry. A mitigator category
            // appears in its map only when it is non-empty.
            for (hz in exp.hazards) {
                val eff = HazardMitigation.effectiveMitigators(hz, exp, cfgForMitigators)
                // Empty categories are left out, so the client sees no key rather than an empty
                // list.
                if (eff.types.isNotEmpty()) mitTypes[hz] = eff.types.toList()
                if (eff.species.isNotEmpty()) mitSpecies[hz] = eff.species.toList()
                if (eff.eggGroups.isNotEmpty()) mitEggGroups[hz] = eff.eggGroups.toList()
                // The penalty is resolved in order: the expedition's own value, then the config
                // value, then -0.15. A hazard set in neither place therefore shows -0.15, the same
                // default that `serializeHazardsJson` writes.
                val perExp = exp.hazardPenalties[hz] ?: cfgForMitigators.hazards.penalties[hz]
                ?: -0.15
                penalties[hz] = perExp
            }
            // Non-boss expeditions always report a boss cooldown of 0.
            SyncStatePayload.AvailableExpeditionInfo(
                expeditionId = exp.id,
                name = formatExpeditionName(exp.display.name, exp.id.method_12832()),
                description = exp.display.description,
                icon = exp.display.icon,
                tier = exp.tier,
                durationSeconds = exp.durationSeconds,
                requiredPower = exp.requiredPower,
                preferredTypes = exp.preferredTypes,
                hazards = exp.hazards,
                minPartySize = exp.minPartySize,
                maxPartySize = exp.maxPartySize,
                rankXp = exp.rankXp,
                pokeDollars = exp.pokeDollars,
                isBoss = exp.isBoss,
                bossCooldownRemaining = if (exp.isBoss) data.getBossCooldownRemaining(exp.id) else 0L,
                entryCostItem = exp.entryCostItem,
                entryCostCount = exp.entryCostCount,
                hazardMitigatingTypes = mitTypes,
                hazardMitigatingSpecies = mitSpecies,
                hazardMitigatingEggGroups = mitEggGroups,
                hazardPenalties = penalties,
                rewards = buildRewardPreview(exp),
            )
        }

        // Any exception while reading Pokémon is logged, and the sync still goes out, with an
        // empty Pokémon list.
        val pokemonInfos = try {
            val svc = SolsaVia.accessService
            val lockSvc = SolsaVia.lockService
            // Every entry is tagged with source "pc". Its average IV is truncated to an Int, so
            // 27.9 becomes 27.
            svc.getPCPokemon(player).map { snap ->
                SyncStatePayload.PartyPokemonInfo(
                    uuid = snap.uuid,
                    speciesName = snap.speciesName,
                    speciesId = snap.speciesId,
                    aspects = snap.aspects,
                    level = snap.level,
                    types = snap.types,
                    locked = lockSvc.isLockedFor(player.method_5667(), snap.uuid),
                    source = "pc",
                    ivAvg = snap.avgIV().toInt(),
                    evTotal = snap.totalEVs(),
                    fatigueLevel = data.getEffectiveFatigue(snap.uuid),
                    fatigueRecoverySeconds = data.getFatigueRecoverySeconds(snap.uuid),
                    eggGroups = snap.eggGroups,
                    hp = snap.hp,
                )
            }
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Failed to read pokemon for sync", e)
            emptyList()
        }

        val config = SolsaVia.config
        // Slots add the rank's base count, the board tier bonus and the selected mode's bonus. A
        // missing mode adds 0.
        val baseSlots = config.getSlotCountForRank(data.expeditionRank)
        val tierBonus = BoardTierDefinition.getDefault(boardTier).slotBonus
        val modeDef = ExpeditionRegistry.getMode(data.selectedMode)
        val modeBonus = modeDef?.slotBonus ?: 0
        // Only an upper cap is applied. For example, 3 + 1 + 1 = 5 with `maxTotalSlots` at 4 sends
        // 4 slots.
        val slots = (baseSlots + tierBonus + modeBonus).coerceAtMost(config.general.maxTotalSlots)

        // A null cost means this tier cannot be upgraded. The payload then carries `canUpgrade`
        // false and an empty cost list.
        val upgradeCost = BoardUpgradeCost.forUpgrade(
            player.field_13995.method_3772(), player.field_13995.method_30611(), boardTier)

        // Every defined augment is sent. Which ones the player bought or enabled travels
        // separately in `purchasedAugments` and `enabledAugments`.
        val allAugments = AugmentDefinition.getAll().values.map { aug ->
            SyncStatePayload.AugmentSyncInfo(
                id = aug.id,
                name = aug.name,
                description = aug.description,
                icon = aug.icon,
                color = aug.color,
                requiredItem = aug.requiredItem,
                requiredCount = aug.requiredCount,
                speedMultiplier = aug.speedMultiplier,
                lootQuantityMultiplier = aug.lootQuantityMultiplier,
                lootQualityBonus = aug.lootQualityBonus,
                tepBonus = aug.tepBonus,
                successBonus = aug.successBonus,
                fatigueReduction = aug.fatigueReduction,
                xpMultiplier = aug.xpMultiplier,
            )
        }

        // Selected mode stats; default values when the mode is missing.
        val modeDefForStats = ExpeditionRegistry.getMode(data.selectedMode)
        val modePath = data.selectedMode.method_12832()
        // The name falls back from the mode's name, to its translation key, to a key built from
        // the mode id's path. Blank strings count as missing at each step.
        val modeFallbackName = modeDefForStats?.name?.takeIf { it.isNotBlank() }
            ?: modeDefForStats?.translationKey?.takeIf { it.isNotBlank() }
            ?: "mode.cobblemon_expeditions.$modePath"
        // When the description is blank, it becomes the translation key plus ".desc". For example,
        // "mode.x.fast" gives "mode.x.fast.desc". With neither value, the description is an empty
        // string.
        val modeFallbackDescription = modeDefForStats?.description?.takeIf { it.isNotBlank() }
            ?: modeDefForStats?.translationKey?.takeIf { it.isNotBlank() }?.let { "$it.desc" }
            ?: ""
        // An unregistered selected mode gets a default-constructed stats object, while its name
        // still takes the fallback above.
        val selectedModeStatsPayload = if (modeDefForStats != null) {
            SyncStatePayload.ModeStatsInfo(
                durationMultiplier = modeDefForStats.durationMultiplier,
                lootRollMultiplier = modeDefForStats.lootRollMultiplier,
                rareWeightMultiplier = modeDefForStats.rareWeightMultiplier,
                successCapOverride = modeDefForStats.successCapOverride,
                greatChanceAdjust = modeDefForStats.greatChanceAdjust,
                typeBonusOverride = modeDefForStats.typeBonusOverride,
                typeBonusCap = modeDefForStats.typeBonusCap,
                nonMatchingPenalty = modeDefForStats.nonMatchingPenalty,
                slotBonus = modeDefForStats.slotBonus,
                hazardMultiplier = modeDefForStats.hazardMultiplier,
                exhaustionMultiplier = modeDefForStats.exhaustionMultiplier,
                pokemonXpMultiplier = modeDefForStats.pokemonXpMultiplier,
            )
        } else {
            SyncStatePayload.ModeStatsInfo()
        }

        // `availableModes` drops the tier's unlocked modes that are not registered.
        // `durationFactor` multiplies the tier's duration multiplier by the global scale, so 0.8 ×
        // 1.5 = 1.2. The TEP and hazard bonuses are stored as percents and sent as fractions, so
        // 10 becomes 0.1.
        val payload = SyncStatePayload(
            expeditionRank = data.expeditionRank,
            rankXP = data.rankXP,
            rankXPForNext = RankProgression.getXPForNextRank(data.expeditionRank),
            selectedMode = data.selectedMode,
            maxSlots = slots,
            boardTier = boardTier,
            availableModes = BoardTierDefinition.getDefault(boardTier).unlockedModes
                .filter { ExpeditionRegistry.getMode(it) != null },
            activeExpeditions = activeInfos,
            rewardInbox = rewardEntries,
            availableExpeditions = availableInfos,
            partyPokemon = pokemonInfos,
            canUpgrade = upgradeCost != null,
            upgradeCost = upgradeCost?.map { SyncStatePayload.UpgradeCostPart(it.count, it.itemIds) } ?: emptyList(),
            fatigueEnabled = config.fatigue.enabled,
            maxFatigue = config.fatigue.maxFatigue,
            allAugments = allAugments,
            purchasedAugments = data.purchasedAugments.toList(),
            enabledAugments = data.enabledAugments.toList(),
            previewParams = previewParamsOf(config),
            tierUnlockRanks = config.general.tierUnlockRanks,
            selectedModeName = modeFallbackName,
            selectedModeDescription = modeFallbackDescription,
            selectedModeStats = selectedModeStatsPayload,
            durationFactor = BoardTierDefinition.getDefault(boardTier).durationMultiplier
                * config.general.durationScaleFactor,
            boardTepBonus = BoardTierDefinition.getDefault(boardTier).tepBonusPercent / 100.0,
            boardHazardMitigation = BoardTierDefinition.getDefault(boardTier).hazardMitigationBonus / 100.0,
        )
        // The state payload is sent before the lock payload, and every call to this method sends
        // both.
        Platforms.get().sendToPlayer(player, payload)
        // Lock state travels in its own packet.
        sendLockSync(player, data)
    }

    /** Sends the Pokémon held by unresolved expeditions, each with its expedition's remaining seconds. */
    fun sendLockSync(player: class_3222, data: PlayerExpeditionData) {
        // Resolved expeditions are skipped. Each Pokémon in an unresolved expedition gets its own
        // entry, so a two-Pokémon expedition yields two entries with the same truncated seconds.
        val locked = data.activeExpeditions
            .filter { !it.resolved }
            .flatMap { inst ->
                inst.pokemonUuids.map { SyncLocksPayload.LockedInfo(it, inst.remainingSeconds.toInt()) }
            }
        Platforms.get().sendToPlayer(player, SyncLocksPayload(locked))
    }

    /** Sends an error code and message to the client. */
    fun sendError(player: class_3222, code: String, message: String) {
        // The code and message are forwarded unchanged.
        Platforms.get().sendToPlayer(player, ErrorPayload(code, message))
    }

    /** Builds and sends the OpenAdminPayload. */
    fun sendAdminData(player: class_3222) {
        // Each section is serialized to its own JSON string, and the admin screen receives all six
        // together.
        val payload = OpenAdminPayload(
            expeditionsJson = ExpeditionRegistry.serializeExpeditionsJson(),
            lootTablesJson = ExpeditionRegistry.serializeLootTablesJson(),
            modesJson = ExpeditionRegistry.serializeModesJson(),
            hazardsJson = serializeHazardsJson(),
            augmentsJson = AugmentDefinition.serializeAllJson(),
            boardsJson = serializeBoardsJson(),
        )
        Platforms.get().sendToPlayer(player, payload)
    }

    /**
     * Emits board/tier settings as JSON: {"tierUnlockRanks": [...]}.
     */
    private fun serializeBoardsJson(): String {
        val general = SolsaVia.config.general
        val arr = JsonArray()
        // Ranks keep their configured order in the array.
        for (r in general.tierUnlockRanks) arr.add(r)
        // The result has a single key, for example {"tierUnlockRanks":[1,3,5]}.
        return Gson().toJson(JsonObject().also { it.add("tierUnlockRanks", arr) })
    }

    /**
     * Emits the server's HazardConfig as JSON for the admin screen.
     * Shape: { "<hazardId>": { "penalty": double, "color": int,
     *                          "mitigating_types": [..], "mitigating_species": [..],
     *                          "mitigating_egg_groups": [..] }, ... }
     * Hazard IDs are the union of keys across penalties/mitigatingTypes/mitigatingSpecies/
     * mitigatingEggGroups/colors so a hazard configured in only one map still appears.
     * Empty arrays are written as [] for every mitigator list.
     */
    private fun serializeHazardsJson(): String {
        val hz = SolsaVia.config.hazards
        val root = JsonObject()
        // `toSet` removes duplicates. For example, a hazard present only in `colors` still gets an
        // entry, with the default penalty and empty lists.
        val keys = (hz.penalties.keys + hz.mitigatingTypes.keys + hz.mitigatingSpecies.keys +
            hz.mitigatingEggGroups.keys + hz.colors.keys).toSet()
        for (key in keys) {
            val obj = JsonObject()
            // Without a configured penalty, the entry shows -0.15; without a configured color, it
            // shows a fixed default color.
            obj.addProperty("penalty", hz.penalties[key] ?: -0.15)
            obj.addProperty("color", hz.colors[key] ?: 0x888888)
            // This local helper writes into the current hazard's object and turns a null list into
            // an empty array.
            fun emitArr(name: String, src: List<String>?) {
                val arr = JsonArray()
                (src ?: emptyList()).forEach { arr.add(it) }
                obj.add(name, arr)
            }
            emitArr("mitigating_types", hz.mitigatingTypes[key])
            emitArr("mitigating_species", hz.mitigatingSpecies[key])
            emitArr("mitigating_egg_groups", hz.mitigatingEggGroups[key])
            root.add(key, obj)
        }
        // A new `Gson` instance is created for each call; the root object maps each hazard id to
        // its settings object.
        return Gson().toJson(root)
    }

    /**
     * Builds the PreviewParams snapshot from the TEP, fatigue and success config fields.
     */
    private fun previewParamsOf(config: ExpeditionsConfig): SyncStatePayload.PreviewParams =
        SyncStatePayload.PreviewParams(
            typeMatchMultiplier = config.tep.typeMatchMultiplier,
            ivWeight = config.tep.ivWeight,
            evWeight = config.tep.evWeight,
            shinyPowerMultiplier = config.tep.shinyPowerMultiplier,
            partyFactorTier1PerPokemon = config.tep.partyFactorTier1PerPokemon,
            partyFactorTier1Max = config.tep.partyFactorTier1Max,
            partyFactorTier2PerPokemon = config.tep.partyFactorTier2PerPokemon,
            partyFactorTier2Max = config.tep.partyFactorTier2Max,
            partyFactorTier3PerPokemon = config.tep.partyFactorTier3PerPokemon,
            partyFactorCap = config.tep.partyFactorCap,
            fatigueTepPenaltyPerLevel = config.fatigue.tepPenaltyPerLevel,
            successLowerThreshold = config.success.successLowerThreshold,
            successRange = config.success.successRange,
            successFloor = config.success.successFloor,
            successCap = config.success.successCap,
            typeBonusPerMatch = config.tep.typeBonusPerMatch,
            typeBonusCap = config.tep.typeBonusCap,
            hazardMitigationPerMatch = config.tep.hazardMitigationPerMatch,
            hazardMitigationCap = config.tep.hazardMitigationCap,
        )
}
