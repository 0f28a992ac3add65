/*
 * Turns a base reward, a multiplier and a scale into a whole, never-negative payout: bad inputs
 * are screened out first, the product is floored with an epsilon, and the result is clamped into
 * Int range.
 */
package com.solsavia.economy

/**
 * Pure payout math: base * multiplier * scale, floored with a tiny epsilon so
 * a product that lands just below a whole number through floating-point error
 * isn't truncated an entire unit down.
 */
object PayoutMath {

    /**
     * `true` if [scale] is finite and not negative. `>= 0`, rather than `> 0`,
     * deliberately accepts a literal zero scale ([amount] already handles
     * it, returning `0`). `NaN` is rejected (comparisons with `NaN` are
     * always `false`, so `>= 0` is `false` for it).
     */
    fun isValidScale(scale: Double): Boolean = scale.isFinite() && scale >= 0.0

    /**
     * Rounds down, with an epsilon: an absurd multiplier (10^300) must not
     * overflow the cast; it clamps at [Int.MAX_VALUE] instead. A zero or
     * negative base, or a negative or non-finite multiplier or scale, yields
     * zero, not an in-debt amount.
     */
    fun amount(base: Int, multiplier: Double, scale: Double): Int {
        if (base <= 0 || !multiplier.isFinite() || !scale.isFinite() || multiplier < 0.0 || scale < 0.0) return 0
        // Example: base 100, multiplier 0.29 and scale 1.0 multiply to 28.999999999999996, and
        // adding 1e-9 lifts that past 29, so the floor gives 29, not 28.
        val raw = kotlin.math.floor(base * multiplier * scale + 1e-9)
        // Finite inputs can still give NaN, for example when base times multiplier overflows to
        // infinity and is then multiplied by a zero scale.
        if (raw.isNaN() || raw <= 0.0) return 0
        return if (raw >= Int.MAX_VALUE.toDouble()) Int.MAX_VALUE else raw.toInt()
    }
}
