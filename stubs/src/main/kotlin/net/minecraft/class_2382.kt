// Stand-in for Minecraft's Vec3i (class_2382): an integer x, y, z triple.
package net.minecraft

open class class_2382(private val x: Int, private val y: Int, private val z: Int) {
    fun method_10263(): Int = x
    fun method_10264(): Int = y
    fun method_10260(): Int = z

    override fun equals(other: Any?): Boolean =
        other is class_2382 && other.x == x && other.y == y && other.z == z

    override fun hashCode(): Int = (y + z * 31) * 31 + x

    override fun toString(): String = "[$x, $y, $z]"
}
