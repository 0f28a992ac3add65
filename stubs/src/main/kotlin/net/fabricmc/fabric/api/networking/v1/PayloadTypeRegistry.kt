// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import stubs.network.PayloadNetwork

class PayloadTypeRegistry<B> private constructor(private val direction: PayloadNetwork.Direction) {
    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<in B, T>) {
        @Suppress("UNCHECKED_CAST")
        PayloadNetwork.registerCodec(direction, id.id, codec as class_9139<in class_9129, out class_8710>)
    }

    /**
     * Only the play registries exist here; Fabric API also has configurationC2S() and
     * configurationS2C().
     */
    companion object {
        private val C2S = PayloadTypeRegistry<class_9129>(PayloadNetwork.Direction.C2S)
        private val S2C = PayloadTypeRegistry<class_9129>(PayloadNetwork.Direction.S2C)

        @JvmStatic fun playC2S(): PayloadTypeRegistry<class_9129> = C2S
        @JvmStatic fun playS2C(): PayloadTypeRegistry<class_9129> = S2C
    }
}
