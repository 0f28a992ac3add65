// Stand-in for Impactor's Currency: a currency identified by a namespaced key.
package net.impactdev.impactor.api.economy.currency

import java.math.BigDecimal

class Currency(private val key: Key, val name: String, val symbol: String, val defaultAccountBalance: BigDecimal = BigDecimal.ZERO) {
    fun key(): Key = key

    override fun toString() = key.asString()

    /** Stand-in for Adventure's Key: `namespace:value`. */
    data class Key(val namespace: String, val value: String) {
        fun namespace(): String = namespace
        fun value(): String = value
        fun asString(): String = "$namespace:$value"
        override fun toString() = asString()
    }
}
