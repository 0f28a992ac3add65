/*
 * Orders available expeditions highest required power first by swapping the compareValues
 * arguments; other element types fail the cast.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.SyncStatePayload

class SortedExpeditionsByPowerDescComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val expA = a as SyncStatePayload.AvailableExpeditionInfo
        val expB = b as SyncStatePayload.AvailableExpeditionInfo
        return compareValues(expB.requiredPower, expA.requiredPower)
    }
}
