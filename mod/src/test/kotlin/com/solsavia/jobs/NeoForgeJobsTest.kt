/*
 * Drives the mod through whole NeoForge games via JobGame, one fresh game per test, which the
 * @AfterEach stops. The tests run in method-name order, so job1Loading is this class's first game
 * and the one that sees the config and augment written by gameFolder. Most tests call board()
 * first, which gives a Caterpie and opens a copper board's screen. Clicks then find their targets
 * through the text positions of the rendered screen, and checks match substrings of the lines the
 * host prints.
 */
package com.solsavia.jobs

import com.cobblemon.mod.common.Cobblemon
import com.solsavia.gui.ClientExpeditionLocks
import com.solsavia.jobs.JobGame.Companion.expect
import java.io.File
import net.minecraft.class_2338
import net.minecraft.class_7923
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/** The jobs where the loader takes part, on NeoForge: the @Mod class, its event subscribers and its payloads. */
@TestMethodOrder(MethodOrderer.MethodName::class)
class NeoForgeJobsTest {
    /**
     * Set by game(); stop() reads it, so every test must call game() before anything else.
     */
    private lateinit var g: JobGame

    private fun game(mods: Set<String> = emptySet(), config: String? = "{}") = JobGame("neoforge", mods, config).also { g = it }

    @AfterEach
    fun stop() = g.stop()

    /**
     * The block is placed at 0 64 0 and used there to open its screen, and the tests go back to
     * that spot. The "20" in the Pokémon command is the cell text that start later clicks to pick
     * the Caterpie.
     */
    private fun board() = g.run("pokemon caterpie 20", "give copper_expedition_board", "place copper_expedition_board 0 64 0", "use 0 64 0")

    @Test
    fun job1Loading() {
        // The first game of the JVM loads the mod: it reads the config and the augment that the game folder holds.
        game(config = null)
        // With config null, JobGame writes no config, so the load reads gameFolder's file; its
        // baseSlots of 2 is what shows as "Slots: 0/2".
        board()
        expect(g.screen(), "Copper Expedition Board", "Slots: 0/2", "Forest Patrol")
        // gameFolder wrote only general.baseSlots, so finding durationScaleFactor here means
        // loading wrote the whole config back, with every key filled in.
        assertTrue(File("config/cobblemon_expeditions.json").readText().contains("\"durationScaleFactor\""))
        // The Augments view lists the Test Lantern written by gameFolder next to Swift Feather.
        g.click("Augments")
        expect(g.screen(), "Test Lantern", "Swift Feather")
        // `/expedition reload` reads the config again; `/reload` applies an admin deletion.
        g.config("{}")
        // With the "{}" config the slot count falls back from 2 to the 0/1 checked below. Forest
        // Patrol is now marked deleted, but that only takes effect on /reload, not on /expedition
        // reload.
        g.file("config/cobblemon_expeditions/deleted_defaults.json", """{"expedition":["cobblemon_expeditions:forest_patrol"]}""")
        // "esc" closes the board, "reload" applies the deletion, and using the board again opens a
        // fresh screen to check.
        g.run("esc", "reload", "use 0 64 0")
        val shown = g.screen()
        expect(shown, "Slots: 0/1")
        assertFalse(shown.any { "Forest Patrol" in it }, shown.joinToString("\n"))
    }

