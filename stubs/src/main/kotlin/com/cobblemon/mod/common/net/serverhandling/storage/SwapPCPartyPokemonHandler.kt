// Stand-in for Cobblemon's SwapPCPartyPokemonHandler: swaps a party Pokémon with a PC Pokémon (a target of the mod's lock mixins).
package com.cobblemon.mod.common.net.serverhandling.storage

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object SwapPCPartyPokemonHandler {
    fun handle(packet: SwapPCPartyPokemonPacket, server: MinecraftServer, player: class_3222) {
        val pc = Cobblemon.storage.getPC(player)
        val party = Cobblemon.storage.getParty(player)
        val partyPokemon = party[packet.partyPosition] ?: return
        val pcPokemon = pc[packet.pcPosition] ?: return
        if (partyPokemon.uuid != packet.partyPokemonID || pcPokemon.uuid != packet.pcPokemonID) return
        party.set(packet.partyPosition, pcPokemon)
        pc.set(packet.pcPosition, partyPokemon)
    }
}
