// Stand-in for Impactor's Account: one owner's balance in one currency, kept in memory.
package net.impactdev.impactor.api.economy.accounts

import net.impactdev.impactor.api.economy.currency.Currency
import net.impactdev.impactor.api.economy.transactions.EconomyResultType
import net.impactdev.impactor.api.economy.transactions.EconomyTransaction
import net.impactdev.impactor.api.economy.transactions.EconomyTransactionType
import java.math.BigDecimal
import java.util.UUID

/**
 * Impactor's Account also has reset() and transfer(); this one has only deposit, withdraw and set.
 */
class Account(private val currency: Currency, private val owner: UUID) {
    @Volatile private var balance: BigDecimal = currency.defaultAccountBalance

    fun currency(): Currency = currency
    fun owner(): UUID = owner
    fun balance(): BigDecimal = balance

    @Synchronized
    fun deposit(amount: BigDecimal): EconomyTransaction {
        if (amount.signum() < 0) return EconomyTransaction(this, amount, EconomyTransactionType.DEPOSIT, EconomyResultType.INVALID)
        balance = balance.add(amount)
        return EconomyTransaction(this, amount, EconomyTransactionType.DEPOSIT, EconomyResultType.SUCCESS)
    }

    @Synchronized
    fun withdraw(amount: BigDecimal): EconomyTransaction {
        if (amount.signum() < 0) return EconomyTransaction(this, amount, EconomyTransactionType.WITHDRAW, EconomyResultType.INVALID)
        if (balance < amount) return EconomyTransaction(this, amount, EconomyTransactionType.WITHDRAW, EconomyResultType.NOT_ENOUGH_FUNDS)
        balance = balance.subtract(amount)
        return EconomyTransaction(this, amount, EconomyTransactionType.WITHDRAW, EconomyResultType.SUCCESS)
    }

    @Synchronized
    fun set(amount: BigDecimal): EconomyTransaction {
        if (amount.signum() < 0) return EconomyTransaction(this, amount, EconomyTransactionType.SET, EconomyResultType.INVALID)
        balance = amount
        return EconomyTransaction(this, amount, EconomyTransactionType.SET, EconomyResultType.SUCCESS)
    }
}
