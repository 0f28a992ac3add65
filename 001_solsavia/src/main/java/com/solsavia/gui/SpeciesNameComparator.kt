/*
 * Orders Pairs by their String second element, lowercasing both before comparing so the order
 * ignores case.
 */
package com.solsavia.gui

import java.util.Comparator
import kotlin.Pair

class SpeciesNameComparator<T> : Comparator<T?> {
    override fun compare(
        a: T?,
        b: T?
    ): Int = compareValues(
        ((a as Pair<*, *>).second as String).lowercase(),
        ((b as Pair<*, *>).second as String).lowercase()
    )
}
