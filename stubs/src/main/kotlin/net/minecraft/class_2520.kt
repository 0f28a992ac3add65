// Stand-in for Minecraft's NbtElement (class_2520): one NBT value, with its type id and binary form.
package net.minecraft

import java.io.DataOutput

interface class_2520 {
    /** getType: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    fun method_10711(): Byte

    /** copy */
    fun method_10707(): class_2520

    /** asString */
    fun method_10714(): String = toString()

    /** write: the payload in NBT's binary form (no type byte, no name). */
    fun method_10713(output: DataOutput)
}
