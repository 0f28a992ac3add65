/*
 * Describes what each expedition board tier grants and holds a fixed table of five built-in tiers.
 * Each BoardTierDefinition pairs a tier number and a block id with a slot bonus, a duration
 * multiplier, percent bonuses, hazard mitigation, a rare-loot multiplier and the modes that tier
 * unlocks. Callers get a tier only through getDefault, which looks up the private table by tier
 * number. The table is built once with the companion object and is shared by every caller.
 */
package com.solsavia.data

import net.minecraft.class_2960

/**
 * Every default is neutral: the additive bonuses are 0, both multipliers are 1.0 and no modes are
 * unlocked, so a tier only needs to name the values it changes. Being a data class, two
 * definitions with the same values compare equal, and each unlockedModes list is compared element
 * by element in order.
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
) {
    /**
     * The table and its lookup sit in the companion so that every caller reads the same
     * definitions without creating or passing an instance.
     */
    companion object {
        /**
         * The list order must match the tier numbers, because getDefault reads index tier - 1. For
         * example, getDefault(3) reads index 2, the gold board, while getDefault(0) reads index -1
         * and getDefault(6) reads index 5. For both of those getOrNull returns null, so they get
         * the copper entry. Each tier repeats every mode of the tier below and adds more, so the
         * lists hold 2, 4, 5, 7 and 8 entries. Moving or reordering an entry would change which
         * bonuses a tier number receives. The ids are built by class_2960.method_60655 from
         * "cobblemon_expeditions" and a name.
         */
        private val DEFAULTS =
            listOf(
                BoardTierDefinition(
                    tier = 1,
                    blockId = class_2960.method_60655("cobblemon_expeditions", "copper_expedition_board"),
                    unlockedModes =
                        listOf(
                            class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                            class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                        ),
                ),
                BoardTierDefinition(
                    tier = 2,
                    blockId = class_2960.method_60655("cobblemon_expeditions", "iron_expedition_board"),
                    durationMultiplier = 0.95,
                    unlockedModes =
                        listOf(
                            class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                            class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                            class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                            class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                        ),
                ),
                BoardTierDefinition(
                    tier = 3,
                    blockId = class_2960.method_60655("cobblemon_expeditions", "gold_expedition_board"),
                    slotBonus = 1,
                    durationMultiplier = 0.95,
                    greatChanceBonusPercent = 2,
                    unlockedModes =
                        listOf(
                            class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                            class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                            class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                            class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                            class_2960.method_60655("cobblemon_expeditions", "bulk_logistics"),
                        ),
                ),
                BoardTierDefinition(
                    tier = 4,
                    blockId = class_2960.method_60655("cobblemon_expeditions", "diamond_expedition_board"),
                    slotBonus = 1,
                    durationMultiplier = 0.92,
                    tepBonusPercent = 5,
                    greatChanceBonusPercent = 3,
                    rareLootMultiplier = 1.05,
                    unlockedModes =
                        listOf(
                            class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                            class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                            class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                            class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                            class_2960.method_60655("cobblemon_expeditions", "bulk_logistics"),
                            class_2960.method_60655("cobblemon_expeditions", "relic_hunters"),
                            class_2960.method_60655("cobblemon_expeditions", "training_detail"),
                        ),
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
                    unlockedModes =
                        listOf(
                            class_2960.method_60655("cobblemon_expeditions", "rapid_deployment"),
                            class_2960.method_60655("cobblemon_expeditions", "deep_scavenging"),
                            class_2960.method_60655("cobblemon_expeditions", "safe_operations"),
                            class_2960.method_60655("cobblemon_expeditions", "specialist_contracting"),
                            class_2960.method_60655("cobblemon_expeditions", "bulk_logistics"),
                            class_2960.method_60655("cobblemon_expeditions", "relic_hunters"),
                            class_2960.method_60655("cobblemon_expeditions", "training_detail"),
                            class_2960.method_60655("cobblemon_expeditions", "field_medicine"),
                        ),
                ),
            )

        // Unknown tiers fall back to the first (copper) tier.
        fun getDefault(tier: Int): BoardTierDefinition = DEFAULTS.getOrNull(tier - 1) ?: DEFAULTS[0]
    }
}
