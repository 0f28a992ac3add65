/*
 * Counts and removes a given item across a player's inventory slots, matching each stack's
 * registry id against the identifier; consume takes from slots in index order until the amount is
 * met.
 */
package com.solsavia.util

import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923

/** Material counting/extraction across a player's inventory. */
object PlayerInventoryUtil {
    fun count(player: class_3222, itemId: class_2960): Int {
        var found = 0
        val inv = player.method_31548()
        for (i in 0 until inv.method_5439()) {
            val stack = inv.method_5438(i)
            if (class_7923.field_41178.method_10221(stack.method_7909()) == itemId) found += stack.method_7947()
        }
        return found
    }

    /** Removes up to [amount] of [itemId]; returns how many were actually removed. */
    fun consume(player: class_3222, itemId: class_2960, amount: Int): Int {
        // Non-positive amounts remove nothing.
        if (amount <= 0) return 0
        var remaining = amount
        val inv = player.method_31548()
        for (i in 0 until inv.method_5439()) {
            if (remaining <= 0) break
            val stack = inv.method_5438(i)
            if (class_7923.field_41178.method_10221(stack.method_7909()) == itemId) {
                // For example, with 10 remaining and a slot of 4, it takes 4, then takes 6 from
                // the next matching slot.
                val take = minOf(remaining, stack.method_7947())
                stack.method_7934(take)
                remaining -= take
            }
        }
        // This is below amount if too few items were found.
        return amount - remaining
    }
}
