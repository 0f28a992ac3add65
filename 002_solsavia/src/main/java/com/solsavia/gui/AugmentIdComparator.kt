/*
 * Sorts Map.Entry elements by their String key, case-sensitively; a value that is not an entry
 * fails the cast.
 */
package com.solsavia.gui

class AugmentIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Map.Entry<String, *>).key, (b as Map.Entry<String, *>).key)
}
