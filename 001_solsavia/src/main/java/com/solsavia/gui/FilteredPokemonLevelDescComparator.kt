/*
 * Orders party Pokémon highest level first by swapping the compareValues arguments; equal levels
 * compare as 0, and non-PartyPokemonInfo elements fail the cast.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.SyncStatePayload

/** Descending by level (highest first). */
class FilteredPokemonLevelDescComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val pokeA = a as SyncStatePayload.PartyPokemonInfo
        val pokeB = b as SyncStatePayload.PartyPokemonInfo
        return compareValues(pokeB.level, pokeA.level)
    }
}
