/*
 * Checks that CobblemonLockAdapter's hooks cancel Cobblemon pre-events (send-out, release, trade
 * and battle start) for a Pokémon locked with lockPokemon, and stop cancelling them after
 * unlockPokemon. Real Pikachu instances are added to the owner's PC, then each event is posted and
 * its cancelled flag is read.
 */
package com.solsavia.cobblemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentPreEvent
import com.cobblemon.mod.common.api.events.pokemon.ReleasePokemonEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.battles.PokemonBattle
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon
import com.solsavia.RuleFixtures
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CobblemonLockAdapterTest {

    @Test
    fun `pre events are cancelled for a pokemon locked for its owner`() {
        RuleFixtures.install()
        // Hooks are registered only while the send-out event has no subscriber, so running this
        // more than once adds no second set of handlers.
        if (CobblemonEvents.POKEMON_SENT_PRE.subscriberCount() == 0) CobblemonLockAdapter.registerEventHooks()
        val owner = UUID.randomUUID()
        val other = UUID.randomUUID()
        fun mon() = Pokemon(PokemonSpecies.getByName("pikachu")!!).also { Cobblemon.storage.getPC(owner).add(it) }
        val locked = mon()
        val free = mon()
        CobblemonLockAdapter.lockPokemon(owner, locked.uuid, UUID.randomUUID())

        fun sent(p: Pokemon) = CobblemonEvents.POKEMON_SENT_PRE.post(PokemonSentPreEvent(p)).isCanceled
        fun released(p: Pokemon) = CobblemonEvents.POKEMON_RELEASED_EVENT_PRE.post(ReleasePokemonEvent.Pre(p)).isCanceled
        fun traded(p: Pokemon, q: Pokemon) = CobblemonEvents.TRADE_EVENT_PRE.post(TradeEvent.Pre(p, q)).isCanceled
        fun battle(actor: UUID, vararg p: Pokemon) = CobblemonEvents.BATTLE_STARTED_PRE.post(BattleStartedPreEvent(
            PokemonBattle(listOf(PlayerBattleActor(actor, p.map(::BattlePokemon).toMutableList()))))).isCanceled

        assertEquals(listOf(true, false), listOf(sent(locked), sent(free)))
        assertEquals(listOf(true, false), listOf(released(locked), released(free)))
        // A trade is cancelled when either side is locked; here the locked Pokémon is the second
        // argument.
        assertEquals(listOf(true, false), listOf(traded(free, locked), traded(free, mon())))
        // The owner's side holding the locked Pokémon is cancelled. The owner's side without it is
        // not, and neither is another player's actor holding the same Pokémon.
        assertEquals(listOf(true, false, false), listOf(battle(owner, free, locked), battle(owner, free), battle(other, locked)))
        // A Pokémon with no owner counts as locked when anyone holds its lock.
        assertEquals(true, sent(Pokemon(locked.species, uuid = locked.uuid)))

        // After unlocking, send-out, release and the owner's battle all go through for the
        // formerly locked Pokémon.
        CobblemonLockAdapter.unlockPokemon(owner, locked.uuid)
        assertEquals(listOf(false, false, false), listOf(sent(locked), released(locked), battle(owner, locked)))
    }
}
