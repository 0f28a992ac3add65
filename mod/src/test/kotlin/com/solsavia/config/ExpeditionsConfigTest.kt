/*
 * Checks ExpeditionsConfig's rank lookups: the tier and PC slot count a rank reaches, and the
 * duration XP multiplier chosen for a run time.
 */
package com.solsavia.config

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ExpeditionsConfigTest {

    private val config = ExpeditionsConfig(general = ExpeditionsConfig.GeneralConfig(
        baseSlots = 1, slotUnlockRanks = listOf(18, 8), tierUnlockRanks = listOf(0, 4, 9, 15, 18)))

    @Test
    fun `tier and slot unlocks follow rank`() {
        // With tier thresholds 0, 4, 9, 15 and 18, rank 3 stays at tier 1, rank 4 reaches tier 2
        // and rank 18 reaches tier 5. Rank -1 stays at 1 and rank 99 at 5.
        assertEquals(listOf(1, 1, 2, 2, 3, 4, 5, 5), listOf(-1, 3, 4, 8, 9, 15, 18, 99).map(config::getTierForRank))
        // A first unlock above rank 0 leaves tier 1 below it.
        assertEquals(1, config.copy(general = config.general.copy(tierUnlockRanks = listOf(2, 5))).getTierForRank(0))
        // The slot thresholds are listed out of order (18, 8). From a base of 1, rank 8 adds one
        // slot and rank 18 adds a second.
        assertEquals(listOf(1, 2, 2, 3), listOf(7, 8, 17, 18).map(config::getSlotCountForRank))
    }

    @Test
    fun `duration xp multiplier is the one of the largest threshold reached`() {
        val cfg = ExpeditionsConfig(rankXP = ExpeditionsConfig.RankXPConfig(
            durationMultipliers = mapOf("3600" to 3.0, "600" to 1.5, "1800" to 2.0)))
        // Keys are second counts as strings, in any order. 599 reaches no threshold and gets 1.0;
        // 1799 still uses the 600 threshold's 1.5.
        assertEquals(listOf(1.0, 1.5, 1.5, 2.0, 3.0), listOf(599, 600, 1799, 1800, 99999).map(cfg::getDurationXPMultiplier))
    }
}
