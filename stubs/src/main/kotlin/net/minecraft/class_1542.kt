// Stand-in for Minecraft's ItemEntity (class_1542): a dropped item stack lying in the world.
package net.minecraft

class class_1542(world: class_1937, x: Double, y: Double, z: Double, private val stack: class_1799) : class_1297(world) {
    /** pickupDelay in ticks */
    @JvmField var field_7202: Int = 0

    init {
        method_5814(x, y, z)
    }

    /** getStack */
    fun method_6983(): class_1799 = stack

    /** setToDefaultPickupDelay */
    fun method_6988() {
        field_7202 = 10
    }

    override fun method_5477(): class_2561 = stack.method_7964()

    override fun toString(): String = "ItemEntity[$stack at ${method_23317()}, ${method_23318()}, ${method_23321()}]"
}
