// Stand-in for Minecraft's NbtIntArray (class_2495): an int-array NBT value (UUIDs are stored as four ints).
package net.minecraft

import java.io.DataOutput

class class_2495(private val values: IntArray) : class_2520 {
    /** getIntArray */
    fun method_10588(): IntArray = values

    override fun method_10711(): Byte = 11

    override fun method_10707(): class_2520 = class_2495(values.copyOf())

    override fun method_10713(output: DataOutput) {
        output.writeInt(values.size)
        for (v in values) output.writeInt(v)
    }

    override fun equals(other: Any?): Boolean = other is class_2495 && other.values.contentEquals(values)

    override fun hashCode(): Int = values.contentHashCode()

    override fun toString(): String = values.joinToString(",", prefix = "[I;", postfix = "]")
}
