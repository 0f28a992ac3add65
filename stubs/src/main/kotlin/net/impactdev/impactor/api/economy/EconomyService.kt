// Stand-in for Impactor's EconomyService: currencies and in-memory accounts per (currency, owner UUID).
package net.impactdev.impactor.api.economy

import net.impactdev.impactor.api.economy.accounts.Account
import net.impactdev.impactor.api.economy.currency.Currency
import net.impactdev.impactor.api.economy.currency.CurrencyProvider
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class EconomyService {
    private val currencies = CurrencyProvider(Currency(Currency.Key("impactor", "dollars"), "Dollars", "$"))
    private val accounts = ConcurrentHashMap<Pair<String, UUID>, Account>()

    fun currencies(): CurrencyProvider = currencies

    /** The owner's account in [currency], created on first use; completes at once. */
    fun account(currency: Currency, uuid: UUID): CompletableFuture<Account?> =
        CompletableFuture.completedFuture(accounts.computeIfAbsent(currency.key().asString() to uuid) { Account(currency, uuid) })

    fun account(uuid: UUID): CompletableFuture<Account?> = account(currencies.primary(), uuid)

    fun hasAccount(currency: Currency, uuid: UUID): CompletableFuture<Boolean> =
        CompletableFuture.completedFuture(accounts.containsKey(currency.key().asString() to uuid))

    companion object {
        // One instance made when the class loads; Impactor instead provides the service through
        // its service registry.
        private val INSTANCE = EconomyService()

        @JvmStatic fun instance(): EconomyService = INSTANCE
    }
}
