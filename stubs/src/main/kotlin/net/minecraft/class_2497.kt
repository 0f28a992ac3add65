// Stand-in for Minecraft's NbtInt (class_2497): an int NBT value.
package net.minecraft

import java.io.DataOutput

class class_2497(@JvmField val value: Int) : class_2514() {
    override fun number(): Number = value

    override fun method_10711(): Byte = 3

    override fun method_10707(): class_2520 = this

    override fun method_10713(output: DataOutput) {
        output.writeInt(value)
    }

    override fun toString(): String = "$value"
}
