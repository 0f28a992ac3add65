/*
 * Computes an expedition's outcome from a party of Pokémon snapshots: each Pokémon's contribution
 * is summed after type-mismatch and fatigue cuts, then scaled by a party-size factor and additive
 * bonuses into a TEP value. The ratio of that TEP to the expedition's required power drives the
 * success and great-success chances, and hazard penalties, softened by mitigation, are subtracted
 * from success. Board tier and mode adjust the bonuses, caps, duration and loot multipliers, and
 * all tuning comes from the global config read at each call. The object holds no state, so calls
 * can come in any order.
 */
package com.solsavia.expedition

import com.solsavia.SolsaVia
import com.solsavia.cobblemon.PokemonSnapshot
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.BoardModeDefinition
import com.solsavia.data.BoardTierDefinition
import com.solsavia.data.ExpeditionDefinition
import java.util.UUID

/**
 * Pure functions for expedition success computation.
 */
object TEPCalculator {

    /** Per-Pokémon raw contribution from level, type match, shininess and IV/EV stats. */
    fun computeContribution(
        pokemon: PokemonSnapshot,
        preferredTypes: List<String>,
        cfg: ExpeditionsConfig.TEPConfig
    ): Double {
        // A Pokémon matches when any one of its types is in the preferred list, so a dual-type
        // Pokémon needs only one hit.
        val typeMatch = pokemon.types.any { it in preferredTypes }
        val typeMult = if (typeMatch) cfg.typeMatchMultiplier else 1.0
        val shinyMult = if (pokemon.isShiny()) cfg.shinyPowerMultiplier else 1.0
        // Each stat total is divided by a fixed constant before weighting, e.g. avgIV 15.5 gives
        // 0.5 × ivWeight and 255 EVs gives 0.5 × evWeight; with weights 0.2 and 0.1 the bonus is
        // 0.15.
        val statBonus = (pokemon.avgIV() / 31.0) * cfg.ivWeight + (pokemon.totalEVs() / 510.0) * cfg.evWeight
        // Level scales everything. Level 50 with a 1.5 type multiplier, no shiny and a 0.15 bonus
        // gives 50 × 1.5 × 1.15 = 86.25.
        return pokemon.level * typeMult * shinyMult * (1.0 + statBonus)
    }

    /** Party scale factor, accumulated per tier and capped. */
    fun computePartyFactor(partySize: Int, cfg: ExpeditionsConfig.TEPConfig): Double {
        // An empty party gets factor 0, which makes rawTep in compute zero as well.
        if (partySize <= 0) return 0.0
        var factor = 1.0
        // The first Pokémon is the base 1.0, so tier 1 counts only the members after it, up to
        // tier1Max.
        val tier1Count = minOf(partySize, cfg.partyFactorTier1Max) - 1
        if (tier1Count > 0) factor += tier1Count * cfg.partyFactorTier1PerPokemon
        // With tier1Max 3, tier2Max 5 and a party of 6, the tiers count 2, 2 and 1, so factor = 1
        // + 2·t1 + 2·t2 + t3 before the cap.
        val tier2Count = maxOf(0, minOf(partySize, cfg.partyFactorTier2Max) - cfg.partyFactorTier1Max)
        if (tier2Count > 0) factor += tier2Count * cfg.partyFactorTier2PerPokemon
        val tier3Count = maxOf(0, partySize - cfg.partyFactorTier2Max)
        if (tier3Count > 0) factor += tier3Count * cfg.partyFactorTier3PerPokemon
        return minOf(factor, cfg.partyFactorCap)
    }

