// Stand-in for NeoForge's IPayloadHandler: handles one received payload.
package net.neoforged.neoforge.network.handling

import net.minecraft.class_8710

fun interface IPayloadHandler<T : class_8710> {
    fun handle(payload: T, context: IPayloadContext)
}
