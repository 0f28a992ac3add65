/*
 * Offers CobbleDollars as an economy provider while that mod is loaded, paying through a
 * ReflectiveWallet built from the named player interface.
 */
package com.solsavia.economy

import com.solsavia.platform.Platforms
import net.minecraft.class_3222

/**
 * CobbleDollars support.
 *
 * This mod does not depend on CobbleDollars: its player interface is reached
 * reflectively through a [ReflectiveWallet].
 */
object CobbleDollarsBridge : EconomyProvider {
    override val id = "cobbledollars"

    private const val PLAYER_INTERFACE = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer"

    /**
     * Lazy, so the reflective lookup waits until the wallet is first used. isAvailable touches it
     * only when the mod is loaded, because && short-circuits.
     */
    private val wallet by lazy { ReflectiveWallet(PLAYER_INTERFACE) }

    private val isInstalled: Boolean
        get() = Platforms.get().isModLoaded(id)

    override val isAvailable: Boolean
        get() = isInstalled && wallet.usable

    override fun deposit(player: class_3222, amount: Int, done: (DepositOutcome) -> Unit) {
        if (!isInstalled) {
            done(DepositOutcome.unavailable("CobbleDollars is not installed"))
            return
        }
        // The wallet's outcome goes to done on the calling thread, before deposit returns.
        done(wallet.add(player, amount))
    }
}
