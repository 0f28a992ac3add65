/*
 * Turns an expedition instance into its reward bundle. One Random, seeded from the instance, picks
 * the outcome tier, adjusts the per-pool roll counts and is passed to the loot table. Rank,
 * Pokémon and player XP and currency then follow from the expedition definition, the config and
 * the instance's snapshotted multipliers. Because outcome and roll counts come only from that
 * seeded stream, drawn in a fixed order, they repeat for the same instance and config.
 */
package com.solsavia.expedition

import com.solsavia.SolsaVia
import com.solsavia.data.CommandReward
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.economy.Economy
import com.solsavia.player.RewardBundle
import com.solsavia.util.ItemStackUtil
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import net.minecraft.class_1799
import net.minecraft.class_7923

/**
 * Deterministic reward resolver. Produces a [RewardBundle]
 * from an [ExpeditionInstance] snapshot using a Kotlin [Random]
 * seeded from [ExpeditionInstance.rngSeed].
 *
 * Outcome tiers:
 * - FAIL: chance roll > successChance + (1-successChance)*0.5
 * - PARTIAL: chance roll > successChance
 * - SUCCESS: chance roll <= successChance
 * - GREAT: success AND a second roll < greatChance
 *
 * Failure yields no uncommon or rare rolls and a single common roll only
 * if the consolation check passes. Balance comes from the config;
 * chances/multipliers are snapshotted per instance.
 */
object ExpeditionResolver {

    fun resolve(instance: ExpeditionInstance): RewardBundle {
        val expedition = ExpeditionRegistry.getExpedition(instance.expeditionId)
        if (expedition == null) {
            SolsaVia.LOGGER.error("Unknown expedition {}", instance.expeditionId)
            return RewardBundle.empty(instance.instanceId)
        }

        // Draw order matters: the outcome roll, then the great roll (success only), then the
        // consolation or partial-rare roll, then the pools. Adding or moving a draw changes every
        // later result for the same seed.
        val rng = Random(instance.rngSeed)
        val config = SolsaVia.config

        // Use snapshotted per-instance success chance
        val chance = rng.nextDouble()
        val outcome: ExpeditionOutcome
        if (chance > instance.snapshotSuccessChance) {
            // The range above successChance is split in half. With successChance 0.6 the threshold
            // is 0.6 + 0.4 × 0.5 = 0.8, so a roll of 0.7 is PARTIAL and 0.85 is FAIL.
            val partialThreshold = instance.snapshotSuccessChance + (1.0 - instance.snapshotSuccessChance) * 0.5
            outcome = if (chance > partialThreshold) ExpeditionOutcome.FAIL else ExpeditionOutcome.PARTIAL
        } else {
            // This second draw happens only on success, so FAIL and PARTIAL runs take one fewer
            // value from the stream at this point.
            val greatRoll = rng.nextDouble()
            outcome = if (greatRoll < instance.snapshotGreatChance) ExpeditionOutcome.GREAT else ExpeditionOutcome.SUCCESS
        }

        // Loot multipliers
        val lootMult = instance.snapshotLootMultiplier
        val rareMult = instance.snapshotRareMultiplier

        // Example: a common budget of 3 × 0.25 = 0.75 floors to 0 and is raised to 1. Rare rolls
        // ignore lootMult here and are scaled only on GREAT.
        var commonRolls = max(1, floor(expedition.lootBudget.common * lootMult).toInt())
        var uncommonRolls = max(0, floor(expedition.lootBudget.uncommon * lootMult).toInt())
        var rareRolls = expedition.lootBudget.rare
        when (outcome) {
            ExpeditionOutcome.FAIL -> {
                val consolation = rng.nextDouble() < config.loot.failConsolationChance
                commonRolls = if (consolation) 1 else 0
                uncommonRolls = 0
                rareRolls = 0
            }
            ExpeditionOutcome.PARTIAL -> {
                // Example: 4 common rolls with partialCommonScale 0.5 give 2. Uncommon rolls have
                // no floor and can drop to 0, and the rare count is replaced by at most one
                // chance-based roll.
                commonRolls = max(1, floor(commonRolls * config.loot.partialCommonScale).toInt())
                uncommonRolls = floor(uncommonRolls * config.loot.partialUncommonScale).toInt()
                rareRolls = if (rng.nextDouble() < config.loot.partialRareChance) 1 else 0
            }
            ExpeditionOutcome.SUCCESS -> {}
            ExpeditionOutcome.GREAT -> {
                commonRolls += config.loot.greatCommonBonus
                uncommonRolls += config.loot.greatUncommonBonus
                // rareMult is used only here: 1 rare roll × greatRareMultiplier 1.5 × rareMult 1.0
                // = 1.5 rounds up to 2, while 0 rare rolls stay 0.
                rareRolls = ceil(rareRolls * config.loot.greatRareMultiplier * rareMult).toInt()
            }
        }

        // Roll loot from the expedition's loot table
        val lootTable = ExpeditionRegistry.getLootTable(expedition.lootTable)
        val items: List<class_1799>
        val commands: List<CommandReward>
        if (lootTable != null) {
            val itemResults = mutableListOf<class_1799>()
            val commandResults = mutableListOf<CommandReward>()
            for ((pool, rolls) in listOf("common" to commonRolls, "uncommon" to uncommonRolls, "rare" to rareRolls)) {
                val rolled = lootTable.rollPool(pool, rolls, rng)
                itemResults.addAll(rolled.items)
                commandResults.addAll(rolled.commands)
            }
            // Consolidate drops across all three pools: rolls landing on the
            // same item read as one stack, not separate lines.
            items = mergeStacks(itemResults)
            commands = mergeCommands(commandResults)
        } else {
            // A missing table leaves items and commands empty, but XP and currency are still
            // computed.
            SolsaVia.LOGGER.warn("Missing loot table {}", expedition.lootTable)
            items = emptyList()
            commands = emptyList()
        }

        // Rank XP scaled by duration multiplier, instance multiplier and outcome
        val baseXP = expedition.rankXp
        val durationMult = config.getDurationXPMultiplier(expedition.durationSeconds)
        // Example: rankXp 100, a duration multiplier of 1.5 and an instance multiplier of 2.0 give
        // 300; a partialXPScale of 0.5 then leaves 150.
        var rankXP = floor(baseXP * durationMult * instance.rankXpMultiplier).toInt()
        when (outcome) {
            ExpeditionOutcome.FAIL -> rankXP = floor(rankXP * config.rankXP.failureXPScale).toInt()
            ExpeditionOutcome.PARTIAL -> rankXP = floor(rankXP * config.rankXP.partialXPScale).toInt()
            else -> {}
        }

        // Pokemon XP scales with duration, tier, and snapshot multiplier
        val pokemonXpMult = instance.snapshotPokemonXpMultiplier
        val pokemonXP = if (config.pokemonXP.enabled) {
            // Minutes × tier × 2 × multiplier, truncated and then capped. For example, 1800 s at
            // tier 3 with multiplier 1.0 gives 180, unless maxPerExpedition is lower.
            min(
                (expedition.durationSeconds / 60.0 * expedition.tier * 2 * pokemonXpMult).toInt(),
                config.pokemonXP.maxPerExpedition
            )
        } else 0

        // Player XP from tier + duration + outcome
        val playerXP = if (config.playerXP.enabled) {
            // Out-of-range tiers fall back to the nearest configured entry: tier 0 uses index 0,
            // and tier 9 with five entries uses index 4.
            val tierIdx = (expedition.tier - 1).coerceIn(0, config.playerXP.tierBaseXP.size - 1)
            val baseXP = config.playerXP.tierBaseXP[tierIdx]
            val durationBonus = (expedition.durationSeconds / 60.0 * config.playerXP.durationBonusPerMinute).toInt()
            val outcomeMul = when (outcome) {
                ExpeditionOutcome.FAIL -> config.playerXP.failMultiplier
                ExpeditionOutcome.PARTIAL -> config.playerXP.partialMultiplier
                ExpeditionOutcome.SUCCESS -> config.playerXP.successMultiplier
                ExpeditionOutcome.GREAT -> config.playerXP.greatMultiplier
            }
            // Example: a tier base of 50 plus 20 minutes at 0.5 per minute gives 60, and a partial
            // multiplier of 0.5 floors that to 30.
            floor((baseXP + durationBonus) * outcomeMul).toInt()
        } else 0

        // PokéDollars based on expedition definition and outcome
        val pokeDollars = if (config.pokeDollars.enabled && expedition.pokeDollars > 0) {
            val mul = when (outcome) {
                ExpeditionOutcome.FAIL -> config.pokeDollars.failMultiplier
                ExpeditionOutcome.PARTIAL -> config.pokeDollars.partialMultiplier
                ExpeditionOutcome.SUCCESS -> config.pokeDollars.successMultiplier
                ExpeditionOutcome.GREAT -> config.pokeDollars.greatMultiplier
            }
            Economy.rewardAmount(expedition.pokeDollars, mul)
        } else 0

        // The bundle id comes from UUID.randomUUID(), not the seeded rng, so it differs each time
        // the same instance is resolved.
        return RewardBundle(
            UUID.randomUUID(),
            instance.instanceId,
            instance.expeditionId,
            outcome,
            items,
            rankXP,
            pokemonXP,
            playerXP,
            instance.pokemonUuids,
            pokeDollars,
            commands
        )
    }

