package com.solsavia.data

import kotlin.random.Random

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * A weighted loot table made of named pools.
 *
 * Supports per-entry `minCount`/`maxCount` for item quantity ranges
 * (e.g. `"minCount": 1, "maxCount": 5` rolls a count in [1..5] on each hit).
 */
data class LootTableDefinition(
    val pools: Map<String, LootPool>,
) {
    /** A pool of loot entries with pre-computed total weight for fast rolling. */
    data class LootPool(
        val entries: List<LootEntry>,
        val totalWeight: Int = entries.sumOf { it.weight },
    )

    /**
     * A single entry in a pool.
     *
     * When [command] is non-blank the entry is a command reward and is
     * returned as a [CommandReward] instead of being given as a real item.
     * Otherwise the entry is a regular real item identified by [item], with
     * quantity rolled between [minCount] and [maxCount].
     *
     * @property display Text shown to the player for command-only rewards.
     *   Ignored for real-item entries.
     * @property icon Item id used to render a placeholder icon
     *   for command-only rewards. Ignored for real-item entries.
     */
    data class LootEntry(
        val item: class_2960?,
        val weight: Int,
        val minCount: Int,
        val maxCount: Int,
        val command: String = "",
        val display: String = "",
        val icon: String = "",
    ) {
        val isCommand: Boolean
            get() = command.isNotBlank()
    }

    /** Result of rolling a loot pool: real items + command rewards to execute. */
    data class RolledLoot(
        val items: List<class_1799>,
        val commands: List<CommandReward>,
    )

    /**
     * Roll [rollCount] times on the named pool and return the resulting drops.
     *
     * Real-item entries become item stacks in [RolledLoot.items];
     * entries with a blank [LootEntry.command] and no [LootEntry.item] produce nothing.
     * Command-only entries are returned in [RolledLoot.commands] so the caller
     * can execute them.
     */
    fun rollPool(poolName: String, rollCount: Int, rng: Random): RolledLoot {
        val items = mutableListOf<class_1799>()
        val commands = mutableListOf<CommandReward>()
        /**
         * An unknown pool name gives empty loot, not an error.
         */
        val pool = pools[poolName] ?: return RolledLoot(items, commands)
        /**
         * Returning here keeps nextInt from getting a zero bound for an empty pool.
         */
        if (rollCount <= 0 || pool.entries.isEmpty()) return RolledLoot(items, commands)
        repeat(rollCount) {
            // Kotlin's nextInt needs a positive bound, so totalWeight must be above zero; the roll
            // falls in [0, totalWeight).
            val roll = rng.nextInt(pool.totalWeight)
            var cumulative = 0
            for (entry in pool.entries) {
                cumulative += entry.weight
                // Cumulative weights pick the entry: with weights 3 and 1 (total 4), rolls 0–2 hit
                // the first and 3 hits the second.
                if (roll < cumulative) {
                    // A fixed count draws no extra random number.
                    val count = if (entry.minCount == entry.maxCount) {
                        entry.minCount
                    } else {
                        // The upper bound is exclusive, so maxCount + 1 makes it inclusive: 1..5
                        // calls nextInt(1, 6). minCount must not exceed maxCount.
                        rng.nextInt(entry.minCount, entry.maxCount + 1)
                    }
                    // A non-blank command wins even when item is set, and the rolled count travels
                    // with the reward.
                    if (entry.isCommand) {
                        commands.add(CommandReward(entry.command, entry.display, entry.icon, count))
                    } else if (entry.item != null) {
                        @Suppress("DEPRECATION")
                        val item = class_7923.field_41178.method_10223(entry.item)
                        items.add(class_1799(item, count))
                    }
                    // Each roll yields at most one entry.
                    break
                }
            }
        }
        return RolledLoot(items, commands)
    }
}
