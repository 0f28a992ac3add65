// Stand-in for Cobblemon's PokemonSentPreEvent: fired before a Pokémon is sent out; cancelling keeps it in.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.pokemon.Pokemon

class PokemonSentPreEvent(val pokemon: Pokemon) : Cancelable()
