// Stand-in for Cobblemon's PCStore: a player's PC of boxes of 30 slots.
package com.cobblemon.mod.common.api.storage.pc

import com.cobblemon.mod.common.api.storage.PokemonStore
import com.cobblemon.mod.common.api.storage.StorePosition
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

data class PCPosition(val box: Int, val slot: Int) : StorePosition()

open class PCStore(uuid: UUID, val boxCount: Int = DEFAULT_BOXES) : PokemonStore<PCPosition>(uuid) {
    private val boxes = Array(boxCount) { arrayOfNulls<Pokemon>(BOX_SIZE) }

    override fun get(position: PCPosition): Pokemon? = boxes.getOrNull(position.box)?.getOrNull(position.slot)
    override fun getFirstAvailablePosition(): PCPosition? = find { it == null }
    override fun positionOf(pokemon: Pokemon): PCPosition? = find { it === pokemon }
    override fun setAt(position: PCPosition, pokemon: Pokemon?) { boxes[position.box][position.slot] = pokemon }
    override fun iterator(): Iterator<Pokemon> = boxes.flatMap { it.filterNotNull() }.iterator()

    private fun find(test: (Pokemon?) -> Boolean): PCPosition? {
        for (b in boxes.indices) for (s in 0 until BOX_SIZE) if (test(boxes[b][s])) return PCPosition(b, s)
        return null
    }

    companion object {
        const val BOX_SIZE = 30
        const val DEFAULT_BOXES = 30
    }
}
