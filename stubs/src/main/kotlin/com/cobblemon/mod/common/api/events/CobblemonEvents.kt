// Stand-in for Cobblemon's CobblemonEvents: the cancelable *_PRE events the mod subscribes to.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentPreEvent
import com.cobblemon.mod.common.api.events.pokemon.ReleasePokemonEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.reactive.CancelableObservable

/**
 * Cobblemon's real CobblemonEvents holds many more events; this stub has only these four.
 */
object CobblemonEvents {
    @JvmField val BATTLE_STARTED_PRE = CancelableObservable<BattleStartedPreEvent>()
    @JvmField val POKEMON_SENT_PRE = CancelableObservable<PokemonSentPreEvent>()
    @JvmField val TRADE_EVENT_PRE = CancelableObservable<TradeEvent.Pre>()
    @JvmField val POKEMON_RELEASED_EVENT_PRE = CancelableObservable<ReleasePokemonEvent.Pre>()
}
