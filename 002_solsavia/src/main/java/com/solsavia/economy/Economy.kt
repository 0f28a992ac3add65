/*
 * Chooses one economy provider from a fixed list, caches that choice with the configured scale,
 * and pays rewards through it. refresh runs the pure resolve step over config and availability,
 * stores the resulting State, then logs the lines resolve produced. current refreshes lazily on
 * first use. rewardAmount and previewAmount read the cached State for the arithmetic. pay reads it
 * for the provider and routes the deposit through runGuarded into report, which logs anything not
 * paid and tells the player about it.
 */
package com.solsavia.economy

import com.solsavia.SolsaVia
import com.solsavia.config.ExpeditionsConfig
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Resolves which [EconomyProvider] is active and pays expedition rewards through
 * it.
 *
 * The chosen provider is cached and re-resolved only when [refresh] is called.
 * Caching avoids polling availability on every payout and keeps provider
 * selection the same until the next refresh.
 */
object Economy {

    /**
     * Volatile, so a State stored by refresh on one thread is seen whole by payouts on other
     * threads. Null means nothing has been resolved yet.
     */
    @Volatile
    private var state: State? = null

    /** The resolved provider with the configured arithmetic, plus what was valid. */
    class State(val provider: EconomyProvider?, val scale: Double, val scaleValid: Boolean)

    private val providers: List<EconomyProvider> = listOf(CobbleDollarsBridge, ImpactorBridge)

    /**
     * The State is stored before the log lines are written, so a payout arriving meanwhile already
     * uses the new choice.
     */
    fun refresh(): State {
        val cfg = SolsaVia.config.pokeDollars
        val resolution = resolve(cfg, providers)
        state = resolution.state
        val log = SolsaVia.LOGGER
        for (line in resolution.lines) {
            if (line.warn) log.warn("Economy: {}", line.text) else log.info("Economy: {}", line.text)
        }
        return resolution.state
    }

    /**
     * Two callers arriving before the first resolve may both refresh. Each stores a complete
     * State, and the later one stays.
     */
    private fun current(): State = state ?: refresh()

    /** The id of the provider payouts go through, or null if none is active. */
    val activeProviderId: String?
        get() = current().provider?.id

    /** The reward for [base] and [multiplier] computed by [PayoutMath], or 0 when
     *  no provider is active or the configured scale is invalid. */
    fun rewardAmount(base: Int, multiplier: Double): Int {
        val s = current()
        // Returns 0 without calling PayoutMath, so an invalid scale never reaches the arithmetic.
        if (s.provider == null || !s.scaleValid) return 0
        return PayoutMath.amount(base, multiplier, s.scale)
    }

    /** Pre-expedition preview with multiplier 1; 0 when money rewards are disabled. */
    fun previewAmount(base: Int): Int =
        if (SolsaVia.config.pokeDollars.enabled) rewardAmount(base, 1.0) else 0

    /** Pay a reward to a player through the active provider, if any.
     *
     * A reward that is not delivered is reported to the log and, if the player is
     * online, to the player.
     *
     * @param player the recipient.
     * @param amount the amount already computed for [player]'s reward.
     */
    fun pay(player: class_3222, amount: Int) {
        // Zero or negative amounts end here without any report or log line.
        if (amount <= 0) return
        // The provider is read once, so a refresh during this payout cannot change which provider
        // pays or which id is reported.
        val provider = current().provider
        if (provider == null) {
            report(player, amount, providerId = "none", outcome = DepositOutcome.unavailable("no economy provider is active"))
            return
        }
        // The provider may call done from any thread, so report can run off the calling thread.
        // runGuarded keeps it to one report even if the provider throws or reports twice.
        runGuarded(
            attempt = { done -> provider.deposit(player, amount, done) },
            done = { outcome -> report(player, amount, provider.id, outcome) }
        )
    }

    private fun report(player: class_3222, amount: Int, providerId: String, outcome: DepositOutcome) {
        val log = SolsaVia.LOGGER
        if (outcome.paid) {
            log.debug("Paid {} to {} through '{}'", amount, player.method_7334().name, providerId)
            return
        }
        log.warn(
            "Expedition payout NOT delivered: {} ({}) is owed {} through '{}': {} - {}",
            player.method_7334().name, player.method_5667(), amount, providerId, outcome.status, outcome.detail
        )
        // Tell the player as well, if they are still online.
        val online = player.field_13995.method_3760().method_14602(player.method_5667()) ?: return
        // Reached only when method_14602 found the player. The translated payout_failed message
        // carries the amount.
        online.method_43496(
            class_2561.method_43469("message.cobblemon_expeditions.payout_failed", amount).method_27692(class_124.field_1061)
        )
    }

    internal class LogLine(val text: String, val warn: Boolean)

    internal class Resolution(val state: State, val lines: List<LogLine>)

    /**
     * Pure resolution step, separate from the caching.
     */
    internal fun resolve(
        cfg: ExpeditionsConfig.PokeDollarsConfig,
        providers: List<EconomyProvider>
    ): Resolution {
        // Only providers that report themselves available; one whose check
        // throws counts as unavailable.
        val available = providers.filter { runCatching { it.isAvailable }.getOrDefault(false) }
        /**
         * The configured provider name and the ids of the available providers decide the
         * selection. selection.providerId may be null, with selection.message saying why.
         */
        val selection = EconomySelection.choose(cfg.provider, available.map { it.id }.toSet())
        /**
         * Maps the chosen id back to an available provider object. A null id, or an id with no
         * match, leaves provider null.
         */
        val provider = selection.providerId?.let { id -> available.firstOrNull { it.id == id } }
        val scaleValid = PayoutMath.isValidScale(cfg.scale)

        val lines = mutableListOf<LogLine>()
        /**
         * With no provider, the line is a warning only when selection.problem is set. Money
         * rewards switched off on purpose therefore log at info.
         */
        lines += if (provider != null) {
            LogLine("expedition money is paid through '${provider.id}' (${selection.message})", warn = false)
        } else {
            LogLine("expedition money rewards are off: ${selection.message}", warn = selection.problem)
        }
        if (!scaleValid) {
            lines += LogLine(
                "pokeDollars.scale is ${cfg.scale}, which is not a number of 0 or more; " +
                    "no money is paid until it is fixed",
                warn = true
            )
        }
        // Provider-specific settings problems — of the provider that WILL be
        // used, so a mistake only in another provider never reaches the log.
        val problem = provider?.let { runCatching { it.settingsProblem() }.getOrNull() }
        /**
         * A settingsProblem call that throws is caught by runCatching and gives null, so it adds
         * no line.
         */
        if (problem != null) lines += LogLine(problem, warn = true)

        /**
         * The scale is kept even when invalid, and rewardAmount checks scaleValid before using it.
         */
        return Resolution(State(provider, cfg.scale, scaleValid), lines)
    }
}
