// Stand-in for Minecraft's NbtDouble (class_2489): a double NBT value.
package net.minecraft

import java.io.DataOutput

class class_2489(@JvmField val value: Double) : class_2514() {
    override fun number(): Number = value

    override fun method_10711(): Byte = 6

    override fun method_10707(): class_2520 = this

    override fun method_10713(output: DataOutput) {
        output.writeDouble(value)
    }

    override fun toString(): String = "${value}d"
}
