// Stand-in for Minecraft's BlockHitResult (class_3965): the block and face a player aimed at.
package net.minecraft

class class_3965(private val blockPos: class_2338, private val side: class_2350) {
    /** getBlockPos */
    fun method_17777(): class_2338 = blockPos

    /** getSide */
    fun method_17780(): class_2350 = side
}
