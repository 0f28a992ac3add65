/*
 * Checks how RankProgression.addXP spends xp. Each rank's threshold from getXPForNextRank is taken
 * in turn, and the remainder carries over to the next rank. Rank 25 is the cap: its threshold is
 * Int.MAX_VALUE, so any further xp piles up as leftover.
 */
package com.solsavia.player

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RankProgressionTest {

    @Test
    fun `xp carries over through several ranks and stops at the last rank`() {
        // A negative rank gives 10, the same as rank 0's threshold (see the 10 xp that reaches
        // rank 1 below).
        assertEquals(10, RankProgression.getXPForNextRank(-3))
        assertEquals(Pair(0, 9), RankProgression.addXP(0, 0, 9))
        assertEquals(Pair(1, 0), RankProgression.addXP(0, 0, 10))
        // Starting from 5 xp, adding 30 gives 35. Rank 0 takes 10 and rank 1 takes 15, which
        // leaves 10 at rank 2.
        assertEquals(Pair(2, 10), RankProgression.addXP(0, 5, 30)) // 35 - 10 - 15
        // 25 thresholds: rank 25 is the cap, and further xp stays as leftover.
        val total = (0 until 25).sumOf { RankProgression.getXPForNextRank(it) }
        assertEquals(Pair(25, 100), RankProgression.addXP(0, 0, total + 100))
        assertEquals(Int.MAX_VALUE, RankProgression.getXPForNextRank(25))
        // At the cap, new xp only adds to the leftover: 100 + 50 = 150.
        assertEquals(Pair(25, 150), RankProgression.addXP(25, 100, 50))
    }
}
