/*
 * Checks TEPCalculator's arithmetic from each Pokémon's contribution, through the party factor and
 * TEP bonuses, to the success and great chances, the hazard penalty and the mode and board-tier
 * multipliers. setUp installs the TEP, success and fatigue config before each test. The worked
 * numbers all start from the shared expedition and the water and grass snapshots.
 */
package com.solsavia.expedition

import com.solsavia.RuleFixtures
import com.solsavia.SolsaVia
import com.solsavia.cobblemon.PokemonSnapshot
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.BoardModeDefinition
import com.solsavia.data.BoardTierDefinition
import com.solsavia.data.ExpeditionDefinition
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class TEPCalculatorTest {

    private fun mon(level: Int, vararg types: String, shiny: Boolean = false, ivs: IntArray = IntArray(0), evs: IntArray = IntArray(0)) =
        PokemonSnapshot(UUID.randomUUID(), "m", "cobblemon:m", if (shiny) listOf("shiny") else emptyList(), level,
            types.toList(), null, ivs, evs)

    /**
     * With typeMatchMultiplier 1 and zero IV and EV weights, a non-shiny snapshot contributes its
     * level, so 40 and 60 enter the sums unchanged.
     */
    private val tep = ExpeditionsConfig.TEPConfig(
        typeMatchMultiplier = 1.0, ivWeight = 0.0, evWeight = 0.0, partyFactorTier1PerPokemon = 0.5,
        typeBonusPerMatch = 0.1, typeBonusCap = 0.3, hazardMitigationPerMatch = 0.05, hazardMitigationCap = 0.2
    )
    /**
     * For required power 100, a range of 1 makes each chance TEP / 100 minus its threshold, before
     * floor and cap.
     */
    private val success = ExpeditionsConfig.SuccessConfig(
        successLowerThreshold = 0.5, successRange = 1.0, successFloor = 0.05, successCap = 0.95,
        greatLowerThreshold = 1.0, greatRange = 1.0, greatCap = 0.3
    )
    // heat is penalised by the config (-0.20) and mitigated by water; cold's penalty comes from the expedition.
    private val expedition = ExpeditionDefinition(
        id = SolsaVia.id("tep"), tier = 1, durationSeconds = 600, requiredPower = 100, preferredTypes = listOf("water"),
        hazards = listOf("heat", "cold"), hazardPenalties = mapOf("cold" to -0.1),
        lootTable = SolsaVia.id("none"), lootBudget = ExpeditionDefinition.LootBudget(), rankXp = 0
    )
    private val water = mon(40, "water")
    private val grass = mon(60, "grass")
    /**
     * Fatigue is keyed by UUID. Grass carries 2 levels, each cutting its contribution by
     * tepPenaltyPerLevel 0.25, so it counts as 60 x 0.5.
     */
    private val fatigue = mapOf(grass.uuid to 2)

    @BeforeEach
    fun setUp() = RuleFixtures.install(ExpeditionsConfig(tep = tep, success = success,
        fatigue = ExpeditionsConfig.FatigueConfig(tepPenaltyPerLevel = 0.25)))

    @Test
    fun `contribution weighs type, shininess and stats, party factor steps per tier and caps`() {
        val cfg = ExpeditionsConfig.TEPConfig(typeMatchMultiplier = 1.5, shinyPowerMultiplier = 2.0, ivWeight = 0.2, evWeight = 0.2)
        val strong = mon(50, "grass", "fire", shiny = true, ivs = IntArray(6) { 31 }, evs = intArrayOf(255))
        assertEquals(195.0, TEPCalculator.computeContribution(strong, listOf("fire"), cfg), 1e-9) // 50 x 1.5 x 2 x 1.3
        assertEquals(50.0, TEPCalculator.computeContribution(mon(50, "grass"), listOf("fire"), cfg), 1e-9)

        val party = ExpeditionsConfig.TEPConfig(partyFactorTier1Max = 3, partyFactorTier2Max = 5,
            partyFactorTier1PerPokemon = 0.3, partyFactorTier2PerPokemon = 0.2, partyFactorTier3PerPokemon = 0.1, partyFactorCap = 2.5)
        assertEquals(0.0, TEPCalculator.computePartyFactor(0, party), 1e-9)
        assertEquals(1.0, TEPCalculator.computePartyFactor(1, party), 1e-9)
        // The first Pokémon counts 1.0, Pokémon 2 and 3 add 0.3 each up to tier1Max 3, and Pokémon
        // 4 adds 0.2, giving 1.8.
        assertEquals(1.8, TEPCalculator.computePartyFactor(4, party), 1e-9)
        // Seven Pokémon give 1 + 0.6 + 0.2 x 2 + 0.1 x 2 = 2.2, under the 2.5 cap; lowering the
        // cap to 2.0 clips it.
        assertEquals(2.2, TEPCalculator.computePartyFactor(7, party), 1e-9)
        assertEquals(2.0, TEPCalculator.computePartyFactor(7, party.copy(partyFactorCap = 2.0)), 1e-9)
    }

    @Test
    fun `success and great chance from tep, type bonus, fatigue and hazards`() {
        val b = TEPCalculator.compute(listOf(water, grass), expedition, null, null, fatigue)
        assertEquals(70.0, b.sumContributions, 1e-9) // 40 + 60 x (1 - 2 x 0.25)
        assertEquals(0.25, b.fatiguePenalty, 1e-9)
        assertEquals(1.5, b.partyFactor, 1e-9)
        // One match with the preferred water type at typeBonusPerMatch 0.1, and water mitigating
        // heat at hazardMitigationPerMatch 0.05.
        assertEquals(0.1, b.typeBonus, 1e-9)
        assertEquals(0.05, b.hazardMitigation, 1e-9)
        assertEquals(120.75, b.finalTEP, 1e-9) // 70 x 1.5 x 1.15
        assertEquals(-0.285, b.hazardPenalty, 1e-9) // (-0.2 - 0.1) x (1 - 0.05)
        assertEquals(0.4225, b.successChance, 1e-9) // (1.2075 - 0.5) / 1 - 0.285
        // 1.2075 minus greatLowerThreshold 1.0, which is under greatCap 0.3.
        assertEquals(0.2075, b.greatSuccessChance, 1e-9)
        assertEquals(600.0, b.effectiveDurationSec, 1e-9)
        // The penalty is added after the floor, but success never drops below 0.
        assertEquals(0.0, TEPCalculator.compute(listOf(mon(1, "grass")), expedition, null, null).successChance, 1e-9)
    }

    @Test
    fun `mode and board tier overrides and multipliers`() {
        val mode = BoardModeDefinition(SolsaVia.id("m"), "", nonMatchingPenalty = 0.5, typeBonusOverride = 0.0,
            successCapOverride = 0.3, hazardMultiplier = 0.5, greatChanceAdjust = 0.2, durationMultiplier = 0.8,
            lootRollMultiplier = 1.5, rareWeightMultiplier = 2.0, pokemonXpMultiplier = 1.25)
        val tier = BoardTierDefinition(3, SolsaVia.id("b"), tepBonusPercent = 10, hazardMitigationBonus = 45,
            greatChanceBonusPercent = 5, durationMultiplier = 1.5, rareLootMultiplier = 1.5)
        val b = TEPCalculator.compute(listOf(water, grass), expedition, tier, mode, fatigue)
        assertEquals(55.0, b.sumContributions, 1e-9) // 40 + 60 x 0.5 (non-matching) x 0.5 (fatigue)
        assertEquals(0.0, b.typeBonus, 1e-9)
        // The tier's tepBonusPercent 10 joins the 0.05 mitigation in the TEP factor, while its
        // mitigation bonus of 45 only shrinks the penalty.
        assertEquals(94.875, b.finalTEP, 1e-9) // 55 x 1.5 x (1 + 0.05 + 0.10)
        assertEquals(-0.075, b.hazardPenalty, 1e-9) // -0.3 x (1 - 0.05 - 0.45) x 0.5
        // TEP / 100 = 0.94875 puts the raw chance at 0.44875, above the mode's 0.3 cap.
        assertEquals(0.225, b.successChance, 1e-9) // capped at 0.3 before the penalty
        // 0.94875 is below the great threshold of 1.0, so only the mode's 0.2 and the tier's 5
        // percent remain.
        assertEquals(0.25, b.greatSuccessChance, 1e-9) // 0 + 0.2 + 0.05
        assertEquals(720.0, b.effectiveDurationSec, 1e-9)
        assertEquals(1.5, b.lootMultiplier, 1e-9)
        assertEquals(3.0, b.rareMultiplier, 1e-9)
        assertEquals(1.25, b.pokemonXpMultiplier, 1e-9)
        // Mitigation of 100% or more removes the penalty rather than turning it into a bonus.
        val full = TEPCalculator.compute(listOf(water), expedition, tier.copy(hazardMitigationBonus = 200), null)
        // Mitigation here is 0.05 + 2.0, so 1 - 2.05 is negative and the penalty ends at 0.
        assertEquals(0.0, full.hazardPenalty, 1e-9)
    }
}
