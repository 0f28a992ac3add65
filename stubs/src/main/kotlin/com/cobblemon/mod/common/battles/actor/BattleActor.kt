// Stand-in for Cobblemon's BattleActor: one side's participant in a battle, with its Pokémon.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import java.util.UUID

abstract class BattleActor(val uuid: UUID, val pokemonList: MutableList<BattlePokemon>)
