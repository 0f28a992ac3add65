// Stand-in for Minecraft's BlockView (class_1922): something block states and block entities can be read from.
package net.minecraft

interface class_1922 {
    /** getBlockState */
    fun method_8320(pos: class_2338): class_2680

    /** getBlockEntity */
    fun method_8321(pos: class_2338): class_2586?
}
