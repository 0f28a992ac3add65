// Stand-in for Cobblemon's MovePCPokemonToPartyHandler: moves a PC Pokémon into the party (a target of the mod's lock mixins).
package com.cobblemon.mod.common.net.serverhandling.storage.pc

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object MovePCPokemonToPartyHandler {
    fun handle(packet: MovePCPokemonToPartyPacket, server: MinecraftServer, player: class_3222) {
        val pc = Cobblemon.storage.getPC(player)
        val party = Cobblemon.storage.getParty(player)
        val pokemon = pc[packet.pcPosition] ?: return
        if (pokemon.uuid != packet.pokemonID) return
        val target = packet.partyPosition?.takeIf { party[it] == null } ?: party.getFirstAvailablePosition() ?: return
        pc.remove(packet.pcPosition)
        party.set(target, pokemon)
    }
}
