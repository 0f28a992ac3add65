/*
 * Performs Impactor deposits and currency checks using Impactor's own API types. Both public
 * functions first fetch EconomyService.instance() and then resolve the configured currency through
 * findCurrency. findCurrency leaves name matching to ImpactorSupport.matchCurrency and wraps the
 * answer in the private Lookup type. deposit reports each early failure through done and returns.
 * Otherwise it passes the account, the player's field_13995, a result mapper and done to
 * AsyncDeposit.run.
 */
package com.solsavia.economy

import com.solsavia.economy.ImpactorSupport.CurrencyMatch
import net.impactdev.impactor.api.economy.EconomyService
import net.impactdev.impactor.api.economy.accounts.Account
import net.impactdev.impactor.api.economy.currency.Currency
import net.minecraft.class_3222
import java.math.BigDecimal

/**
 * Calls into Impactor's economy API.
 *
 * Kept separate from [ImpactorBridge] so Impactor's types stay in this class.
 */
internal object ImpactorEconomy {

    /**
     * Resolves the currency, opens the player's account and deposits on the
     * server thread.
     */
    fun deposit(
        player: class_3222,
        amount: Int,
        currencySetting: String,
        done: (DepositOutcome) -> Unit,
    ) {
        val service = try {
            EconomyService.instance()
        } catch (e: Throwable) {
            done(DepositOutcome.unavailable("Impactor has no economy service: ${e.javaClass.simpleName}: ${e.message}"))
            return
        }

        // The when is exhaustive over the sealed Lookup, so adding a subtype forces this branch to
        // be updated.
        val currency = when (val found = findCurrency(service, currencySetting)) {
            is Found -> found.currency
            is NotFound -> {
                // A misconfigured currency is reported as unavailable.
                done(DepositOutcome.unavailable(found.reason))
                return
            }
        }

        // The amount is widened to Long before BigDecimal.valueOf, so 250 deposits exactly 250.
        // Only the result's enum name reaches outcomeFor, and a null result maps to "unrecognised
        // Impactor result 'null'".
        AsyncDeposit.run(
            service.account(currency, player.method_5667()),
            player.field_13995,
            { account: Account ->
                ImpactorSupport.outcomeFor(account.deposit(BigDecimal.valueOf(amount.toLong())).result()?.name)
            },
            done,
        )
    }

    /**
     * @return a reason, or null when `impactorCurrency` resolves (blank means
     *   the primary currency) or Impactor has no economy service.
     */
    fun problemWithCurrency(currencySetting: String): String? {
        // Unlike deposit, a missing service counts as no problem here.
        val service = try {
            EconomyService.instance()
        } catch (e: Throwable) {
            // No service means nothing to check against.
            return null
        }
        // The safe cast turns Found into null, so only a NotFound reason is returned.
        return (findCurrency(service, currencySetting) as? NotFound)?.reason
    }

    // -- currency resolution ----------------------------------------------

    private fun findCurrency(service: EconomyService, setting: String): Lookup {
        val currencies = service.currencies()
        // A whitespace-only setting also counts as blank and is never compared against the
        // registered keys.
        if (setting.isBlank()) {
            // A blank setting means Impactor's primary currency.
            return Found(currencies.primary())
        }

        // Registered currencies keyed by their full `namespace:key`.
        val registered = currencies.registered().associateBy { it.key().asString() }

        // match.key comes from registered.keys in its original case, so getValue finds it. If two
        // currencies share a full key, associateBy keeps the last one.
        return when (val match = ImpactorSupport.matchCurrency(setting, registered.keys)) {
            is CurrencyMatch.Found -> Found(registered.getValue(match.key))
            is CurrencyMatch.Missing -> NotFound(
                "impactorCurrency '$setting' is not an Impactor currency (registered: ${match.registered.joinToString()})",
            )
            is CurrencyMatch.Ambiguous -> NotFound(
                "impactorCurrency '$setting' matches several currencies (${match.keys.joinToString()}); use the full key",
            )
        }
    }

    /**
     * Keeping Lookup private stops Currency from leaking to callers outside this object.
     */
    private sealed interface Lookup
    private class Found(val currency: Currency) : Lookup
    private class NotFound(val reason: String) : Lookup
}
