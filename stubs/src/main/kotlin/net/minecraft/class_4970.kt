// Stand-in for Minecraft's AbstractBlock (class_4970): block behaviour the world calls (use, replacement,
// shapes, render type), and its Settings (class_2251).
package net.minecraft

abstract class class_4970(settings: class_2251) {
    /** AbstractBlock.Settings */
    class class_2251 {
        internal var hardness = 0f
        internal var resistance = 0f
        internal var toolRequired = false
        internal var opaque = true

        /** strength: hardness and blast resistance. */
        fun method_9632(strength: Float): class_2251 = apply {
            hardness = strength
            resistance = strength
        }

        /** requiresTool */
        fun method_29292(): class_2251 = apply { toolRequired = true }

        /** nonOpaque */
        fun method_22488(): class_2251 = apply { opaque = false }

        companion object {
            /** create */
            @JvmStatic fun method_9637(): class_2251 = class_2251()
        }
    }

    /** settings */
    @JvmField protected val field_23155: class_2251 = settings

    /** Whether the settings ask for a tool (read by the state's isToolRequired). */
    internal fun toolRequired(): Boolean = field_23155.toolRequired

    /** getHardness */
    fun method_36555(): Float = field_23155.hardness

    /** onUse: a player used (right-clicked) the block with an empty hand. */
    open fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269 =
        class_1269.field_5811

    /**
     * onStateReplaced: the state at [pos] changed from [state] to [newState]. The world removes the block
     * entity itself when the block changes.
     */
    open fun method_9536(state: class_2680, world: class_1937, pos: class_2338, newState: class_2680, moved: Boolean) {
    }

    /** getRenderType */
    open fun method_9604(state: class_2680): class_2464 = class_2464.field_11458

    /** getOutlineShape */
    open fun method_9530(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265 =
        class_259.method_1077()

    /** getCollisionShape */
    open fun method_9549(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265 =
        method_9530(state, world, pos, context)
}
