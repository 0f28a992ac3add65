// Stand-in for NeoForge's PayloadRegistrar: registers a payload type's codec and handler for one direction
// (handlers run on the receiving side's main-thread queue).
package net.neoforged.neoforge.network.registration

import net.minecraft.class_1657
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.neoforged.neoforge.network.handling.IPayloadContext
import net.neoforged.neoforge.network.handling.IPayloadHandler
import stubs.network.PayloadNetwork

class PayloadRegistrar(val version: String) {
    fun <T : class_8710> playToServer(type: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>, handler: IPayloadHandler<T>): PayloadRegistrar =
        register(PayloadNetwork.Direction.C2S, type, codec, handler)

    fun <T : class_8710> playToClient(type: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>, handler: IPayloadHandler<T>): PayloadRegistrar =
        register(PayloadNetwork.Direction.S2C, type, codec, handler)

    private fun <T : class_8710> register(
        direction: PayloadNetwork.Direction, type: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>, handler: IPayloadHandler<T>,
    ): PayloadRegistrar {
        PayloadNetwork.registerCodec(direction, type.id, codec)
        PayloadNetwork.registerReceiver(direction, type.id) { payload, player ->
            @Suppress("UNCHECKED_CAST")
            handler.handle(payload as T, Context(player))
        }
        return this
    }

    /** The context a handler gets: the server-side player of the connection. */
    private class Context(private val player: class_1657) : IPayloadContext {
        override fun player(): class_1657 = player
    }
}
