// Stand-in for Cobblemon's MovePCPokemonHandler: moves a Pokémon between two PC slots (a target of the mod's lock mixins).
package com.cobblemon.mod.common.net.serverhandling.storage.pc

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object MovePCPokemonHandler {
    fun handle(packet: MovePCPokemonPacket, server: MinecraftServer, player: class_3222) {
        val pc = Cobblemon.storage.getPC(player)
        val pokemon = pc[packet.oldPosition] ?: return
        if (pokemon.uuid != packet.pokemonID || pc[packet.newPosition] != null) return
        pc.remove(packet.oldPosition)
        pc.set(packet.newPosition, pokemon)
    }
}
