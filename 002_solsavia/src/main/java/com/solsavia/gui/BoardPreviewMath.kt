/*
 * Mirrors the expedition power and success formulas on the client, using only values from
 * SyncStatePayload: previewParams supplies the global coefficients, and selectedModeStats supplies
 * per-mode overrides and multipliers. estimate walks the selected party once to build both team
 * power and success percent, calling contribution for each member and mitigates for each hazard
 * check; the public wrappers each expose one of those numbers. The per-Pokémon helpers reuse the
 * same contribution and mitigates logic, so list badges agree with the team totals.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.SyncStatePayload

import java.util.UUID

import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Client-side preview of an expedition's team power, success chance and duration, computed
 * from the parameters the server sends in [SyncStatePayload].
 */
object BoardPreviewMath {
    /** Team power and success percentage of one preview. */
    private data class Estimate(val power: Int, val successPct: Int)

    /**
     * Compute the preview's TEP estimate AND success estimate from one shared walk of the
     * selected team.
     */
    private fun estimate(
        state: SyncStatePayload,
        selectedUuids: Set<UUID>,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Estimate {
        val selected = state.partyPokemon.filter { it.uuid in selectedUuids }
        /**
         * With no selected party member, both power and success are 0 and nothing below runs.
         */
        if (selected.isEmpty()) return Estimate(0, 0)

        val p = state.previewParams
        val m = state.selectedModeStats

        // Single pass — accumulate per-pokemon contribution + matched-type count together.
        var sumContributions = 0.0
        var matchCount = 0
        for (poke in selected) {
            if (poke.types.any { it in exp.preferredTypes }) matchCount++
            sumContributions += contribution(state, poke, exp)
        }

        // Effective TEP.
        val factor = partyFactor(p, selected.size)
        /**
         * A negative mode value means no override, so the previewParams default is used; zero
         * counts as a real override.
         */
        val typeBonusPerMatch = if (m.typeBonusOverride >= 0.0) m.typeBonusOverride else p.typeBonusPerMatch
        val typeBonusCap = if (m.typeBonusCap >= 0.0) m.typeBonusCap else p.typeBonusCap
        val typeBonus = min(matchCount * typeBonusPerMatch, typeBonusCap)
        var hazardMitigation = 0.0
        for (hazard in exp.hazards) {
            for (poke in selected) {
                // Counts every hazard-member pair, so one Pokémon covering two hazards adds the
                // per-match amount twice before the cap applies.
                if (mitigates(poke, exp, hazard)) hazardMitigation += p.hazardMitigationPerMatch
            }
        }
        hazardMitigation = min(hazardMitigation, p.hazardMitigationCap)
        val rawTEP = sumContributions * factor *
            (1.0 + typeBonus + hazardMitigation + state.boardTepBonus)

        // Success estimate. Hazard penalties are added to the probability after being reduced
        // by the team's mitigation and scaled by the mode's hazard multiplier.
        val baseHazardPenalty = exp.hazards.sumOf { exp.hazardPenalties[it] ?: -0.15 }
        /**
         * Board mitigation adds to the team's mitigation; once the total reaches 1.0, the max()
         * drops the penalty to zero.
         */
        val mitigationFraction = hazardMitigation + state.boardHazardMitigation
        val effectiveHazardPenalty = baseHazardPenalty *
            max(0.0, 1.0 - mitigationFraction) *
            m.hazardMultiplier

        /**
         * A zero or negative requiredPower yields 0 percent and avoids dividing by it.
         */
        val successPct = if (exp.requiredPower <= 0) {
            0
        } else {
            val successCap = if (m.successCapOverride >= 0.0) m.successCapOverride else p.successCap
            val ratio = rawTEP / exp.requiredPower
            // Example: ratio 1.0, threshold 0.5 and range 1.0 give 0.5, kept if floor and cap
            // bracket it; a -0.15 penalty with 0.4 mitigation and multiplier 1 becomes -0.09,
            // leaving 0.41, which is reported as 41.
            var ps = ((ratio - p.successLowerThreshold) / p.successRange)
                .coerceIn(p.successFloor, successCap)
            ps = max(0.0, ps + effectiveHazardPenalty)
            (ps * 100).toInt()
        }
        /**
         * Power is truncated here, whereas pokemonPower rounds each member to the nearest integer.
         */
        return Estimate(rawTEP.toInt(), successPct)
    }

    /** Stepped tiered party-size multiplier, capped at the configured maximum. */
    private fun partyFactor(p: SyncStatePayload.PreviewParams, n: Int): Double {
        var factor = 1.0
        // Example with tier maxima 3 and 5 and steps 0.1, 0.05 and 0.02: six Pokémon add 2×0.1,
        // 2×0.05 and 1×0.02 for 1.32 before the cap, while a single Pokémon stays at 1.0.
        factor += ((n.coerceAtMost(p.partyFactorTier1Max)) - 1).coerceAtLeast(0) * p.partyFactorTier1PerPokemon
        factor += (n.coerceAtMost(p.partyFactorTier2Max) - p.partyFactorTier1Max).coerceAtLeast(0) * p.partyFactorTier2PerPokemon
        factor += (n - p.partyFactorTier2Max).coerceAtLeast(0) * p.partyFactorTier3PerPokemon
        return factor.coerceAtMost(p.partyFactorCap)
    }

    /** Just the TEP number — kept as a thin wrapper over [estimate] for callers that don't
     *  need the success rate too. */
    fun estimatePower(
        state: SyncStatePayload,
        selectedUuids: Set<UUID>,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Int = estimate(state, selectedUuids, exp).power

    /**
     * A single Pokémon's contribution to TEP. Returned as Double so the sum across selected
     * Pokémon stays in floating point until the final TEP. When [exp] is provided,
     * matching-type Pokémon get the type-match multiplier and others may take the mode's
     * off-type penalty. Pass null to skip the type check entirely.
     */
    private fun contribution(
        state: SyncStatePayload,
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo?,
    ): Double {
        val p = state.previewParams
        val matched = exp != null && poke.types.any { it in exp.preferredTypes }
        // The match multiplier and the off-type penalty both hinge on this one flag, so a null
        // expedition gets neither.
        val typeMatch = if (matched) p.typeMatchMultiplier else 1.0
        val shiny = if ("shiny" in poke.aspects) p.shinyPowerMultiplier else 1.0
        val alpha = if ("alpha" in poke.aspects) p.alphaPowerMultiplier else 1.0
        // The IV average over 31 and the EV total over 510 scale each stat to its fraction of the
        // maximum before weighting.
        val statBonus = (poke.ivAvg / 31.0) * p.ivWeight + (poke.evTotal / 510.0) * p.evWeight
        var power = poke.level * typeMatch * shiny * alpha * (1.0 + statBonus)
        // Off-type penalty applies ONLY when an expedition is selected AND the Pokémon doesn't
        // match.
        if (exp != null && !matched) {
            val nonMatchingPenalty = state.selectedModeStats.nonMatchingPenalty
            // The clamp keeps the multiplier between 0 and 1, so a penalty above 1 zeroes the
            // contribution instead of flipping its sign.
            if (nonMatchingPenalty > 0.0) power *= (1.0 - nonMatchingPenalty).coerceIn(0.0, 1.0)
        }
        // Fatigue TEP penalty, scaled by the Pokémon's fatigue level.
        if (state.fatigueEnabled && poke.fatigueLevel > 0) {
            val penalty = poke.fatigueLevel * p.fatigueTepPenaltyPerLevel
            // Example: fatigue level 3 at 0.1 per level multiplies power by 0.7; at 10 levels or
            // more, the floor leaves 0.
            power *= (1.0 - penalty).coerceAtLeast(0.0)
        }
        return power
    }

    /**
     * This Pokémon's individual contribution to TEP for [exp] (null = generic strength),
     * rounded to the nearest integer.
     */
    fun pokemonPower(
        state: SyncStatePayload,
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo?,
    ): Int = Math.round(contribution(state, poke, exp)).toInt()

    /**
     * Effective run duration — preset duration × mode duration multiplier × board duration
     * factor, never negative.
     */
    fun effectiveDurationSeconds(
        state: SyncStatePayload,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Int {
        val mult = state.selectedModeStats.durationMultiplier * state.durationFactor
        // Example: 600 seconds with mode multiplier 1.5 and board factor 0.8 rounds to 720.
        return Math.round(exp.durationSeconds * mult).toInt().coerceAtLeast(0)
    }

    /** Success-rate-only wrapper — same shape as [estimatePower]. */
    fun estimateSuccessRate(
        state: SyncStatePayload,
        selectedUuids: Set<UUID>,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Int = estimate(state, selectedUuids, exp).successPct

    /**
     * True iff a specific Pokémon mitigates ANY of [exp]'s preset hazards. Returns false when
     * the preset has no hazards.
     */
    fun pokemonMitigatesAny(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Boolean {
        if (exp.hazards.isEmpty()) return false
        return exp.hazards.any { mitigates(poke, exp, it) }
    }

    /** The specific preset hazards a single Pokémon mitigates, in preset order. */
    fun pokemonMitigatedHazards(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): List<String> {
        if (exp.hazards.isEmpty()) return emptyList()
        return exp.hazards.filter { mitigates(poke, exp, it) }
    }

    /** The single member-vs-hazard match every mitigation check reduces to — any of the member's
     *  types, its species, or its egg groups appears in the hazard's allow-lists. */
    private fun mitigates(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
        hazard: String,
    ): Boolean {
        // A hazard with no entry in one of these maps gets an empty list, so that criterion never
        // matches for it.
        val types = exp.hazardMitigatingTypes[hazard] ?: emptyList()
        val species = exp.hazardMitigatingSpecies[hazard] ?: emptyList()
        val eggGroups = exp.hazardMitigatingEggGroups[hazard] ?: emptyList()
        return poke.types.any { it in types }
            || poke.speciesId in species
            || poke.eggGroups.any { it in eggGroups }
    }
}
