// Stand-in for Cobblemon's ReleasePokemonEvent: Pre is fired before a Pokémon is released; cancelling keeps it.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.pokemon.Pokemon

abstract class ReleasePokemonEvent(val pokemon: Pokemon) : Cancelable() {
    class Pre(pokemon: Pokemon) : ReleasePokemonEvent(pokemon)
}
