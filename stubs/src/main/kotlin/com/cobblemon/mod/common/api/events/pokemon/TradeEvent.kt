// Stand-in for Cobblemon's TradeEvent: Pre is fired before two Pokémon are traded; cancelling stops the trade.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.pokemon.Pokemon

abstract class TradeEvent(val tradeParticipant1Pokemon: Pokemon, val tradeParticipant2Pokemon: Pokemon) : Cancelable() {
    class Pre(tradeParticipant1Pokemon: Pokemon, tradeParticipant2Pokemon: Pokemon) :
        TradeEvent(tradeParticipant1Pokemon, tradeParticipant2Pokemon)
}
