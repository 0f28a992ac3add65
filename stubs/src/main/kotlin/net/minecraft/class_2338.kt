// Stand-in for Minecraft's BlockPos (class_2338): an integer block position.
package net.minecraft

class class_2338(x: Int, y: Int, z: Int) : class_2382(x, y, z) {
    /** add: this position moved by the offsets. */
    fun method_10069(dx: Int, dy: Int, dz: Int): class_2338 =
        if (dx == 0 && dy == 0 && dz == 0) this else class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz)

    override fun toString(): String = "BlockPos{x=${method_10263()}, y=${method_10264()}, z=${method_10260()}}"

    companion object {
        /** ORIGIN: (0, 0, 0). */
        @JvmField val field_10980: class_2338 = class_2338(0, 0, 0)
    }
}
