// Stand-in for Cobblemon's PokemonBattle: the actors of a battle.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.battles.actor.BattleActor
import java.util.UUID

class PokemonBattle(val actors: List<BattleActor>) {
    val battleId: UUID = UUID.randomUUID()
}
