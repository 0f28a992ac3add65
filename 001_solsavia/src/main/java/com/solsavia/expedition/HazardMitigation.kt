package com.solsavia.expedition

import com.solsavia.cobblemon.PokemonSnapshot
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.ExpeditionDefinition

/**
 * Resolves the *effective* mitigators for a specific hazard at a specific
 * expedition (config baseline ++ per-variant additions) and answers whether a
 * Pokémon mitigates that hazard.
 *
 * The predicate is a straight any-of: a Pokémon mitigates when its type, its
 * species id, or any of its egg groups appears in the resolved set. Empty
 * mitigator lists mitigate nothing.
 */
object HazardMitigation {

    /**
     * The effective mitigator sets for one hazard: the union of the
     * config-level list and this variant's adds. Immutable; minimal data carrier.
     */
    data class MitigatorSet(
        val types: Set<String>,
        val species: Set<String>,
        val eggGroups: Set<String>,
    ) {
        val isEmpty: Boolean get() = types.isEmpty() && species.isEmpty() && eggGroups.isEmpty()
    }

    /**
     * Combines the config-level mitigator lists for [hazard] with [expedition]'s
     * per-variant adds for the same key. Missing keys yield empty lists.
     */
    fun effectiveMitigators(hazard: String, expedition: ExpeditionDefinition, config: ExpeditionsConfig): MitigatorSet {
        // A hazard key missing on either side adds nothing rather than failing.
        val types = (config.hazards.mitigatingTypes[hazard] ?: emptyList()) +
            (expedition.hazardMitigatingTypes[hazard] ?: emptyList())
        val species = (config.hazards.mitigatingSpecies[hazard] ?: emptyList()) +
            (expedition.hazardMitigatingSpecies[hazard] ?: emptyList())
        val eggGroups = (config.hazards.mitigatingEggGroups[hazard] ?: emptyList()) +
            (expedition.hazardMitigatingEggGroups[hazard] ?: emptyList())
        // Duplicates are collapsed here, so an entry listed in both config and variant counts
        // once; order is not kept.
        return MitigatorSet(types.toSet(), species.toSet(), eggGroups.toSet())
    }

    /**
     * True if the snapshot's own types, speciesId, or eggGroups intersect the
     * resolved mitigator sets. Empty sets mitigate nothing.
     */
    fun matches(pokemon: PokemonSnapshot, set: MitigatorSet): Boolean {
        // With all three sets empty no Pokémon can match, so an unconfigured hazard is never
        // mitigated.
        if (set.isEmpty) return false
        // Any one category matching is enough; later checks are skipped once one hits.
        if (set.types.isNotEmpty() && pokemon.types.any { it in set.types }) return true
        // Compared as exact strings, so species ids must use the same spelling and case as the
        // config.
        if (set.species.isNotEmpty() && pokemon.speciesId in set.species) return true
        if (set.eggGroups.isNotEmpty() && pokemon.eggGroups.any { it in set.eggGroups }) return true
        return false
    }

    /** Convenience: does [pokemon] mitigate [hazard] for [expedition]? */
    fun mitigates(pokemon: PokemonSnapshot, hazard: String, expedition: ExpeditionDefinition, config: ExpeditionsConfig): Boolean =
        matches(pokemon, effectiveMitigators(hazard, expedition, config))
}
