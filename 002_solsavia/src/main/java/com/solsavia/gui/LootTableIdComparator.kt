/*
 * Orders Map.Entry elements by their String key in natural, case-sensitive order; anything else
 * fails the cast.
 */
package com.solsavia.gui

class LootTableIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Map.Entry<String, *>).key, (b as Map.Entry<String, *>).key)
}
