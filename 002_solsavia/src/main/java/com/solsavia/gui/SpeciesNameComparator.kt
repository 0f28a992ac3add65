/*
 * Sorts Pair values by their lowercased second component, so "abra" comes before "Bulbasaur"; the
 * first component is never compared.
 */
package com.solsavia.gui

class SpeciesNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Pair<*, String>).second.lowercase(), (b as Pair<*, String>).second.lowercase())
}
