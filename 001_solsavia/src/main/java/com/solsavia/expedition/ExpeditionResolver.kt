/*
 * Turns one expedition instance into a reward bundle by choosing an outcome, scaling per-tier loot
 * roll counts by that outcome, rolling the definition's loot table pools, and then computing rank,
 * Pokemon and player XP and PokeDollars from config. Every random draw comes from one Random in a
 * fixed order: outcome, great roll (success branch only), FAIL or PARTIAL extra draw, then pool
 * rolls. Adding or reordering a draw changes every later result for the same seed. Rolled items
 * and commands are merged before packing, and an unknown expedition id yields an empty bundle.
 */
package com.solsavia.expedition

import com.solsavia.SolsaVia
import com.solsavia.data.CommandReward
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.player.RewardBundle

import java.util.UUID

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

import net.minecraft.class_1799
import net.minecraft.class_7923

/**
 * Resolves expedition outcomes deterministically from the instance's rngSeed.
 *
 * Uses snapshot-locked modifiers for outcome and loot.
 */
object ExpeditionResolver {

    /**
     * Resolve an expedition instance into an outcome and reward bundle.
     */
    fun resolve(instance: ExpeditionInstance): RewardBundle {
        val def = ExpeditionRegistry.getExpedition(instance.expeditionId)
            ?: run {
                SolsaVia.LOGGER.error("Unknown expedition {}", instance.expeditionId)
                // Returning an empty bundle rather than throwing lets the caller still complete
                // the instance.
                return RewardBundle.empty(instance.instanceId)
            }

        // Seeding from the instance means re-resolving the same instance repeats the same outcome
        // and loot.
        val rng = Random(instance.rngSeed)
        val cfg = SolsaVia.config

        // 1. Outcome roll using snapshot-locked modifiers
        val roll = rng.nextDouble()
        val outcome = when {
            roll > instance.snapshotSuccessChance -> {
                // Roll above success chance -> FAIL or PARTIAL
                // The failure range is split at its midpoint. With successChance 0.6 the split is
                // 0.8: a roll in (0.6, 0.8] is PARTIAL, above 0.8 is FAIL, and 0.6 or below goes
                // to the success branch.
                if (roll > instance.snapshotSuccessChance + (1.0 - instance.snapshotSuccessChance) * 0.5) {
                    ExpeditionOutcome.FAIL
                } else {
                    ExpeditionOutcome.PARTIAL
                }
            }
            else -> {
                // Roll within success chance -> SUCCESS or GREAT
                val greatRoll = rng.nextDouble()
                // This second draw happens only when the roll is at or below the success chance,
                // so FAIL and PARTIAL paths never consume it.
                if (greatRoll < instance.snapshotGreatChance) {
                    ExpeditionOutcome.GREAT
                } else {
                    ExpeditionOutcome.SUCCESS
                }
            }
        }

        // 2. Item rolls per rarity tier using snapshot-locked loot multipliers
        val lootMult = instance.snapshotLootMultiplier
        val rareMult = instance.snapshotRareMultiplier

        // Common rolls are at least 1 before outcome scaling; for example, common 3 with lootMult
        // 1.5 gives floor(4.5) = 4. Rare rolls ignore lootMult, and rareMult applies only to
        // GREAT.
        var commonRolls = max(1, floor(def.lootBudget.common * lootMult).toInt())
        var uncommonRolls = max(0, floor(def.lootBudget.uncommon * lootMult).toInt())
        var rareRolls = def.lootBudget.rare

        // Scale by outcome
        when (outcome) {
            ExpeditionOutcome.FAIL -> {
                // FAIL discards the budget: at most one common roll, won by the consolation draw.
                commonRolls = if (rng.nextDouble() < cfg.loot.failConsolationChance) 1 else 0
                uncommonRolls = 0
                rareRolls = 0
            }
            ExpeditionOutcome.PARTIAL -> {
                // For example, 4 common rolls at scale 0.5 gives 2, and the floor of 1 still
                // applies. Uncommon may drop to 0.
                commonRolls = max(1, floor(commonRolls * cfg.loot.partialCommonScale).toInt())
                uncommonRolls = floor(uncommonRolls * cfg.loot.partialUncommonScale).toInt()
                rareRolls = if (rng.nextDouble() < cfg.loot.partialRareChance) 1 else 0
            }
            ExpeditionOutcome.SUCCESS -> { /* base loot */ }
            ExpeditionOutcome.GREAT -> {
                commonRolls += cfg.loot.greatCommonBonus
                uncommonRolls += cfg.loot.greatUncommonBonus
                // For example, 1 rare roll × 1.5 × 1.0 = 1.5, which ceil makes 2. Any positive
                // product gives at least one roll, but a zero rare budget stays 0.
                rareRolls = ceil(rareRolls * cfg.loot.greatRareMultiplier * rareMult).toInt()
            }
        }

        val lootTable = ExpeditionRegistry.getLootTable(def.lootTable)

        val items: List<class_1799>
        val commands: List<CommandReward>
        if (lootTable != null) {
            val itemResults = mutableListOf<class_1799>()
            val commandResults = mutableListOf<CommandReward>()
            // Pools are rolled in this fixed order on the shared rng, so their order is part of
            // the deterministic sequence.
            for ((pool, rolls) in listOf(
                "common" to commonRolls,
                "uncommon" to uncommonRolls,
                "rare" to rareRolls,
            )) {
                val rolled = lootTable.rollPool(pool, rolls, rng)
                itemResults.addAll(rolled.items)
                commandResults.addAll(rolled.commands)
            }
            // Merge stacks of same item type
            items = mergeStacks(itemResults)
            commands = mergeCommands(commandResults)
        } else {
            // Without a table the bundle carries no items or commands, but XP and PokeDollars are
            // still computed below.
            SolsaVia.LOGGER.warn("Missing loot table {}", def.lootTable)
            items = emptyList()
            commands = emptyList()
        }

        // 3. Rank XP
        val baseXP = def.rankXp
        val durationMult = cfg.getDurationXPMultiplier(def.durationSeconds)
        // For example, base 100 × duration multiplier 1.2 × instance multiplier 1.0 gives 120, and
        // a failure scale of 0.25 then yields 30.
        var rankXP = floor(baseXP * durationMult * instance.rankXpMultiplier).toInt()
        rankXP = when (outcome) {
            ExpeditionOutcome.FAIL -> floor(rankXP * cfg.rankXP.failureXPScale).toInt()
            ExpeditionOutcome.PARTIAL -> floor(rankXP * cfg.rankXP.partialXPScale).toInt()
            else -> rankXP
        }

        // 4. Pokemon XP using snapshot-locked multiplier
        val pokemonXpMult = instance.snapshotPokemonXpMultiplier
        val pokemonXP = if (cfg.pokemonXP.enabled) {
            // For example, 1800 s at tier 3 with multiplier 1.0 gives 30 × 3 × 2 = 180. This is
            // truncated by toInt and then capped at maxPerExpedition.
            val base = def.durationSeconds / 60.0 * def.tier * 2 * pokemonXpMult
            min(base.toInt(), cfg.pokemonXP.maxPerExpedition)
        } else 0

        // 5. Player XP
        val playerXP = if (cfg.playerXP.enabled) {
            // Tiers below 1 use the first table entry and tiers past the table use the last.
            val tierIdx = (def.tier - 1).coerceIn(0, cfg.playerXP.tierBaseXP.size - 1)
            val tierBaseXP = cfg.playerXP.tierBaseXP[tierIdx]
            // The duration bonus is truncated on its own before the outcome multiplier applies.
            val durationBonus = (def.durationSeconds / 60.0 * cfg.playerXP.durationBonusPerMinute).toInt()
            val raw = (tierBaseXP + durationBonus).toDouble()
            val result = when (outcome) {
                ExpeditionOutcome.FAIL -> raw * cfg.playerXP.failMultiplier
                ExpeditionOutcome.PARTIAL -> raw * cfg.playerXP.partialMultiplier
                ExpeditionOutcome.SUCCESS -> raw * cfg.playerXP.successMultiplier
                ExpeditionOutcome.GREAT -> raw * cfg.playerXP.greatMultiplier
            }
            floor(result).toInt()
        } else 0

        // 5b. PokeDollars reward
        val pokeDollars = if (cfg.pokeDollars.enabled && def.pokeDollars > 0) {
            val raw = def.pokeDollars.toDouble()
            val result = when (outcome) {
                ExpeditionOutcome.FAIL -> raw * cfg.pokeDollars.failMultiplier
                ExpeditionOutcome.PARTIAL -> raw * cfg.pokeDollars.partialMultiplier
                ExpeditionOutcome.SUCCESS -> raw * cfg.pokeDollars.successMultiplier
                ExpeditionOutcome.GREAT -> raw * cfg.pokeDollars.greatMultiplier
            }
            // The clamp keeps a negative multiplier from producing a negative payout.
            floor(result).toInt().coerceAtLeast(0)
        } else 0

        // 6. Build bundle
        val bundleUuid = UUID.randomUUID()

        return RewardBundle(
            bundleUuid = bundleUuid,
            instanceId = instance.instanceId,
            expeditionId = instance.expeditionId,
            outcome = outcome,
            items = items,
            rankXP = rankXP,
            pokemonXP = pokemonXP,
            playerXP = playerXP,
            pokemonXPTargets = instance.pokemonUuids,
            pokeDollars = pokeDollars,
            commandRewards = commands,
        )
    }

