// Stand-in for Minecraft's VoxelShape (class_265): here a list of boxes, in block units.
package net.minecraft

class class_265(@JvmField val boxes: List<DoubleArray>) {
    /** isEmpty */
    fun method_1110(): Boolean = boxes.isEmpty()

    override fun toString(): String =
        if (boxes.isEmpty()) "VoxelShape[empty]" else "VoxelShape" + boxes.joinToString { it.joinToString(prefix = "[", postfix = "]") }
}
