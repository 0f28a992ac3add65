package com.solsavia.cobblemon

import com.solsavia.SolsaVia
import com.solsavia.platform.Platforms
import net.minecraft.class_3222
import java.lang.reflect.Method
import java.math.BigInteger

/**
 * Soft-dependency adapter for CobbleDollars.
 *
 * CobbleDollars stores balance as a BigInteger on its `CobbleDollarsPlayer` interface.
 * The getter and setter are reached reflectively at runtime, so there is no compile-time
 * link to CobbleDollars classes.
 *
 * Every hook is wrapped in try/catch so a failing lookup or call degrades (rewards just
 * don't fire) instead of crashing.
 */
object CobbleDollarsBridge {

    val isInstalled: Boolean by lazy { Platforms.get().isModLoaded("cobbledollars") }

    private const val PLAYER_INTERFACE = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer"
    /**
     * The backslash keeps the dollar sign literal. Without it, Kotlin would read the rest of the
     * name as a string template.
     */
    private const val GET_METHOD = "cobbleDollars\$getCobbleDollars"
    private const val SET_METHOD = "cobbleDollars\$setCobbleDollars"

    // Cached reflective handles. Null if CobbleDollars isn't installed or the interface shape changed.
    private val getMethod: Method? by lazy { resolveGet() }
    private val setMethod: Method? by lazy { resolveSet() }

    private fun resolveGet(): Method? = try {
        // The lookup is done on the interface, so the handle works for any player class
        // implementing it. Any failure here, including a missing class, leaves the handle null.
        Class.forName(PLAYER_INTERFACE).getMethod(GET_METHOD)
    } catch (_: Throwable) {
        null
    }

    private fun resolveSet(): Method? = try {
        Class.forName(PLAYER_INTERFACE).getMethod(SET_METHOD, BigInteger::class.java)
    } catch (_: Throwable) {
        null
    }

    /**
     * Add `amount` CobbleDollars to the given player. No-op if CobbleDollars isn't installed,
     * amount <= 0, or the reflective path fails for any reason. Returns true if the add was
     * applied; false otherwise (treat as "rewards silently not granted").
     */
    fun add(player: class_3222, amount: Int): Boolean {
        // Non-positive amounts are rejected, so this never lowers a balance.
        if (!isInstalled || amount <= 0) return false
        val get = getMethod ?: return false
        val set = setMethod ?: return false
        return try {
            val current = get.invoke(player) as BigInteger
            // The amount is widened to Long before conversion. For example, a balance of 1200 plus
            // 50 gives 1250.
            val updated = current.add(BigInteger.valueOf(amount.toLong()))
            set.invoke(player, updated)
            true
        } catch (t: Throwable) {
            SolsaVia.LOGGER.warn("CobbleDollars add failed: {}", t.message)
            false
        }
    }
}
