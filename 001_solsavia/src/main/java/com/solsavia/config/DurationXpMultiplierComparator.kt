package com.solsavia.config

import kotlin.comparisons.compareValues

/** Orders duration XP multiplier pairs by their first value, ascending. */
class DurationXpMultiplierComparator : Comparator<Pair<Int, Double>> {
    /**
     * Pairs with equal first values compare as equal, whatever their second values.
     */
    override fun compare(a: Pair<Int, Double>, b: Pair<Int, Double>): Int = compareValues(a.first, b.first)
}
