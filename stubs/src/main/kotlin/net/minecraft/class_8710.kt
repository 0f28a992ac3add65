// Stand-in for Minecraft's CustomPayload (class_8710, Mojang: CustomPacketPayload): a mod packet that
// names its id; class_9154 is the id (CustomPayload.Id, Mojang: CustomPacketPayload.Type).
package net.minecraft

interface class_8710 {
    /** getId */
    fun method_56479(): class_9154<out class_8710>

    /** CustomPayload.Id: the payload type's identifier. */
    data class class_9154<T : class_8710>(val id: class_2960) {
        override fun toString(): String = id.toString()
    }
}
