/*
 * Holds one board mode's immutable settings as a data class keyed by a class_2960 id.
 */
package com.solsavia.data

import net.minecraft.class_2960

/**
 * Only id and translationKey are required; multipliers default to 1.0, adjustments and slotBonus
 * to 0, and override and cap fields to -1.0.
 */
data class BoardModeDefinition(
    val id: class_2960,
    val translationKey: String,
    val name: String = "",
    val description: String = "",
    val durationMultiplier: Double = 1.0,
    val lootRollMultiplier: Double = 1.0,
    val rareWeightMultiplier: Double = 1.0,
    val successCapOverride: Double = -1.0,
    val greatChanceAdjust: Double = 0.0,
    val typeBonusOverride: Double = -1.0,
    val typeBonusCap: Double = -1.0,
    val nonMatchingPenalty: Double = 0.0,
    val slotBonus: Int = 0,
    val hazardMultiplier: Double = 1.0,
    val exhaustionMultiplier: Int = 1,
    val pokemonXpMultiplier: Double = 1.0
)
