// Stand-in for Impactor's CurrencyProvider: the registered currencies, one of them primary.
package net.impactdev.impactor.api.economy.currency

import java.util.concurrent.CopyOnWriteArrayList

class CurrencyProvider(private var primary: Currency) {
    private val currencies = CopyOnWriteArrayList(listOf(primary))

    fun primary(): Currency = primary

    fun registered(): Set<Currency> = currencies.toSet()

    fun currency(key: String): Currency? = currencies.firstOrNull { it.key().asString() == key }

    /** Adds [currency] (replacing one with the same key); [makePrimary] makes it the primary currency. */
    fun register(currency: Currency, makePrimary: Boolean = false) {
        currencies.removeIf { it.key() == currency.key() }
        currencies.add(currency)
        if (makePrimary || primary.key() == currency.key()) primary = currency
    }
}