    // Consolidate loot-table commands that look and run the same, so rolling the
    // same reward twice reads as one row with a higher count rather than two
    // identical rows.
    private fun mergeCommands(commands: List<CommandReward>): List<CommandReward> {
        val merged = LinkedHashMap<String, CommandReward>()
        for (cmd in commands) {
            // The NUL separator keeps the fields apart, so command "ab" with display "c" does not
            // share a key with command "a" with display "bc".
            val key = "${cmd.command}\u0000${cmd.display}\u0000${cmd.icon}"
            val existing = merged[key]
            // Only count is summed; every other field comes from the first occurrence, and
            // LinkedHashMap keeps first-seen order.
            merged[key] = if (existing != null) existing.copy(count = existing.count + cmd.count) else cmd
        }
        return merged.values.toList()
    }

    // Consolidate loot across all rolls/pools by item; amounts sum, then the
    // merged stack is split back into game-valid stacks.
    internal fun mergeStacks(stacks: List<class_1799>): List<class_1799> {
        val merged = LinkedHashMap<String, class_1799>()
        for (stack in stacks) {
            if (stack.method_7960()) continue
            val key = class_7923.field_41178.method_10221(stack.method_7909()).toString()
            val existing = merged[key]
            // Later stacks with the same key add their method_7947 amount to the stack first
            // stored for that key, so the result keeps first-seen order.
            if (existing != null) existing.method_7933(stack.method_7947()) else merged[key] = stack.method_7972()
        }
        val result = mutableListOf<class_1799>()
        for (stack in merged.values) {
            // Splitting runs after summing, so two drops of 40 of one item become 80 before
            // ItemStackUtil splits that back into stacks.
            result.addAll(ItemStackUtil.splitToMaxStackSize(stack))
        }
        return result
    }
}
