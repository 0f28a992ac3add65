// Stand-in for Cobblemon's Cancelable: an event a subscriber can cancel.
package com.cobblemon.mod.common.api.events

abstract class Cancelable {
    var isCanceled: Boolean = false
        private set

    fun cancel() { isCanceled = true }
}
