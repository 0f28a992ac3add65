/*
 * Holds one expedition's configuration as immutable values: tier, duration, power and party-size
 * limits, hazards with penalties and mitigating types, species or egg groups, and rewards,
 * cooldown and entry cost; two nested types group loot counts and display text.
 */
package com.solsavia.data

import net.minecraft.class_2960

/**
 * Being a data class, two definitions with equal fields compare equal.
 */
data class ExpeditionDefinition(
    val id: class_2960,
    val tier: Int,
    val durationSeconds: Int,
    val requiredPower: Int,
    val preferredTypes: List<String>,
    val hazards: List<String> = emptyList(),
    val maxPartySize: Int = 6,
    val minPartySize: Int = 1,
    val lootTable: class_2960,
    val lootBudget: LootBudget,
    val rankXp: Int,
    val pokeDollars: Int = 0,
    val display: DisplayInfo = DisplayInfo(),
    val hazardPenalties: Map<String, Double> = emptyMap(),
    val hazardMitigatingTypes: Map<String, List<String>> = emptyMap(),
    val hazardMitigatingSpecies: Map<String, List<String>> = emptyMap(),
    val hazardMitigatingEggGroups: Map<String, List<String>> = emptyMap(),
    val cooldownSeconds: Int = 0,
    val repeatable: Boolean = true,
    val minTep: Int = 0,
    val isBoss: Boolean = false,
    val entryCostItem: String = "",
    val entryCostCount: Int = 0
) {
    /**
     * Counts per rarity; each defaults to 0.
     */
    data class LootBudget(
        val common: Int = 0,
        val uncommon: Int = 0,
        val rare: Int = 0
    )

    /**
     * Defaults to blank text and the vanilla paper item as icon.
     */
    data class DisplayInfo(
        val name: String = "",
        val description: String = "",
        val icon: String = "minecraft:paper"
    )
}
