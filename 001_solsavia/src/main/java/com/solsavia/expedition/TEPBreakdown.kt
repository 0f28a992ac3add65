package com.solsavia.expedition

/**
 * Itemised view of a party's traveling power (TEP) for an expedition: the
 * contributing sums and bonuses, the raw and final TEP, and the derived
 * success chances and duration / loot / XP multipliers.
 */
data class TEPBreakdown(
    val sumContributions: Double,
    val partySize: Int,
    val partyFactor: Double,
    val typeBonus: Double,
    val itemBonus: Double,
    val hazardMitigation: Double,
    val boardTepBonus: Double,
    val rawTEP: Double,
    val finalTEP: Double,
    val hazardPenalty: Double,
    val successChance: Double,
    val greatSuccessChance: Double,
    val effectiveDurationSec: Double,
    val lootMultiplier: Double,
    val rareMultiplier: Double,
    val pokemonXpMultiplier: Double,
    /** Fatigue-based duration penalty; 0.0 means no penalty. */
    val fatiguePenalty: Double = 0.0,
)