    @Test
    fun job2BoardBlockAndScreen() {
        game()
        // The place, screen and copper.interact lines show the block was placed and that using it
        // opened the board screen with its sound.
        expect(board(), "[place] SUCCESS", "[screen] ExpeditionBoardScreen", "copper.interact")
        expect(g.screen(), "Copper Expedition Board", "Forest Patrol", "20")
        // A mode change goes to the server and comes back in the synced state.
        val mode = g.screen().first { "Mode:" in it }.substringAfter(") ")
        g.click("Mode:")
        assertNotEquals(mode, g.screen().first { "Mode:" in it }.substringAfter(") "))
        g.run("esc")
        // The block at 1 65 0, one east and one up from the placed 0 64 0, must belong to the
        // board. The item it gives through method_9574 must have the board's id.
        val world = g.host.player!!.method_51469()
        val part = class_2338(1, 65, 0)
        val picked = world.method_8320(part).let { it.method_26204().method_9574(world, part, it) }
        assertEquals("cobblemon_expeditions:copper_expedition_board", class_7923.field_41178.method_10221(picked.method_7909()).toString())
        // Breaking that block drops exactly one board. Using the origin afterwards gives PASS, so
        // nothing there handles the use any more.
        expect(g.run("break 1 65 0"), "[drop] 1 cobblemon_expeditions:copper_expedition_board")
        expect(g.run("use 0 64 0"), "[use] PASS")
    }

    @Test
    fun job4StartAndClaim() {
        game(setOf("cobbledollars"), """{"success":{"successCap":1.0}}""")
        board()
        // The Caterpie is the first PC entry, because JobGame cleared the PC and party before
        // board() gave it.
        val caterpie = Cobblemon.storage.getPC(g.host.player!!.method_5667()).first()
        val xpBefore = caterpie.experience
        expect(g.start("Forest Patrol", "20"), "entity.player.levelup")
        expect(g.run("/expedition finish Steve"), "has returned")
        // The claim must pay into every channel: an item slot in the inventory, player xp above
        // level 0, a non-zero CobbleDollars balance (the cobbledollars mod is loaded) and more
        // experience on the Pokémon. After that the inbox is empty.
        expect(g.click("Claim"), "experience_orb.pickup")
        val inv = g.run("inv")
        assertTrue(inv.any { it.startsWith("slot ") }, inv.joinToString("\n"))
        assertFalse(inv.any { "xp: level 0," in it })
        assertTrue(g.run("balance").any { it.startsWith("CobbleDollars: ") && it != "CobbleDollars: 0" })
        assertTrue(caterpie.experience > xpBefore)
        expect(g.run("/expedition rewards"), "No pending rewards")
    }

    @Test
    fun job5Commands() {
        // checkCommands needs a board that is already open, which board() provides.
        game()
        board()
        g.checkCommands()
    }

    @Test
    fun job8LockSync() {
        game()
        board()
        val caterpie = Cobblemon.storage.getPC(g.host.player!!.method_5667()).first()
        g.start("Forest Patrol", "20")
        // Starting the expedition syncs the Caterpie's lock to the client, so the client now knows
        // a remaining time for it.
        assertNotNull(ClientExpeditionLocks.remainingSeconds(caterpie.uuid))
        expect(g.run("battle 1"), "[battle] Caterpie: cancelled")
        // A locked Pokémon moved into the party is sent back to the PC within 20 ticks.
        g.run("move 1 party")
        expect(g.run("tick 20"), "Caterpie returned to PC")
        // Force-finishing the expedition releases the lock. The client copy then clears and
        // battles are allowed again.
        g.run("/expedition finish Steve")
        assertNull(ClientExpeditionLocks.remainingSeconds(caterpie.uuid))
        expect(g.run("battle 1"), "[battle] Caterpie: allowed")
    }

    companion object {
        @JvmStatic
        @BeforeAll
        fun gameFolder() {
            // Runs once, before any game. JobGame removes the other entries of
            // config/cobblemon_expeditions before each game but keeps augments, so the Test
            // Lantern file stays for the mod's single read at load.
            JobGame.resetGameFolder()
            File("config/cobblemon_expeditions/augments").mkdirs()
            File("config/cobblemon_expeditions.json").writeText("""{"general":{"baseSlots":2}}""")
            File("config/cobblemon_expeditions/augments/test_lantern.json")
                .writeText("""{"id":"test_lantern","name":"Test Lantern","required_item":"minecraft:lantern","required_count":1}""")
        }

        /**
         * Removes the config and shared folders from the shared working directory so other test
         * classes start without them.
         */
        @JvmStatic
        @AfterAll
        fun cleanUp() = JobGame.resetGameFolder()
    }
}
