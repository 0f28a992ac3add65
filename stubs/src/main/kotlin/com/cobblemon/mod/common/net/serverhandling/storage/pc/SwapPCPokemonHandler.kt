// Stand-in for Cobblemon's SwapPCPokemonHandler: swaps two PC Pokémon (a target of the mod's lock mixins).
package com.cobblemon.mod.common.net.serverhandling.storage.pc

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object SwapPCPokemonHandler {
    fun handle(packet: SwapPCPokemonPacket, server: MinecraftServer, player: class_3222) {
        val pc = Cobblemon.storage.getPC(player)
        val first = pc[packet.position1] ?: return
        val second = pc[packet.position2] ?: return
        if (first.uuid != packet.pokemon1ID || second.uuid != packet.pokemon2ID) return
        pc.set(packet.position1, second)
        pc.set(packet.position2, first)
    }
}
