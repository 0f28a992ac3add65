// Stand-in for Minecraft's NbtSizeTracker (class_2505): the byte budget for reading NBT.
package net.minecraft

class class_2505(private val maxBytes: Long) {
    private var allocated = 0L

    /** add: counts [bytes] read; fails past the budget. */
    fun method_53897(bytes: Long) {
        allocated += bytes
        if (allocated > maxBytes) throw RuntimeException("Tried to read NBT tag that was too big; tried to allocate: $allocated bytes where max allowed: $maxBytes")
    }

    /** getAllocatedBytes */
    fun method_53896(): Long = allocated

    companion object {
        /** ofUnlimitedBytes */
        @JvmStatic fun method_53898(): class_2505 = class_2505(Long.MAX_VALUE)
    }
}
