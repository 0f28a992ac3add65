/*
 * Orders map entries by their String keys in natural, case-sensitive order; each argument must be
 * a Map.Entry.
 */
package com.solsavia.gui

import java.util.Comparator

class LootTableIdComparator<T> : Comparator<T?> {
    override fun compare(
        a: T?,
        b: T?
    ): Int = compareValues(
        (a as Map.Entry<*, *>).key as String,
        (b as Map.Entry<*, *>).key as String
    )
}
