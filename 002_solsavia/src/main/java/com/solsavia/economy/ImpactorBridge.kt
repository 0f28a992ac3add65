/*
 * Connects Impactor to EconomyProvider. It counts as available when the platform reports the
 * "impactor" mod loaded, settingsProblem validates the configured currency, and deposit forwards
 * to ImpactorEconomy. Failures from Impactor's API come back as messages or DepositOutcomes and
 * are not thrown.
 */
package com.solsavia.economy

import com.solsavia.SolsaVia
import com.solsavia.platform.Platforms
import net.minecraft.class_3222

/**
 * Economy provider backed by Impactor.
 *
 * Besides the mod being loaded, the configured currency has to resolve, which
 * [settingsProblem] checks through [ImpactorEconomy.problemWithCurrency].
 */
object ImpactorBridge : EconomyProvider {
    /**
     * This id is the mod id that isAvailable checks, and it is also an entry of
     * EconomySelection.PRIORITY.
     */
    override val id: String = "impactor"

    override val isAvailable: Boolean
        get() = Platforms.get().isModLoaded(id)

    /**
     * @return a reason when `pokeDollars.impactorCurrency` is not an Impactor
     *   currency, or null.
     */
    override fun settingsProblem(): String? =
        runCatching {
            ImpactorEconomy.problemWithCurrency(SolsaVia.config.pokeDollars.impactorCurrency)
        }.getOrElse {
            // Any failure from Impactor's API becomes the reported problem.
            "could not check impactorCurrency against Impactor: ${it.javaClass.simpleName}: ${it.message}"
        }

    override fun deposit(player: class_3222, amount: Int, done: (DepositOutcome) -> Unit) {
        // The getter asks the platform again on every call, so each deposit rechecks that Impactor
        // is loaded.
        if (!isAvailable) {
            done(DepositOutcome.unavailable("Impactor is not installed"))
            return
        }
        // Only LinkageError is caught here, because ImpactorEconomy.deposit already reports a
        // missing service or an unresolved currency through done.
        try {
            ImpactorEconomy.deposit(player, amount, SolsaVia.config.pokeDollars.impactorCurrency, done)
        } catch (e: LinkageError) {
            // A mismatched Impactor API is reported through done, not thrown.
            done(DepositOutcome.unavailable("Impactor's API does not match (${e.javaClass.simpleName}: ${e.message})"))
        }
    }
}
