// Stand-in for Minecraft's BlockEntityType (class_2591): makes a kind of block entity for the blocks it lists.
package net.minecraft

class class_2591<T : class_2586> private constructor(
    private val factory: class_5559<out T>,
    private val blocks: Set<class_2248>
) {
    /** BlockEntityFactory */
    fun interface class_5559<T : class_2586> {
        fun create(pos: class_2338, state: class_2680): T
    }

    /** BlockEntityType.Builder */
    class class_2592<T : class_2586> private constructor(
        private val factory: class_5559<out T>,
        private val blocks: Set<class_2248>
    ) {
        /** build (the data-fixer type is not used here) */
        fun method_11034(type: Any?): class_2591<T> = class_2591(factory, blocks)

        companion object {
            /** create */
            @JvmStatic fun <T : class_2586> method_20528(factory: class_5559<out T>, vararg blocks: class_2248): class_2592<T> =
                class_2592(factory, blocks.toSet())
        }
    }

    /** supports: whether [state]'s block is one this type is made for. */
    fun method_20526(state: class_2680): Boolean = state.method_26204() in blocks

    /** instantiate */
    fun method_11032(pos: class_2338, state: class_2680): T? = factory.create(pos, state)
}
