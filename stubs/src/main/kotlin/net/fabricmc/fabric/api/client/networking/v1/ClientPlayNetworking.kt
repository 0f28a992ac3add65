// Stand-in for Fabric API's ClientPlayNetworking: client-side receivers of server payloads (run on the
// client's queue) and sending payloads to the server.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.minecraft.class_310
import net.minecraft.class_8710
import stubs.network.PayloadNetwork

object ClientPlayNetworking {
    @JvmStatic
    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>): Boolean =
        PayloadNetwork.registerReceiver(PayloadNetwork.Direction.S2C, type.id) { payload, _ ->
            @Suppress("UNCHECKED_CAST")
            handler.receive(payload as T, ContextImpl)
        }

    @JvmStatic
    fun send(payload: class_8710) = PayloadNetwork.sendToServer(payload)

    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    /**
     * Fabric API's Context also gives player(); this one gives only client() and responseSender().
     */
    interface Context {
        fun client(): class_310
        fun responseSender(): PacketSender
    }

    private object ContextImpl : Context {
        override fun client(): class_310 = class_310.method_1551()
        override fun responseSender(): PacketSender = PacketSender { send(it) }
    }
}
