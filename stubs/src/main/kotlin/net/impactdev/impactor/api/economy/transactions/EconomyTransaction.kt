// Stand-in for Impactor's EconomyTransaction, EconomyTransactionType and EconomyResultType: what came of a balance change.
package net.impactdev.impactor.api.economy.transactions

import net.impactdev.impactor.api.economy.accounts.Account
import java.math.BigDecimal

enum class EconomyResultType { SUCCESS, NOT_ENOUGH_FUNDS, INVALID, NO_REMAINING_SPACE, CANCELLED, FAILED }

enum class EconomyTransactionType { DEPOSIT, WITHDRAW, SET, RESET }

class EconomyTransaction(
    private val account: Account,
    private val amount: BigDecimal,
    private val type: EconomyTransactionType,
    private val result: EconomyResultType,
) {
    fun account(): Account = account
    fun amount(): BigDecimal = amount
    fun type(): EconomyTransactionType = type
    fun result(): EconomyResultType = result
    fun successful(): Boolean = result == EconomyResultType.SUCCESS
}
