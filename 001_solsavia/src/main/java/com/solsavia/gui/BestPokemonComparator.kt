/*
 * Orders party Pokémon highest score first; the score is level, scaled by a type-match multiplier
 * and an IV/EV stat bonus, and any element that is not PartyPokemonInfo fails the cast.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.SyncStatePayload

/** Sorts party Pokémon descending by preview score. */
class BestPokemonComparator(
    private val params: SyncStatePayload.PreviewParams,
    private val preferredTypes: List<String>
) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val pokeA = a as SyncStatePayload.PartyPokemonInfo
        val pokeB = b as SyncStatePayload.PartyPokemonInfo

        val scoreA = score(pokeA)
        val scoreB = score(pokeB)

        // Arguments are swapped so that higher scores sort first.
        return compareValues(scoreB, scoreA)
    }

    private fun score(poke: SyncStatePayload.PartyPokemonInfo): Double {
        val typeBonus = if (poke.types.any { it in preferredTypes }) params.typeMatchMultiplier else 1.0
        // IVs are divided by 31 and EVs by 510; e.g. level 40, ivAvg 31, evTotal 0, ivWeight 0.5
        // scores 40 × 1.5 = 60 before the type bonus.
        val statBonus = (poke.ivAvg / 31.0) * params.ivWeight + (poke.evTotal / 510.0) * params.evWeight
        val multiplier = 1.0 + statBonus

        return poke.level * typeBonus * multiplier
    }
}
