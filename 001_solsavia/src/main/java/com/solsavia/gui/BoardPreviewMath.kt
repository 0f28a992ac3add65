package com.solsavia.gui

import com.solsavia.network.s2c.SyncStatePayload
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Client-side estimation for the Board screen, recomputed as the player selects Pokémon. Every tunable is read from
 * [SyncStatePayload.PreviewParams] / [SyncStatePayload.AvailableExpeditionInfo] / [SyncStatePayload.PartyPokemonInfo] /
 * [SyncStatePayload.ModeStatsInfo] / [SyncStatePayload.boardTepBonus] / `durationFactor`.
 */
object BoardPreviewMath {
    /** Penalty assumed for a hazard that has no entry in `hazardPenalties`. */
    private const val HAZARD_FALLBACK_PENALTY = -0.15

    /** Result shared by [estimatePower] and [estimateSuccessRate]. */
    private data class Estimate(val power: Int, val successPct: Int)

    /**
     * Computes raw TEP (party-size tiered factor, per-match type bonus/cap, per-(hazard x mitigating Pokémon)
     * mitigation/cap) and the resulting success percentage for the selected Pokémon.
     */
    private fun estimate(
        state: SyncStatePayload,
        selectedUuids: Set<UUID>,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Estimate {
        val selected = state.partyPokemon.filter { it.uuid in selectedUuids }
        /**
         * An empty selection returns zero power and zero success.
         */
        if (selected.isEmpty()) return Estimate(power = 0, successPct = 0)
        val p = state.previewParams
        val m = state.selectedModeStats

        var sumContributions = 0.0
        var matchCount = 0
        for (poke in selected) {
            // A Pokémon counts as one match however many of its types are preferred.
            if (poke.types.any { it in exp.preferredTypes }) matchCount++
            sumContributions += contribution(state, poke, exp)
        }

        val factor = partyFactor(p, selected.size)
        /**
         * Any Mode override of zero or more, zero included, replaces the preview parameter. Only a
         * negative value falls back to it.
         */
        val typeBonusPerMatch = if (m.typeBonusOverride >= 0) m.typeBonusOverride else p.typeBonusPerMatch
        val typeBonusCap = if (m.typeBonusCap >= 0) m.typeBonusCap else p.typeBonusCap
        /**
         * For example, 3 matches at 0.1 each give 0.3, which a cap of 0.25 cuts to 0.25.
         */
        val typeBonus = min(matchCount * typeBonusPerMatch, typeBonusCap)
        val hazardMitigation =
            run {
                var total = 0.0
                for (hazard in exp.hazards) {
                    for (poke in selected) {
                        // Each (hazard, Pokémon) pair counts once, so one Pokémon covering two
                        // hazards adds the per-match amount twice.
                        if (mitigates(poke, exp, hazard)) total += p.hazardMitigationPerMatch
                    }
                }
                min(total, p.hazardMitigationCap)
            }
        /**
         * Hazard mitigation both raises TEP here and shrinks the hazard penalty below.
         */
        val rawTEP = sumContributions * factor * (1.0 + typeBonus + hazardMitigation + state.boardTepBonus)

        /**
         * A hazard without a listed penalty adds the fallback, so three unlisted hazards sum to
         * -0.45.
         */
        val baseHazardPenalty = exp.hazards.sumOf { exp.hazardPenalties[it] ?: HAZARD_FALLBACK_PENALTY }
        /**
         * The remaining fraction is floored at zero, so combined mitigation above 1 removes the
         * penalty but never turns it into a bonus.
         */
        val effectiveHazardPenalty =
            baseHazardPenalty *
                max(0.0, 1.0 - (hazardMitigation + state.boardHazardMitigation)) *
                m.hazardMultiplier

        val successPct =
            if (exp.requiredPower <= 0) {
                0
            } else {
                val successCap = if (m.successCapOverride >= 0) m.successCapOverride else p.successCap
                val ratio = rawTEP / exp.requiredPower
                // For example, ratio 1.2 with threshold 0.5 and range 1.0 gives 0.7 before
                // clamping to the floor and cap.
                val base = ((ratio - p.successLowerThreshold) / p.successRange).coerceIn(p.successFloor, successCap)
                (max(0.0, base + effectiveHazardPenalty) * 100).toInt()
            }

        /**
         * Power is truncated here, while pokemonPower rounds, so the two can differ by one.
         */
        return Estimate(power = rawTEP.toInt(), successPct = successPct)
    }

    /** Party-size multiplier: three per-Pokémon tiers, capped at `partyFactorCap`. */
    private fun partyFactor(
        p: SyncStatePayload.PreviewParams,
        n: Int,
    ): Double {
        var factor = 1.0
        // For example, with tier maxima 3 and 5 and n = 6, the three tiers add 2, 2 and 1 Pokémon.
        // A single Pokémon leaves the factor at 1.0.
        factor += (n.coerceAtMost(p.partyFactorTier1Max) - 1).coerceAtLeast(0) * p.partyFactorTier1PerPokemon
        factor += (n.coerceAtMost(p.partyFactorTier2Max) - p.partyFactorTier1Max).coerceAtLeast(0) * p.partyFactorTier2PerPokemon
        factor += (n - p.partyFactorTier2Max).coerceAtLeast(0) * p.partyFactorTier3PerPokemon
        return factor.coerceAtMost(p.partyFactorCap)
    }

    /**
     * Estimated team power for the given selection against [exp], including the party-size tiered factor, per-match
     * type bonus and per-(hazard x mitigating Pokémon) mitigation — not a naive sum.
     */
    fun estimatePower(
        state: SyncStatePayload,
        selectedUuids: Set<UUID>,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Int = estimate(state, selectedUuids, exp).power

    /**
     * Per-Pokémon contribution (type match, shiny, stat bonus, non-matching penalty, Fatigue), without the party-wide
     * factor. Passing a null [exp] gives the Pokémon's power without any type matching.
     */
    fun pokemonPower(
        state: SyncStatePayload,
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo?,
    ): Int = Math.round(contribution(state, poke, exp)).toInt()

    private fun contribution(
        state: SyncStatePayload,
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo?,
    ): Double {
        val p = state.previewParams
        // A null exp skips both the type multiplier and the non-matching penalty.
        val matched = exp != null && poke.types.any { it in exp.preferredTypes }

        val typeMatch = if (matched) p.typeMatchMultiplier else 1.0
        val shiny = if ("shiny" in poke.aspects) p.shinyPowerMultiplier else 1.0
        // A perfect IV average of 31 and an EV total of 510 each give their full weight.
        val statBonus = poke.ivAvg / 31.0 * p.ivWeight + poke.evTotal / 510.0 * p.evWeight

        var power = poke.level * typeMatch * shiny * (1.0 + statBonus)
        if (exp != null && !matched) {
            // A non-matching Pokémon loses the selected Mode's penalty fraction (clamped to [0, 1]).
            val nonMatchingPenalty = state.selectedModeStats.nonMatchingPenalty
            if (nonMatchingPenalty > 0) power *= (1.0 - nonMatchingPenalty).coerceIn(0.0, 1.0)
        }
        // Fatigue only reduces power when the per-run gate is on.
        if (state.fatigueEnabled && poke.fatigueLevel > 0) {
            val penalty = poke.fatigueLevel * p.fatigueTepPenaltyPerLevel
            // Fatigue beyond full penalty drives power to zero, never negative.
            power *= (1.0 - penalty).coerceAtLeast(0.0)
        }
        return power
    }

    /** Effective duration for the current Mode and boards. */
    fun effectiveDurationSeconds(
        state: SyncStatePayload,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Int {
        val mult = state.selectedModeStats.durationMultiplier * state.durationFactor
        // The scaled duration is rounded, then floored at zero.
        return (Math.round(exp.durationSeconds * mult).toInt()).coerceAtLeast(0)
    }

    /**
     * Estimated success % from the raw TEP / required power ratio, bounded by the floor and the (possibly
     * Mode-overridden) cap, then shifted by the mitigated hazard penalty. Zero when the expedition requires no power.
     */
    fun estimateSuccessRate(
        state: SyncStatePayload,
        selectedUuids: Set<UUID>,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Int = estimate(state, selectedUuids, exp).successPct

    /** True if [poke] mitigates at least one of [exp]'s hazards, by type, species, or egg group. */
    fun pokemonMitigatesAny(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Boolean = exp.hazards.any { mitigates(poke, exp, it) }

    /** The hazards of [exp] that this Pokémon mitigates, in the expedition's order. */
    fun pokemonMitigatedHazards(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): List<String> = exp.hazards.filter { mitigates(poke, exp, it) }

    private fun mitigates(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
        hazard: String,
    ): Boolean {
        val types = exp.hazardMitigatingTypes[hazard].orEmpty()
        val species = exp.hazardMitigatingSpecies[hazard].orEmpty()
        val eggGroups = exp.hazardMitigatingEggGroups[hazard].orEmpty()
        // A hazard with no mitigation entries matches no Pokémon.
        return poke.types.any { it in types } || poke.speciesId in species || poke.eggGroups.any { it in eggGroups }
    }
}
