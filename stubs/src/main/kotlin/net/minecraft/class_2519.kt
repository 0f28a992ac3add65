// Stand-in for Minecraft's NbtString (class_2519): a string NBT value.
package net.minecraft

import java.io.DataOutput

class class_2519 private constructor(@JvmField val value: String) : class_2520 {
    override fun method_10711(): Byte = 8

    override fun method_10707(): class_2520 = this

    override fun method_10714(): String = value

    override fun method_10713(output: DataOutput) {
        output.writeUTF(value)
    }

    override fun equals(other: Any?): Boolean = other is class_2519 && other.value == value

    override fun hashCode(): Int = value.hashCode()

    /**
     * Always uses double quotes, unlike Minecraft, which may switch to single quotes.
     */
    override fun toString(): String = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    companion object {
        /** of */
        @JvmStatic fun method_23256(value: String): class_2519 = class_2519(value)
    }
}