    /** Full computation with BoardTier + Mode context. */
    fun compute(
        pokemon: List<PokemonSnapshot>,
        expedition: ExpeditionDefinition,
        boardTier: BoardTierDefinition?,
        mode: BoardModeDefinition?,
        pokemonFatigueLevels: Map<UUID, Int> = emptyMap()
    ): TEPBreakdown {
        // Config is read on every call, so changes apply to the next computation.
        val cfg = SolsaVia.config
        val tepCfg = cfg.tep
        val partySize = pokemon.size
        val fatigueCfg = cfg.fatigue

        // 1. nonMatchingPenalty — applied per-Pokémon in the contribution loop
        val nonMatchingPenalty = mode?.nonMatchingPenalty ?: 0.0

        // 1b. Per-Pokémon contribution + fatigue (sum individual raw contributions)
        var totalFatigueTepPenalty = 0.0
        // The lambda parameter shadows the list name; each item is one Pokémon's contribution
        // after its own penalties.
        val rawContribution = pokemon.sumOf { pokemon ->
            var contribution = computeContribution(pokemon, expedition.preferredTypes, tepCfg)

            // Type non-match penalty: non-matching Pokémon are deprioritised
            if (nonMatchingPenalty > 0.0) {
                val isMatch = pokemon.types.any { it in expedition.preferredTypes }
                // A non-matching Pokémon already lacks the type multiplier; this cuts it further.
                // A penalty above 1 clamps to zero contribution.
                if (!isMatch) contribution *= (1.0 - nonMatchingPenalty).coerceIn(0.0, 1.0)
            }

            // Per-Pokémon fatigue: reduces this Pokémon's individual TEP contribution
            if (fatigueCfg.enabled) {
                // A Pokémon missing from the map counts as fatigue level 0 and is left unchanged.
                val level = pokemonFatigueLevels[pokemon.uuid] ?: 0
                if (level > 0) {
                    val fatiguePenalty = level.toDouble() * fatigueCfg.tepPenaltyPerLevel
                    totalFatigueTepPenalty += fatiguePenalty
                    // Level 3 at 0.1 per level removes 30% (× 0.7); high enough levels floor at
                    // zero, but the unclamped amount still adds to the total.
                    contribution *= (1.0 - fatiguePenalty).coerceAtLeast(0.0)
                }
            }

            contribution
        }
        // The fatigue total is averaged over the whole party, rested members included; it is only
        // reported and not applied again.
        val fatiguePenalty = if (partySize > 0 && fatigueCfg.enabled) {
            totalFatigueTepPenalty / partySize
        } else 0.0

        // 2. partyFactor
        val partyFactor = computePartyFactor(partySize, tepCfg)

        // 3. typeBonus — use mode override if available
        val effectiveTypeBonusPerMatch = when {
            // A negative mode value means "use the global setting", so an override of 0 really
            // disables the bonus.
            mode != null && mode.typeBonusOverride >= 0.0 -> mode.typeBonusOverride
            else -> tepCfg.typeBonusPerMatch
        }
        val effectiveTypeBonusCap = when {
            mode != null && mode.typeBonusCap >= 0.0 -> mode.typeBonusCap
            else -> tepCfg.typeBonusCap
        }

        // This counts Pokémon, not type hits, so a Pokémon matching with both types counts once.
        val typeMatchCount = pokemon.count { p -> p.types.any { it in expedition.preferredTypes } }
        val typeBonus = minOf(typeMatchCount * effectiveTypeBonusPerMatch, effectiveTypeBonusCap)

        // 4. itemBonus (placeholder — always 0)
        val itemBonus = 0.0

        // 5. hazardMitigation
        var rawHazardMitigation = 0.0
        // Each hazard is scored on its own, so one Pokémon matching the mitigators of two hazards
        // adds the per-match value twice.
        for (hazard in expedition.hazards) {
            val effectiveMitigators = HazardMitigation.effectiveMitigators(hazard, expedition, cfg)
            if (effectiveMitigators.isEmpty) continue
            for (p in pokemon) {
                if (HazardMitigation.matches(p, effectiveMitigators)) {
                    rawHazardMitigation += tepCfg.hazardMitigationPerMatch
                }
            }
        }
        // The capped value both raises TEP and reduces hazard penalties below.
        val hazardMitigation = minOf(rawHazardMitigation, tepCfg.hazardMitigationCap)

        // 6. boardTierTEPPercent
        val boardTierTEPPercent = boardTier?.tepBonusPercent ?: 0
        // The tier's integer percent becomes a fraction: 20 gives 0.2.
        val boardTierTEPMultiplier = boardTierTEPPercent / 100.0

        // 7. Final TEP — fatigue applied per-Pokémon in the contribution loop above
        val rawTep = rawContribution * partyFactor *
            (1.0 + typeBonus + itemBonus + hazardMitigation + boardTierTEPMultiplier)

        // 8. hazardPenaltySum — sum per-hazard penalties
        var hazardPenaltySum = 0.0
        for (hazard in expedition.hazards) {
            // Lookup order is the expedition's own penalty, then the config map, then a fixed
            // fallback; penalties are added to success, so negative values lower it.
            val penalty = expedition.hazardPenalties[hazard]
                ?: cfg.hazards.penalties[hazard]
                ?: -0.15
            hazardPenaltySum += penalty
        }

        // 8b. Apply hazard penalty mitigation — mitigation reduces penalty applied to success
        val boardHazardMitigation = boardTier?.hazardMitigationBonus?.let { it / 100.0 } ?: 0.0
        val totalHazardMitigation = hazardMitigation + boardHazardMitigation
        // Mitigation of 1 or more removes the penalty entirely. A sum of −0.3 with 0.25 + 0.1
        // mitigation gives −0.3 × 0.65 = −0.195.
        val hazardPenaltyAfterMitigation = hazardPenaltySum * maxOf(0.0, 1.0 - totalHazardMitigation)
        val hazardMultiplier = mode?.hazardMultiplier ?: 1.0
        val hazardPenaltySumEffective = hazardPenaltyAfterMitigation * hazardMultiplier

        // 9. r = TEP / required
        val r = rawTep / expedition.requiredPower

        // 10. Success calculation — successCap may be overridden by mode
        val effectiveSuccessCap = when {
            mode != null && mode.successCapOverride >= 0.0 -> mode.successCapOverride
            else -> cfg.success.successCap
        }
        // With r 1.2, threshold 0.5 and range 1.0, the base is 0.7 before clamping.
        var successBase = (r - cfg.success.successLowerThreshold) / cfg.success.successRange
        successBase = clamp(successBase, cfg.success.successFloor, effectiveSuccessCap)
        // The hazard penalty is added after the floor and cap clamp, so success can fall below the
        // floor down to 0, and a positive penalty could push it above the cap.
        successBase = maxOf(0.0, successBase + hazardPenaltySumEffective)

        // 11. Great chance
        val greatBase = clamp(
            (r - cfg.success.greatLowerThreshold) / cfg.success.greatRange,
            0.0,
            cfg.success.greatCap
        )
        val modeGreatAdjust = mode?.greatChanceAdjust ?: 0.0
        val boardTierGreatBonus = boardTier?.greatChanceBonusPercent?.let { it / 100.0 } ?: 0.0
        // Great chance ignores hazard penalties and is clamped again after the mode and tier
        // adjustments.
        val greatChance = clamp(greatBase + modeGreatAdjust + boardTierGreatBonus, 0.0, cfg.success.greatCap)

        // 12. Duration
        val baseDuration = expedition.durationSeconds.toDouble()
        var durationMult = 1.0
        // Duration multipliers compound, and an absent tier or mode stays neutral.
        if (boardTier != null) durationMult *= boardTier.durationMultiplier
        if (mode != null) durationMult *= mode.durationMultiplier
        durationMult *= cfg.general.durationScaleFactor
        val durationSeconds = baseDuration * durationMult

        // 13. Combine multipliers
        var combinedLootRollMult = 1.0
        if (mode != null) combinedLootRollMult *= mode.lootRollMultiplier

        var combinedRareWeightMult = 1.0
        if (mode != null) combinedRareWeightMult *= mode.rareWeightMultiplier
        // Rare weight takes both mode and tier, while the loot-roll multiplier comes only from the
        // mode.
        if (boardTier != null) combinedRareWeightMult *= boardTier.rareLootMultiplier

        val pokemonXpMultiplier = mode?.pokemonXpMultiplier ?: 1.0

        return TEPBreakdown(
            sumContributions = rawContribution,
            partySize = partySize,  // Exposes party size
            partyFactor = partyFactor,
            typeBonus = typeBonus,
            itemBonus = itemBonus,
            hazardMitigation = hazardMitigation,
            boardTepBonus = boardTierTEPMultiplier,
            rawTEP = rawTep,
            finalTEP = rawTep,
            hazardPenalty = hazardPenaltySumEffective,
            successChance = successBase,
            greatSuccessChance = greatChance,
            effectiveDurationSec = durationSeconds,
            lootMultiplier = combinedLootRollMult,
            rareMultiplier = combinedRareWeightMult,
            pokemonXpMultiplier = pokemonXpMultiplier,
            fatiguePenalty = fatiguePenalty
        )
    }

    /**
     * Kotlin's coerceIn throws if lo exceeds hi, so a configured floor above the cap fails here.
     */
    private fun clamp(value: Double, lo: Double, hi: Double): Double =
        value.coerceIn(lo, hi)

}
