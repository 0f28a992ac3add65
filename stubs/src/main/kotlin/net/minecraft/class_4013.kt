// Stand-in for Minecraft's SynchronousResourceReloader (class_4013): something that reloads from the
// resource manager when data packs load.
package net.minecraft

fun interface class_4013 {
    /** reload */
    fun method_14491(manager: class_3300)
}
