package com.solsavia.data

import net.minecraft.class_2960

/**
 * Defines one rung on the expedition board progression ladder.
 *
 * @param tier                  Tier number (1-5).
 * @param blockId               The expedition board block for this tier.
 * @param slotBonus             Extra slots granted at this tier.
 * @param durationMultiplier    Scales base duration (0.9 = 10 % faster, 1.0 = no change).
 * @param tepBonusPercent       TEP bonus percentage granted at this tier.
 * @param hazardMitigationBonus Hazard mitigation bonus granted at this tier.
 * @param greatChanceBonusPercent Bonus to the chance of a Great outcome.
 * @param rareLootMultiplier    Multiplies the chance of rare item drops (1.0 = baseline).
 * @param unlockedModes         Mode IDs that become available at this tier.
 * @param upgradeMaterial       Item required to upgrade to this tier (null = none).
 * @param upgradeCost           How many [upgradeMaterial] units are needed.
 */
data class BoardTierDefinition(
    val tier: Int,
    val blockId: class_2960,
    val slotBonus: Int = 0,
    val durationMultiplier: Double = 1.0,
    val tepBonusPercent: Int = 0,
    val hazardMitigationBonus: Int = 0,
    val greatChanceBonusPercent: Int = 0,
    val rareLootMultiplier: Double = 1.0,
    val unlockedModes: List<class_2960> = emptyList(),
    val upgradeMaterial: class_2960? = null,
    val upgradeCost: Int = 0,
) {
    companion object {
        /** The 5 default tier definitions. */
        private val DEFAULTS: List<BoardTierDefinition> = listOf(
            BoardTierDefinition(
                tier = 1,
                blockId = class_2960.method_60655("cobblemon_expeditions", "copper_expedition_board"),
                unlockedModes = listOf(
                    class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                    class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                ),
            ),
            BoardTierDefinition(
                tier = 2,
                blockId = class_2960.method_60655("cobblemon_expeditions", "iron_expedition_board"),
                slotBonus = 0,
                durationMultiplier = 0.95,
                greatChanceBonusPercent = 0,
                hazardMitigationBonus = 0,
                unlockedModes = listOf(
                    class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                    class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                    class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                    class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                ),
                upgradeMaterial = class_2960.method_60655("minecraft", "iron_block"),
                upgradeCost = 8,
            ),
            BoardTierDefinition(
                tier = 3,
                blockId = class_2960.method_60655("cobblemon_expeditions", "gold_expedition_board"),
                slotBonus = 1,
                durationMultiplier = 0.95,
                tepBonusPercent = 0,
                hazardMitigationBonus = 0,
                greatChanceBonusPercent = 2,
                unlockedModes = listOf(
                    class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                    class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                    class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                    class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                    class_2960.method_60655("cobblemon_expeditions", "bulk_logistics"),
                ),
                upgradeMaterial = class_2960.method_60655("minecraft", "gold_block"),
                upgradeCost = 8,
            ),
            BoardTierDefinition(
                tier = 4,
                blockId = class_2960.method_60655("cobblemon_expeditions", "diamond_expedition_board"),
                slotBonus = 1,
                durationMultiplier = 0.92,
                tepBonusPercent = 5,
                hazardMitigationBonus = 0,
                greatChanceBonusPercent = 3,
                rareLootMultiplier = 1.05,
                unlockedModes = listOf(
                    class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                    class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                    class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                    class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                    class_2960.method_60655("cobblemon_expeditions", "bulk_logistics"),
                    class_2960.method_60655("cobblemon_expeditions", "relic_hunters"),
                    class_2960.method_60655("cobblemon_expeditions", "training_detail"),
                ),
                upgradeMaterial = class_2960.method_60655("minecraft", "diamond_block"),
                upgradeCost = 8,
            ),
            BoardTierDefinition(
                tier = 5,
                blockId = class_2960.method_60655("cobblemon_expeditions", "netherite_expedition_board"),
                slotBonus = 2,
                durationMultiplier = 0.90,
                tepBonusPercent = 5,
                hazardMitigationBonus = 10,
                greatChanceBonusPercent = 5,
                rareLootMultiplier = 1.10,
                unlockedModes = listOf(
                    class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                    class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                    class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                    class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                    class_2960.method_60655("cobblemon_expeditions", "bulk_logistics"),
                    class_2960.method_60655("cobblemon_expeditions", "relic_hunters"),
                    class_2960.method_60655("cobblemon_expeditions", "training_detail"),
                    class_2960.method_60655("cobblemon_expeditions", "field_medicine"),
                ),
                upgradeMaterial = class_2960.method_60655("minecraft", "netherite_block"),
                upgradeCost = 8,
            ),
        )

        /** Returns the default definition for [tier], falling back to tier 1 when out of range. */
        fun getDefault(tier: Int): BoardTierDefinition =
            DEFAULTS.getOrElse(tier - 1) { DEFAULTS[0] }
    }
}
