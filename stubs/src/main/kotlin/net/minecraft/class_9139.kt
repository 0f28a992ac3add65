// Stand-in for Minecraft's PacketCodec (class_9139, Mojang: StreamCodec): writes a value to and reads it
// from a buffer.
package net.minecraft

interface class_9139<B, V> {
    fun decode(buf: B): V
    fun encode(buf: B, value: V)

    companion object {
        /** ofStatic: a codec from an encoder (buffer, value) and a decoder (buffer). */
        @JvmStatic
        fun <B, V> method_56437(encoder: (B, V) -> Unit, decoder: (B) -> V): class_9139<B, V> =
            object : class_9139<B, V> {
                override fun decode(buf: B): V = decoder(buf)
                override fun encode(buf: B, value: V) = encoder(buf, value)
            }
    }
}
