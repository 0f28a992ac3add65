// Stand-in for Cobblemon's PartyStore: a player's party of six slots.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.api.storage.PokemonStore
import com.cobblemon.mod.common.api.storage.StorePosition
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

data class PartyPosition(val slot: Int) : StorePosition()

open class PartyStore(uuid: UUID) : PokemonStore<PartyPosition>(uuid) {
    private val slots = arrayOfNulls<Pokemon>(SIZE)

    override fun get(position: PartyPosition): Pokemon? = slots.getOrNull(position.slot)
    override fun getFirstAvailablePosition(): PartyPosition? =
        slots.indexOfFirst { it == null }.takeIf { it >= 0 }?.let { PartyPosition(it) }
    override fun positionOf(pokemon: Pokemon): PartyPosition? =
        slots.indexOfFirst { it === pokemon }.takeIf { it >= 0 }?.let { PartyPosition(it) }
    override fun setAt(position: PartyPosition, pokemon: Pokemon?) { slots[position.slot] = pokemon }
    override fun iterator(): Iterator<Pokemon> = slots.filterNotNull().iterator()

    /** The party by slot, with null for empty slots. */
    fun toGappyList(): List<Pokemon?> = slots.toList()

    fun occupied(): Int = slots.count { it != null }

    companion object { const val SIZE = 6 }
}
