// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): a player using, breaking and
// placing blocks in its world.
package net.minecraft

import com.google.gson.JsonParser

class class_3225(private val player: class_3222) {
    private fun world(): class_1937 = player.method_37908()

    /**
     * tryBreakBlock: the block is told, removed, and (outside creative, when the player can harvest it) drops
     * what its loot table names.
     */
    fun method_14266(pos: class_2338): Boolean {
        val world = world()
        val state = world.method_8320(pos)
        if (state.method_26215()) return false
        val broken = state.method_26204().method_9576(world, pos, state, player)
        val removed = world.method_8650(pos, false)
        if (removed && !player.method_7337() && canHarvest(broken)) class_2248.method_9497(broken, world, pos)
        world.method_8517(player.hashCode(), pos, -1)
        return removed
    }

    /**
     * canHarvest: a block that requires a tool drops only when mined with the tool its mineable tag names. The
     * player is taken to hold that tool, so it drops when a data/<namespace>/tags/block/mineable/<tool>.json lists it.
     */
    private fun canHarvest(state: class_2680): Boolean {
        if (!state.method_29291()) return true
        val id = class_7923.field_41175.method_10221(state.method_26204()).toString()
        return player.field_13995.resourceManager.method_14488("tags/block/mineable") { it.method_12832().endsWith(".json") }.values.any { tag ->
            tag.method_43039().use { JsonParser.parseReader(it) }.asJsonObject.getAsJsonArray("values").any { it.asString == id }
        }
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
