// Stand-in for Cobblemon's PlayerBattleActor: a player's side in a battle.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import java.util.UUID

class PlayerBattleActor(uuid: UUID, pokemonList: MutableList<BattlePokemon>) : BattleActor(uuid, pokemonList)
