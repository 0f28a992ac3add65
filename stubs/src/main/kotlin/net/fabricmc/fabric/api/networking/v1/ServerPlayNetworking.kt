// Stand-in for Fabric API's ServerPlayNetworking: server-side receivers of client payloads (run on the
// server's queue) and sending payloads to a player.
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.server.MinecraftServer
import stubs.network.PayloadNetwork

/**
 * Fabric API also has canSend and unregisterGlobalReceiver, absent here.
 */
object ServerPlayNetworking {
    @JvmStatic
    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>): Boolean =
        PayloadNetwork.registerReceiver(PayloadNetwork.Direction.C2S, type.id) { payload, player ->
            @Suppress("UNCHECKED_CAST")
            handler.receive(payload as T, ContextImpl(player))
        }

    @JvmStatic
    fun send(player: class_3222, payload: class_8710) = PayloadNetwork.sendToPlayer(player, payload)

    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    interface Context {
        fun player(): class_3222
        fun server(): MinecraftServer
        fun responseSender(): PacketSender
    }

    private class ContextImpl(private val player: class_3222) : Context {
        override fun player(): class_3222 = player
        override fun server(): MinecraftServer = player.field_13995
        override fun responseSender(): PacketSender = PacketSender { send(player, it) }
    }
}
