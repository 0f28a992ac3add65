// Stand-in for Minecraft's WorldView (class_4538): a readable world.
package net.minecraft

interface class_4538 : class_1922 {
    /** isClient */
    fun method_8608(): Boolean
}
