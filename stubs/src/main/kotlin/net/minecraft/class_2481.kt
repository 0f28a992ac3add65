// Stand-in for Minecraft's NbtByte (class_2481): a byte NBT value.
package net.minecraft

import java.io.DataOutput

class class_2481(@JvmField val value: Byte) : class_2514() {
    override fun number(): Number = value

    override fun method_10711(): Byte = 1

    override fun method_10707(): class_2520 = this

    override fun method_10713(output: DataOutput) {
        output.writeByte(value.toInt())
    }

    override fun toString(): String = "${value}b"
}
