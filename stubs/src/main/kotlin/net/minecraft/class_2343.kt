// Stand-in for Minecraft's BlockEntityProvider (class_2343): a block that has a block entity.
package net.minecraft

interface class_2343 {
    /** createBlockEntity: the block entity for a newly set state of this block. */
    fun method_10123(pos: class_2338, state: class_2680): class_2586?
}
