// Stand-in for Minecraft's Util (class_156): the helpers the code calls.
package net.minecraft

object class_156 {
    /** getMeasuringTimeMs: a monotonic clock in milliseconds. */
    @JvmStatic fun method_658(): Long = System.nanoTime() / 1_000_000L
}
