// Stand-in for Minecraft's ItemPlacementContext (class_1750): where and by whom a block item is being placed.
package net.minecraft

class class_1750(
    private val world: class_1937,
    private val player: class_1657?,
    private val stack: class_1799,
    private val pos: class_2338,
    /** The way the placing player looks (horizontal). */
    private val facing: class_2350
) {
    /** getWorld */
    fun method_8045(): class_1937 = world

    /** getPlayer */
    fun method_8036(): class_1657? = player

    /** getStack */
    fun method_8041(): class_1799 = stack

    /** getBlockPos */
    fun method_8037(): class_2338 = pos

    /** getHorizontalPlayerFacing */
    fun method_8042(): class_2350 = facing
}
