// Stand-in for CobbleDollars' CobbleDollarsPlayer: the player's CobbleDollars balance (kept here by player UUID).
package fr.harmex.cobbledollars.common.utils

import net.minecraft.class_3222
import java.math.BigInteger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Implemented by the server player (class_3222); the mod's bridges find these two methods by reflection. */
interface CobbleDollarsPlayer {
    fun `cobbleDollars$getCobbleDollars`(): BigInteger = balanceOf((this as class_3222).method_5667())

    fun `cobbleDollars$setCobbleDollars`(amount: BigInteger) {
        balances[(this as class_3222).method_5667()] = amount
    }

    companion object {
        private val balances = ConcurrentHashMap<UUID, BigInteger>()

        /** The balance of the player with [uuid] (zero if never set). */
        @JvmStatic fun balanceOf(uuid: UUID): BigInteger = balances[uuid] ?: BigInteger.ZERO
    }
}
