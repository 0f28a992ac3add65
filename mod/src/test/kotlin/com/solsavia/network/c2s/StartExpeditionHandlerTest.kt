/*
 * Covers the StartExpeditionHandler refusals that come before any board is looked up. The order of
 * checks shows in the codes: NO_MANAGER before the server has started, then UNKNOWN_EXPEDITION for
 * an id that was never loaded, then TIER_LOCKED for too low a rank, with a message naming both
 * ranks. Each call sends exactly one ErrorPayload, which is read from RuleFixtures.sent after the
 * server's queued tasks have run.
 */
package com.solsavia.network.c2s

import com.solsavia.RuleFixtures
import com.solsavia.SolsaVia
import com.solsavia.network.s2c.ErrorPayload
import java.nio.file.Path
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The refusals that come before the board is looked up; the later ones need a placed board (the host). */
class StartExpeditionHandlerTest {

    @Test
    fun `start is refused without state, for an unknown expedition and for a locked tier`(@TempDir dir: Path) {
        RuleFixtures.install()
        // A tier 3 expedition; its other fields only need to parse.
        RuleFixtures.loadData(mapOf("expeditions/gold_run.json" to """{"tier": 3, "duration_seconds": 600,
            "required_power": 10, "preferred_types": [], "loot_table": "cobblemon_expeditions:x",
            "loot_budget": {}, "rank_xp": 1}"""))
        val server = MinecraftServer(dir)
        val player = server.addPlayer("Starter")
        // Clears the sent list, handles the request and runs the server's tasks, so the reply has
        // been sent. single() then fails if there is not exactly one error.
        fun start(expedition: String): ErrorPayload {
            RuleFixtures.sent.clear()
            StartExpeditionHandler.handle(StartExpeditionPayload(SolsaVia.id(expedition), listOf(UUID.randomUUID()),
                class_2338(40, 64, 40)), player)
            server.runTasks()
            return RuleFixtures.sent.filterIsInstance<ErrorPayload>().single()
        }

        assertEquals("NO_MANAGER", start("gold_run").code)
        // The try/finally makes onServerStopping run even when an assertion fails.
        SolsaVia.onServerStarted(server)
        try {
            assertEquals("UNKNOWN_EXPEDITION", start("nowhere").code)
            val data = SolsaVia.manager!!.getOrCreate(player.method_5667())
            // Rank 8 is one short: the message names Rank 9 as needed for tier 3.
            data.expeditionRank = 8
            val locked = start("gold_run")
            assertEquals("TIER_LOCKED", locked.code)
            assertEquals("You need Rank 9 to use the Gold Board (currently Rank 8)", locked.message)
            // Rank 9 unlocks tier 3, so the request gets as far as the board lookup.
            data.expeditionRank = 9
            // No board stands at 40 64 40, so the next check refuses.
            assertEquals("NOT_A_BOARD", start("gold_run").code)
        } finally {
            SolsaVia.onServerStopping()
        }
    }
}
