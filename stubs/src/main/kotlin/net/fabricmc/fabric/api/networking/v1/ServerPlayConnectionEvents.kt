// Stand-in for Fabric API's ServerPlayConnectionEvents: a player joined (ready to play) or disconnected.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_3244
import net.minecraft.server.MinecraftServer

/**
 * Fabric API also has an INIT event, absent here.
 */
object ServerPlayConnectionEvents {
    @JvmField val JOIN = Event<Join> { ls -> Join { h, p, s -> ls.forEach { it.onPlayReady(h, p, s) } } }
    @JvmField val DISCONNECT = Event<Disconnect> { ls -> Disconnect { h, s -> ls.forEach { it.onPlayDisconnect(h, s) } } }

    fun interface Join {
        fun onPlayReady(handler: class_3244, sender: PacketSender, server: MinecraftServer)
    }

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_3244, server: MinecraftServer)
    }
}
