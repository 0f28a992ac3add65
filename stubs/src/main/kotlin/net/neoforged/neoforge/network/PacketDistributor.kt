// Stand-in for NeoForge's PacketDistributor: sends payloads to the server or to a player.
package net.neoforged.neoforge.network

import net.minecraft.class_3222
import net.minecraft.class_8710
import stubs.network.PayloadNetwork

object PacketDistributor {
    @JvmStatic
    fun sendToServer(payload: class_8710, vararg payloads: class_8710) {
        PayloadNetwork.sendToServer(payload)
        payloads.forEach { PayloadNetwork.sendToServer(it) }
    }

    @JvmStatic
    fun sendToPlayer(player: class_3222, payload: class_8710, vararg payloads: class_8710) {
        PayloadNetwork.sendToPlayer(player, payload)
        payloads.forEach { PayloadNetwork.sendToPlayer(player, it) }
    }
}
