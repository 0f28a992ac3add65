/*
 * Compares Map.Entry values by String key in case-sensitive natural order; non-entries fail the
 * cast.
 */
package com.solsavia.gui

class ModeIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Map.Entry<String, *>).key, (b as Map.Entry<String, *>).key)
}
