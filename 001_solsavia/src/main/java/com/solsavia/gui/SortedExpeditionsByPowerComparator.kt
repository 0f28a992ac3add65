/*
 * Orders available expeditions lowest required power first; equal powers compare as 0, and other
 * element types fail the cast.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.SyncStatePayload

/** Ascending by required power. */
class SortedExpeditionsByPowerComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val expA = a as SyncStatePayload.AvailableExpeditionInfo
        val expB = b as SyncStatePayload.AvailableExpeditionInfo
        return compareValues(expA.requiredPower, expB.requiredPower)
    }
}
