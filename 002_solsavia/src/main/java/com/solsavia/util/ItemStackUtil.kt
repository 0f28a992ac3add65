/*
 * Breaks one item stack into several whose counts each fit within the stack's own limit.
 */
package com.solsavia.util

import net.minecraft.class_1799

object ItemStackUtil {

    /**
     * Splits a stack into stacks no larger than its max stack size.
     * An empty stack yields an empty list; a stack within the limit is returned as is.
     */
    fun splitToMaxStackSize(stack: class_1799): List<class_1799> {
        if (stack.method_7960()) return emptyList()
        // Clamping to 1 keeps every chunk positive, so the loop always ends.
        val max = stack.method_7914().coerceAtLeast(1)
        if (stack.method_7947() <= max) return listOf(stack)
        val out = mutableListOf<class_1799>()
        var remaining = stack.method_7947()
        // For example, 100 items with a limit of 64 become chunks of 64 and 36.
        while (remaining > 0) {
            val chunk = minOf(remaining, max)
            out.add(stack.method_46651(chunk))
            remaining -= chunk
        }
        return out
    }
}
