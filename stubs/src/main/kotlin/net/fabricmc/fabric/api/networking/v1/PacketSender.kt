// Stand-in for Fabric API's PacketSender: sends payloads over one connection.
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.class_8710

fun interface PacketSender {
    fun sendPacket(payload: class_8710)
}
