/*
 * Defines the contract each currency backend implements and the guard that Economy.pay wraps
 * around every deposit. A provider names itself, says whether it is available, may report a
 * settings problem, and reports each deposit through a callback. runGuarded turns that callback
 * into a single delivery.
 */
package com.solsavia.economy

import net.minecraft.class_3222
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A currency backend that expedition rewards can be paid through.
 *
 * Outcomes are reported through a callback rather than returned, so a backend
 * whose account lookup is asynchronous can finish it before reporting, and every
 * outcome is explicit.
 */
interface EconomyProvider {
    /** Stable identifier used to select this provider in config. */
    val id: String

    /** Whether this provider can currently be used. */
    val isAvailable: Boolean

    /**
     * A message when one of this provider's settings cannot be used.
     * `null` means the settings are fine.
     */
    fun settingsProblem(): String? = null

    /**
     * Deposit [amount] to [player], reporting the outcome through [done] — from
     * any thread.
     */
    fun deposit(player: class_3222, amount: Int, done: (DepositOutcome) -> Unit)
}

/**
 * Run a deposit and make sure [done] is called at most once.
 *
 * Exists for the cases a provider cannot control itself: an implementation that
 * throws instead of reporting, and one that reports twice. Only the first report
 * is delivered, so a reward is never reported twice.
 */
fun runGuarded(
    attempt: ((DepositOutcome) -> Unit) -> Unit,
    done: (DepositOutcome) -> Unit
) {
    // compareAndSet lets only the first report through, even when two threads report at the same
    // moment.
    val delivered = AtomicBoolean(false)
    val report: (DepositOutcome) -> Unit = { outcome ->
        if (delivered.compareAndSet(false, true)) done(outcome)
    }
    try {
        attempt(report)
    } catch (t: Throwable) {
        // If attempt had already reported before throwing, the guard drops this error report and
        // the earlier outcome stands.
        report(DepositOutcome.error("provider threw ${t.javaClass.simpleName}: ${t.message}"))
    }
}