    /**
     * Entries sharing the same command, display and icon, joined with NUL separators, collapse
     * into the first one seen with their counts summed. mutableMapOf keeps first-seen order.
     */
    private fun mergeCommands(commands: List<CommandReward>): List<CommandReward> {
        val merged = mutableMapOf<String, CommandReward>()
        for (cmd in commands) {
            val key = "${cmd.command}\u0000${cmd.display}\u0000${cmd.icon}"
            val existing = merged[key]
            merged[key] = if (existing != null) {
                existing.copy(count = existing.count + cmd.count)
            } else {
                cmd
            }
        }
        return merged.values.toList()
    }

    /**
     * Stacks for which method_7960 is true are dropped. The rest are grouped by the string of the
     * class_7923.field_41178 id of method_7909. The first stack of each group is stored as its
     * method_7972 result, and later ones add their method_7947 to it through method_7933, in
     * first-seen order.
     */
    private fun mergeStacks(stacks: List<class_1799>): List<class_1799> {
        val merged = mutableMapOf<String, class_1799>()
        for (stack in stacks) {
            if (stack.method_7960()) continue
            val key = class_7923.field_41178.method_10221(stack.method_7909()).toString()
            val existing = merged[key]
            if (existing != null) {
                existing.method_7933(stack.method_7947())
            } else {
                merged[key] = stack.method_7972()
            }
        }
        return merged.values.toList()
    }
}
