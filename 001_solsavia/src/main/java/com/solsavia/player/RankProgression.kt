package com.solsavia.player

object RankProgression {
    
    /** XP needed to advance from each rank to the next; ranks past the end are capped. */
    private val XP_THRESHOLDS = intArrayOf(
        10, 15, 22, 30, 40, 52, 65, 80, 98, 118, 140, 165, 192, 222, 255, 292, 332, 375, 425, 480, 540, 610, 690, 780, 880
    )
    
    fun getXPForNextRank(currentRank: Int): Int {
        // A negative rank is treated like rank 0.
        if (currentRank < 0) return XP_THRESHOLDS[0]
        // Past the last threshold the cost is Int.MAX_VALUE, which marks the rank cap.
        if (currentRank >= XP_THRESHOLDS.size) return Int.MAX_VALUE
        return XP_THRESHOLDS[currentRank]
    }
    
    /** Adds XP, carrying over into as many rank-ups as it covers; returns (rank, leftover XP). */
    fun addXP(currentRank: Int, currentXP: Int, xpGained: Int): Pair<Int, Int> {
        var rank = currentRank
        var xp = currentXP + xpGained
        
        // The rank guard stops at the cap, and any extra XP stays as leftover. For example, rank 0
        // with 5 XP gaining 30 gives 35, then rank 1 with 25, then rank 2 with 10, and 10 < 22
        // ends at (2, 10).
        while (xp >= getXPForNextRank(rank) && rank < XP_THRESHOLDS.size) {
            xp -= getXPForNextRank(rank)
            rank++
        }
        
        return Pair(rank, xp)
    }
}
