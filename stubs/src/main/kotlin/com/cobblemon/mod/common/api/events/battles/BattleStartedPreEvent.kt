// Stand-in for Cobblemon's BattleStartedPreEvent: fired before a battle starts; cancelling stops it.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.battles.PokemonBattle

class BattleStartedPreEvent(val battle: PokemonBattle) : Cancelable()
