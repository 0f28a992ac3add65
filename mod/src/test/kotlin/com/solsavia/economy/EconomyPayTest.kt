/*
 * Pays a player through Economy and reads the result straight from Impactor's primary-currency
 * account. Each payWith call first sets the configured Impactor currency. It then installs a
 * platform that reports only the impactor mod as loaded and checks that Economy.refresh picks
 * Impactor. Finally it pays and pumps queued server tasks so the deposit is in before the balance
 * is read.
 */
package com.solsavia.economy

import com.solsavia.SolsaVia
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.platform.Platform
import com.solsavia.platform.Platforms
import java.math.BigDecimal
import java.nio.file.Files
import java.nio.file.Path
import net.impactdev.impactor.api.economy.EconomyService
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** A claim's money through Impactor: the deposit settles on the server thread, and only with a currency that resolves. */
class EconomyPayTest {

    private val server = MinecraftServer(Files.createTempDirectory("economy-world"))
    private val player = server.addPlayer("Ash")

    /**
     * The !! fails the test if the account lookup yields null.
     */
    private fun impactorBalance(): BigDecimal {
        val service = EconomyService.instance()
        return service.account(service.currencies().primary(), player.method_5667()).get()!!.balance()
    }

    private fun payWith(currency: String, amount: Int) {
        SolsaVia.config = ExpeditionsConfig(pokeDollars = ExpeditionsConfig.PokeDollarsConfig(impactorCurrency = currency))
        Platforms.install(object : Platform {
            override fun configDir(): Path = Files.createTempDirectory("economy-config")
            override fun isModLoaded(modId: String) = modId == "impactor"
            override fun sendToPlayer(player: class_3222, payload: class_8710) {}
        })
        assertEquals("impactor", Economy.refresh().provider?.id)
        Economy.pay(player, amount)
        // Up to 50 passes over queued server tasks, with a 10 ms sleep after any pass that ran
        // none, give a deposit scheduled on the server thread about half a second to land.
        repeat(50) { if (server.runTasks() == 0) Thread.sleep(10) }
    }

    @Test
    fun `Impactor pays into the configured currency and a currency that does not resolve pays nothing`() {
        val before = impactorBalance()
        payWith("", 40)
        assertEquals(before + BigDecimal.valueOf(40), impactorBalance())
        payWith("impactor:no_such_currency", 25)
        assertEquals(before + BigDecimal.valueOf(40), impactorBalance())
    }
}
