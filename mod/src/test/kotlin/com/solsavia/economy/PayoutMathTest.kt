/*
 * Checks that PayoutMath.amount floors base x multiplier x scale, caps it at Int.MAX_VALUE and
 * yields 0 when any factor is zero, negative, NaN or infinite. Also checks that isValidScale
 * accepts 0 but not negatives or NaN.
 */
package com.solsavia.economy

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PayoutMathTest {

    @Test
    fun `payout floors with an epsilon, never goes negative and clamps at Int max`() {
        // 100 x 0.29 is a hair under 29 in double arithmetic, so without the epsilon the floor
        // would give 28.
        assertEquals(29, PayoutMath.amount(100, 0.29, 1.0))
        assertEquals(150, PayoutMath.amount(100, 1.5, 1.0))
        assertEquals(37, PayoutMath.amount(50, 1.5, 0.5)) // 37.5
        assertEquals(Int.MAX_VALUE, PayoutMath.amount(100, 1e300, 1.0))
        for ((base, mul, scale) in listOf(Triple(0, 1.0, 1.0), Triple(-10, 1.0, 1.0), Triple(100, -1.0, 1.0),
                Triple(100, 1.0, -1.0), Triple(100, Double.NaN, 1.0), Triple(100, 1.0, Double.POSITIVE_INFINITY),
                Triple(100, 1e308, 0.0), Triple(100, 1.0, 0.0))) {
            assertEquals(0, PayoutMath.amount(base, mul, scale), "$base x $mul x $scale")
        }
        assertTrue(PayoutMath.isValidScale(0.0))
        assertFalse(PayoutMath.isValidScale(-0.5))
        assertFalse(PayoutMath.isValidScale(Double.NaN))
    }
}
