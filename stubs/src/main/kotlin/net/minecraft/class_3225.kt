// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): a player using, breaking and
// placing blocks in its world.
package net.minecraft

class class_3225(private val player: class_3222) {
    private fun world(): class_1937 = player.method_37908()

    /** tryBreakBlock: the block is told, removed, and (outside creative) drops its item. */
    fun method_14266(pos: class_2338): Boolean {
        val world = world()
        val state = world.method_8320(pos)
        if (state.method_26215()) return false
        val broken = state.method_26204().method_9576(world, pos, state, player)
        val removed = world.method_8650(pos, false)
        if (removed && !player.method_7337()) {
            val item = broken.method_26204().method_8389()
            if (item !== class_1802.field_8162) class_2248.method_9577(world, pos, class_1799(item))
        }
        world.method_8517(player.hashCode(), pos, -1)
        return removed
    }

    /** Uses (right-clicks) the block at [pos] on its [side] face. */
    fun useBlock(pos: class_2338, side: class_2350 = class_2350.field_11036): class_1269 {
        val world = world()
        val state = world.method_8320(pos)
        return state.method_26204().method_55766(state, world, pos, player, class_3965(pos, side))
    }

    /** Places the block of [stack]'s block item at [pos], the player looking [facing]. */
    fun placeBlock(stack: class_1799, pos: class_2338, facing: class_2350): class_1269 {
        val item = stack.method_7909() as? class_1747 ?: return class_1269.field_5811
        return item.method_7712(class_1750(world(), player, stack, pos, facing))
    }
}
