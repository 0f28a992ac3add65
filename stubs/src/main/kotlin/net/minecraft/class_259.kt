// Stand-in for Minecraft's VoxelShapes (class_259): the shape factories.
package net.minecraft

object class_259 {
    private val FULL = class_265(listOf(doubleArrayOf(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)))
    private val EMPTY = class_265(emptyList())

    /** fullCube */
    @JvmStatic fun method_1077(): class_265 = FULL

    /** empty */
    @JvmStatic fun method_1073(): class_265 = EMPTY

    /** cuboid, in block units */
    @JvmStatic fun method_1081(minX: Double, minY: Double, minZ: Double, maxX: Double, maxY: Double, maxZ: Double): class_265 =
        class_265(listOf(doubleArrayOf(minX, minY, minZ, maxX, maxY, maxZ)))
}
