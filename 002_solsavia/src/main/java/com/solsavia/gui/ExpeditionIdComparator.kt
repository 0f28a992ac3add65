/*
 * Sorts Map.Entry values by their String key, case-sensitively; a non-entry fails the cast.
 */
package com.solsavia.gui

class ExpeditionIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Map.Entry<String, *>).key, (b as Map.Entry<String, *>).key)
}
