// Stand-in for Cobblemon's PokemonStore: slots of Pokémon belonging to one owner, iterated over the filled slots.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

/** A slot address inside a store. */
abstract class StorePosition

abstract class PokemonStore<T : StorePosition>(
    /** The owner's UUID. */
    val uuid: UUID,
) : Iterable<Pokemon> {
    abstract operator fun get(position: T): Pokemon?

    /** The first empty slot, or null if the store is full. */
    abstract fun getFirstAvailablePosition(): T?

    /** The slot holding [pokemon], or null. */
    abstract fun positionOf(pokemon: Pokemon): T?

    protected abstract fun setAt(position: T, pokemon: Pokemon?)

    /** Puts [pokemon] at [position], replacing what was there; the Pokémon now belongs to this store's owner. */
    open fun set(position: T, pokemon: Pokemon) {
        setAt(position, pokemon)
        pokemon.ownerUUID = uuid
    }

    /** Puts [pokemon] in the first empty slot; false if the store is full. */
    open fun add(pokemon: Pokemon): Boolean {
        val position = getFirstAvailablePosition() ?: return false
        set(position, pokemon)
        return true
    }

    /** Empties the slot holding [pokemon]; false if it is not in this store. */
    open fun remove(pokemon: Pokemon): Boolean {
        val position = positionOf(pokemon) ?: return false
        return remove(position)
    }

    /** Empties [position]; false if it was empty. */
    open fun remove(position: T): Boolean {
        val pokemon = get(position) ?: return false
        setAt(position, null)
        if (pokemon.ownerUUID == uuid) pokemon.ownerUUID = null
        return true
    }

    operator fun get(pokemonUuid: UUID): Pokemon? = firstOrNull { it.uuid == pokemonUuid }
}
