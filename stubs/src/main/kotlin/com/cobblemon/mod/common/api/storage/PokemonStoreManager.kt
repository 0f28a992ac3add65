// Stand-in for Cobblemon's PokemonStoreManager: the party and PC of every player, kept in memory by player UUID.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PartyStore
import com.cobblemon.mod.common.api.storage.pc.PCStore
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PokemonStoreManager {
    private val parties = ConcurrentHashMap<UUID, PartyStore>()
    private val pcs = ConcurrentHashMap<UUID, PCStore>()

    fun getParty(player: class_3222): PartyStore = getParty(player.method_5667())
    fun getPC(player: class_3222): PCStore = getPC(player.method_5667())

    fun getParty(playerUuid: UUID): PartyStore = parties.computeIfAbsent(playerUuid) { PartyStore(it) }
    fun getPC(playerUuid: UUID): PCStore = pcs.computeIfAbsent(playerUuid) { PCStore(it) }

    /** Moves the [index]-th Pokémon (0-based, in PC order) from the PC to the party; null if there is none or the party is full. */
    fun movePCToParty(playerUuid: UUID, index: Int): Pokemon? {
        val pc = getPC(playerUuid)
        val party = getParty(playerUuid)
        val pokemon = pc.toList().getOrNull(index) ?: return null
        val position = party.getFirstAvailablePosition() ?: return null
        pc.remove(pokemon)
        party.set(position, pokemon)
        return pokemon
    }

    /** Moves the [index]-th Pokémon (0-based, in party order) from the party to the PC; null if there is none or the PC is full. */
    fun movePartyToPC(playerUuid: UUID, index: Int): Pokemon? {
        val pc = getPC(playerUuid)
        val party = getParty(playerUuid)
        val pokemon = party.toList().getOrNull(index) ?: return null
        val position = pc.getFirstAvailablePosition() ?: return null
        party.remove(pokemon)
        pc.set(position, pokemon)
        return pokemon
    }
}
