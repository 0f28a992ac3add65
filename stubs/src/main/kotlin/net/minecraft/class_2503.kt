// Stand-in for Minecraft's NbtLong (class_2503): a long NBT value.
package net.minecraft

import java.io.DataOutput

class class_2503(@JvmField val value: Long) : class_2514() {
    override fun number(): Number = value

    override fun method_10711(): Byte = 4

    override fun method_10707(): class_2520 = this

    override fun method_10713(output: DataOutput) {
        output.writeLong(value)
    }

    override fun toString(): String = "${value}L"
}
