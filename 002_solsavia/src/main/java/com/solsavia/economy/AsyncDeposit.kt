/*
 * Bridges a provider's asynchronous account lookup to a payment made on the server thread. run
 * puts a deadline on a copy of the lookup's future and waits for it to finish in any way. It then
 * hands the result to settle on the supplied executor. settle turns a failure, a timeout, a null
 * account or a thrown deposit into an error outcome, and otherwise reports what deposit returned.
 * Each path through run and settle ends in a single call to done, and deposit itself only ever
 * runs inside a task given to serverThread.
 */
package com.solsavia.economy

import com.solsavia.SolsaVia
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Settles an asynchronous currency account lookup against the server thread.
 *
 * A provider whose account lookup is asynchronous can complete that lookup on
 * whatever thread its backing store finishes on. Money must not move on that
 * thread: the deposit has to touch the player's account and the online server,
 * which are only safe to use from the server's own thread.
 *
 * So the wait and the deposit are separated. The wait runs anywhere; only the
 * settlement — calling [deposit], and reporting its outcome — is handed to
 * [serverThread]. Keeping the wait here also means a lookup that never
 * completes times out instead of stranding the reward: without a deadline, a
 * slow or missing account would leave the player silently unpaid.
 *
 * Callers supply the executor.
 */
object AsyncDeposit {

    /** How long to wait for an account before giving up on paying this reward. */
    val DEFAULT_TIMEOUT: Duration = Duration.ofSeconds(10)

    /**
     * @param lookup the future that resolves to the account once it is loaded.
     * @param serverThread where the deposit and the report run — the server thread.
     * @param deposit performs the deposit for the loaded account.
     * @param done told the final outcome, exactly once.
     * @param timeout how long to wait for [lookup] before the reward is abandoned.
     */
    fun <A> run(
        lookup: CompletableFuture<A?>,
        serverThread: Executor,
        deposit: (A) -> DepositOutcome,
        done: (DepositOutcome) -> Unit,
        timeout: Duration = DEFAULT_TIMEOUT
    ) {
        // If copying the future or registering the deadline throws, done is called at once on the
        // caller's thread and nothing is waited for.
        val bounded: CompletableFuture<A?> = try {
            // The deadline is set on a copy, so timing out never completes the
            // provider's own future, and a lookup which never completes cannot
            // strand the reward.
            lookup.copy().orTimeout(timeout.toMillis(), TimeUnit.MILLISECONDS)
        } catch (t: Throwable) {
            // Registering the deadline itself can fail.
            done(DepositOutcome.error("could not wait for the account: ${describe(t)}"))
            return
        }

        // whenComplete runs on whichever thread completes bounded: the provider's thread, the
        // thread that fires the deadline, or the calling thread when the lookup is already done.
        // That is why this block only hands work off.
        bounded.whenComplete { account, error ->
            try {
                // Hand back to the server thread, however the lookup ended.
                serverThread.execute { settle(account, error, timeout, deposit, done) }
            } catch (t: Throwable) {
                // The server stopped accepting work before the deposit could run.
                // The reward is lost, but it is said so rather than abandoned in
                // silence.
                SolsaVia.LOGGER.warn(
                    "Economy deposit dropped, server no longer accepting tasks: {}", t.toString()
                )
                // This call to done runs on the completing thread, not the server thread, because
                // the server thread refused the task.
                done(DepositOutcome.error("server stopped before the deposit could run"))
            }
        }
    }

    /**
     * Checks run in a fixed order. An error wins over any account value, a null account is refused
     * before deposit, and only then is deposit called. A throw from deposit becomes an error
     * outcome so that done still gets one report.
     */
    private fun <A> settle(
        account: A?,
        error: Throwable?,
        timeout: Duration,
        deposit: (A) -> DepositOutcome,
        done: (DepositOutcome) -> Unit
    ) {
        if (error != null) {
            // Failures of lookup reach the copy wrapped in a CompletionException, while the
            // deadline's TimeoutException arrives bare. Unwrapping first lets both be classified
            // by their real cause.
            val cause = unwrap(error)
            done(
                if (cause is TimeoutException) {
                    DepositOutcome.error("account lookup timed out after ${timeout.toMillis()} ms")
                } else {
                    DepositOutcome.error("account lookup failed: ${describe(cause)}")
                }
            )
            return
        }
        if (account == null) {
            done(DepositOutcome.error("account lookup returned nothing"))
            return
        }
        val outcome = try {
            deposit(account)
        } catch (t: Throwable) {
            DepositOutcome.error("deposit threw ${describe(t)}")
        }
        done(outcome)
    }

    /**
     * Future failures may arrive wrapped in a [CompletionException] or an
     * [ExecutionException]. Peel those wrappers off so the reason is telling.
     */
    private fun unwrap(t: Throwable): Throwable {
        var cur = t
        // Example: CompletionException(ExecutionException(IOException)) peels down to the
        // IOException. A wrapper whose cause is null is returned as it is.
        while ((cur is CompletionException || cur is ExecutionException) && cur.cause != null) {
            cur = cur.cause!!
        }
        return cur
    }

    /**
     * A null message is rendered as the text null, for example "TimeoutException: null".
     */
    private fun describe(t: Throwable): String = "${t.javaClass.simpleName}: ${t.message}"
}
