// Stand-in for Minecraft's BlockItem (class_1747): the item that places a block.
package net.minecraft

open class class_1747(private val block: class_2248, settings: class_1792.class_1793) : class_1792(settings) {
    init {
        field_8003[block] = this
    }

    /** getBlock */
    fun method_7711(): class_2248 = block

    /** Named like its block. */
    override fun method_7876(): String = block.method_9539()

    /**
     * place: asks the block for its placement state, sets it (creating its block entity), tells the block it
     * was placed, and uses up one item unless the player is in creative mode.
     */
    open fun method_7712(context: class_1750): class_1269 {
        val state = block.method_9605(context) ?: return class_1269.field_5814
        val world = context.method_8045()
        val pos = context.method_8037()
        if (!world.method_8320(pos).method_26215()) return class_1269.field_5814
        if (!world.method_8652(pos, state, 11)) return class_1269.field_5814
        block.method_9567(world, pos, world.method_8320(pos), context.method_8036(), context.method_8041())
        val player = context.method_8036()
        if (player == null || !player.method_7337()) context.method_8041().method_7934(1)
        return class_1269.field_5812
    }
}
