// Stand-in for Minecraft's BlockEntity (class_2586): extra data kept at a block position.
package net.minecraft

open class class_2586(private val type: class_2591<*>, private val pos: class_2338, private var cachedState: class_2680) {
    /** world (set when the world adds the block entity) */
    @JvmField protected var field_11863: class_1937? = null

    /** Bumped by markDirty. */
    var changeCount: Int = 0
        private set

    /** getType */
    fun method_11017(): class_2591<*> = type

    /** getPos */
    fun method_11016(): class_2338 = pos

    /** getWorld */
    fun method_10997(): class_1937? = field_11863

    /** setWorld */
    fun method_31662(world: class_1937?) {
        field_11863 = world
    }

    /** getCachedState */
    fun method_11010(): class_2680 = cachedState

    /** setCachedState */
    fun method_31664(state: class_2680) {
        cachedState = state
    }

    /** markDirty: the block entity's data changed and is to be saved. */
    fun method_5431() {
        changeCount++
    }

    /** writeNbt: a block entity stores its data into [nbt]. */
    open fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
    }

    /** readNbt: a block entity loads its data from [nbt]. */
    open fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
    }

    override fun toString(): String = "${javaClass.simpleName}[${class_7923.field_41181.method_10221(type)} at $pos]"
}
