/*
 * Looks up a balance getter and setter by reflection on a type whose name is given at
 * construction, then uses them to credit a player's balance. The lookups run once per instance.
 * The add method reads the current BigInteger balance, adds the amount and writes the sum back,
 * turning every result into a DepositOutcome.
 */
package com.solsavia.economy

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.BigInteger

/**
 * Reaches CobbleDollars' balance accessors by reflection, without
 * introducing a compile-time dependency on it.
 */
internal class ReflectiveWallet(interfaceName: String) {
    /**
     * Resolved once, when the instance is built; null if the class or a public method with this
     * exact name and signature is missing, which leaves the instance unusable for its whole life.
     */
    private val getter: Method? =
        resolve(interfaceName, GET)
    private val setter: Method? =
        resolve(interfaceName, SET, BigInteger::class.java)

    /** True if the API resolved. */
    val usable: Boolean
        get() = getter != null && setter != null

    /**
     * Attempts the deposit, reporting exactly what happened — whether the API
     * wasn't there to call, refused the amount, or a call threw. Any failure is
     * contained and reported rather than allowed to surface.
     */
    fun add(player: Any, amount: Int): DepositOutcome {
        if (amount <= 0) return DepositOutcome.refused("amount must be positive, got $amount")
        val get = getter
        val set = setter
        if (get == null || set == null) {
            return DepositOutcome.unavailable("CobbleDollars API not found (a version this mod does not know?)")
        }
        return try {
            val current = get.invoke(player) as? BigInteger
                ?: return DepositOutcome.error("CobbleDollars returned no balance for the player")
            // The Int is widened to Long and then to BigInteger, so adding even Int.MAX_VALUE to a
            // large balance cannot overflow.
            set.invoke(player, current.add(BigInteger.valueOf(amount.toLong())))
            DepositOutcome.PAID
        } catch (e: Throwable) {
            // Reflection wraps anything the invoked method throws in InvocationTargetException;
            // unwrapping it reports the real cause's class and message.
            val cause = (e as? InvocationTargetException)?.targetException ?: e
            DepositOutcome.error("${cause.javaClass.simpleName}: ${cause.message}")
        }
    }

    private companion object {
        const val GET = "cobbleDollars\$getCobbleDollars"
        const val SET = "cobbleDollars\$setCobbleDollars"

        fun resolve(interfaceName: String, method: String, vararg params: Class<*>): Method? =
            runCatching { Class.forName(interfaceName).getMethod(method, *params) }
                .getOrNull()
    }
}
