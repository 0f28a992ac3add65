package com.solsavia.jobs

import com.cobblemon.mod.common.Cobblemon
import com.solsavia.SolsaVia
import com.solsavia.gui.ClientExpeditionLocks
import com.solsavia.network.c2s.SetModePayload
import com.solsavia.platform.ClientPlatforms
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

/** One test per job of PLAN "Jobs", on Fabric: the mod loaded through its entrypoints, driven as the player. */
@TestMethodOrder(MethodOrderer.MethodName::class)
class FabricJobsTest {
    private lateinit var g: JobGame

    private fun game(mods: Set<String> = emptySet(), config: String = "{}") = JobGame("fabric", mods, config).also { g = it }

    @AfterEach
    fun stop() = g.stop()

    /** Opens a board of [tier] placed at 0 64 0, with a Caterpie (level 20) in the PC. */
    private fun board(tier: String = "copper") =
        g.run("pokemon caterpie 20", "give ${tier}_expedition_board", "place ${tier}_expedition_board 0 64 0", "use 0 64 0")

    @Test
    fun job1Loading() {
        game()
        assertTrue(File("config/cobblemon_expeditions.json").readText().contains("\"durationScaleFactor\""))
        assertTrue(File("config/cobblemon_expeditions/augments/swift_feather.json").readText().contains("minecraft:feather"))
        g.config("""{"general":{"baseSlots":2}}""")
        board("iron")
        expect(g.screen(), "Slots: 0/2", "Forest Patrol", "Coastal Survey")
        g.file("config/cobblemon_expeditions/expeditions/forest_patrol.json", expedition("Forest Loop", 20))
        g.file("config/cobblemon_expeditions/deleted_defaults.json", """{"expedition":["cobblemon_expeditions:coastal_survey"]}""")
        g.run("esc", "reload", "use 0 64 0")
        val shown = g.screen()
        expect(shown, "Forest Loop")
        assertFalse(shown.any { "Coastal Survey" in it || "Forest Patrol" in it }, shown.joinToString("\n"))
    }

    @Test
    fun job2BoardBlock() {
        game()
        val tiers = listOf("copper", "iron", "gold", "diamond", "netherite")
        val world = g.host.player!!.method_51469()
        for ((i, tier) in tiers.withIndex()) {
            val x = i * 4 - 8
            expect(g.run("give ${tier}_expedition_board", "place ${tier}_expedition_board $x 64 0"), "[place] SUCCESS")
            // The top-right part opens the board of that tier.
            expect(g.run("use ${x + 1} 65 0"), "[screen] ExpeditionBoardScreen")
            expect(g.screen(), "${tier.replaceFirstChar(Char::uppercaseChar)} Expedition Board")
            val closed = g.run("esc")
            if (tier == "diamond") expect(closed, "diamond.off")
            // Pick block on a part gives the board of its tier.
            val part = class_2338(x - 1, 64, 0)
            val picked = world.method_8320(part).let { it.method_26204().method_9574(world, part, it) }
            assertEquals("cobblemon_expeditions:${tier}_expedition_board", class_7923.field_41178.method_10221(picked.method_7909()).toString())
        }
        // Breaking a part takes the whole board down and drops the board.
        expect(g.run("break -9 65 0"), "[drop] 1 cobblemon_expeditions:copper_expedition_board")
        for (x in -9..-7) expect(g.run("use $x 64 0"), "[use] PASS")
    }

    @Test
    fun job3BoardScreen() {
        game()
        g.file("config/cobblemon_expeditions/expeditions/pair_patrol.json", expedition("Pair Patrol", 20).replace("{\"tier\":1", "{\"min_party_size\":2,\"tier\":1"))
        g.run("reload", "pokemon pidgey 15", "pokemon charmander 30")
        board("iron")
        // State on open.
        expect(g.screen(), "Iron Expedition Board", "Rank 0", "Slots: 0/1", "Coastal Survey", "Forest Patrol", "30", "20", "15")
        // Sort: Coastal Survey (power 60) and Forest Patrol (20) swap places.
        val label = g.at("Available Expeditio")
        fun order() = g.screen().filter { "Coastal Survey" in it || "Forest Patrol" in it }.map { it.substringAfter(") ") }
        val before = order()
        g.run("click ${g.hover("sort order", label.second + 2, label.first..label.first + 160 step 4).first} ${label.second + 2}")
        assertEquals(before.reversed(), order())
        // Hide locked: the rank-locked Coastal Survey goes and comes back.
        val hide = g.hover("Locked expeditions are", label.second + 2, label.first..label.first + 160 step 4)
        val hidden = g.screen(hide.first, hide.second).any { "are hidden" in it }
        g.run("click ${hide.first} ${hide.second}")
        assertEquals(hidden, g.screen().any { "Coastal Survey" in it })
        if (!hidden) g.run("click ${hide.first} ${hide.second}")
        // Tooltips: an expedition card and a Pokémon cell.
        val card = g.at("Forest Patrol")
        expect(g.screen(card.first + 2, card.second + 2), "Required power: 20")
        val cell = g.at("30")
        expect(g.screen(cell.first + 2, cell.second + 2), "Charmander", "Level 30")
        // Search and type filter narrow the grid; backspace and a middle click bring it back.
        fun cells() = g.screen().count { it.substringAfter(") ") in setOf("30", "20", "15") }
        g.click("Searc")
        g.run("type char")
        assertEquals(1, cells())
        g.run("key 259", "key 259", "key 259", "key 259", "key 257")
        assertEquals(3, cells())
        g.screen()
        val typeButton = g.at("All")
        g.click("All")
        assertTrue(cells() in 1..2)
        g.run("click ${typeButton.first + 2} ${typeButton.second + 2} 2")
        assertEquals(3, cells())
        // Pick, Best, Clear; an expedition's reward preview with Alt.
        g.click("Forest Patrol")
        g.click("20")
        expect(g.screen(), "Selected: 1/6")
        g.click("Best")
        assertFalse(g.screen().any { "Selected: 0/6" in it })
        g.click("Clea")
        expect(g.screen(), "Selected: 0/6")
        expect(g.run("screen ${card.first + 2} ${card.second + 2} alt"), "Possible Rewards")
        // Errors shown: nobody selected; a rank-locked expedition.
        g.click("Go!")
        expect(g.screen(), "Select at least one Pokémon.")
        g.click("Coastal Survey")
        g.click("20")
        g.click("Go!")
        expect(g.screen(), "Requires rank 4 (you are rank 0).")
        // Best fills the minimum party even when its first pick alone has the power.
        g.click("Pair Patrol")
        g.click("Best")
        expect(g.screen(), "Selected: 2/6")
    }

    @Test
    fun job4StartCancelCompleteClaimModeAugmentUpgradeClose() {
        game(setOf("cobbledollars"), """{"general":{"durationScaleFactor":0.003,"baseSlots":2},"success":{"successCap":1.0}}""")
        g.file("config/cobblemon_expeditions/expeditions/test_run.json", expedition("Test Run", 1, "test_loot", "\"common\":1,\"uncommon\":2"))
        g.file("config/cobblemon_expeditions/expedition_loot/test_loot.json", LOOT)
        g.run("reload", "give feather 16", "give iron_ingot 8")
        board()
        val caterpie = Cobblemon.storage.getPC(g.host.player!!.method_5667()).first()
        val xpBefore = caterpie.experience
        // Select a mode.
        val mode = g.screen().first { "Mode:" in it }.substringAfter(") ")
        g.click("Mode:")
        assertNotEquals(mode, g.screen().first { "Mode:" in it }.substringAfter(") "))
        // A mode the copper board does not unlock is refused.
        ClientPlatforms.get().sendToServer(SetModePayload(SolsaVia.id("bulk_logistics"), 1))
        g.run("tick")
        expect(g.screen(), "Mode not unlocked on this board")
        // Buy an augment, then toggle it.
        g.click("Augments")
        expect(g.click("Swift Feather"), "Purchased augment: Swift Feather")
        expect(g.click("Swift Feather"), "Disabled augment: Swift Feather")
        g.run("click 600 340") // outside the panel: closes it
        // Start and cancel; with two running, the second has its own row and is cancelled from it.
        expect(g.start("Test Run", "20"), "entity.player.levelup")
        g.run("pokemon pidgey 15", "esc", "use 0 64 0")
        g.start("Test Run", "15")
        expect(g.run("/expedition check"), "Active Expeditions (2)")
        val pidgey = Cobblemon.storage.getPC(g.host.player!!.method_5667()).last()
        g.clickAfter("%)", nth = 1)
        expect(g.run("/expedition check"), "Active Expeditions (1)")
        assertNull(ClientExpeditionLocks.remainingSeconds(pidgey.uuid))
        assertNotNull(ClientExpeditionLocks.remainingSeconds(caterpie.uuid))
        g.clickAfter("%)")
        expect(g.run("/expedition check"), "You have no active expeditions.")
        // Completion by the scheduler, on join, and on stop (with the per-tick cap at 0, only the stop resolves).
        fun startAndWait() {
            g.start("Test Run", "20")
            Thread.sleep(Regex("(\\d+)s remaining").find(g.run("/expedition check").joinToString())!!.groupValues[1].toLong() * 1000 + 100)
        }
        startAndWait()
        expect(g.run("tick"), "test_run has returned")
        startAndWait()
        g.run("quit")
        expect(g.run("join"), "test_run has returned")
        g.run("use 0 64 0")
        g.config("""{"general":{"durationScaleFactor":0.003},"success":{"successCap":1.0},"scheduler":{"maxResolutionsPerTick":0}}""")
        startAndWait()
        g.run("tick")
        val restart = g.run("restart")
        assertTrue(restart.indexOfFirst { "test_run has returned" in it } in 0 until restart.indexOfFirst { "[quit]" in it }, restart.joinToString("\n"))
        // Each completion gave rank XP (6 each: rank 1) and fatigue to the Pokémon.
        g.run("use 0 64 0")
        expect(g.screen(), "Rank 1")
        val cell = g.at("20")
        val card = g.screen(cell.first + 2, cell.second + 2)
        assertTrue(card.any { "Fatigue: " in it } && card.none { "Fatigue: 0/" in it }, card.joinToString("\n"))
        // Claim the three rewards: items, a command reward, Pokémon XP, player XP, money.
        fun rankXp() = g.screen().first { Regex("\\) \\d+/\\d+$").containsMatchIn(it) }
        val rankXpBefore = rankXp()
        repeat(3) { expect(g.click("Claim"), "experience_orb.pickup") }
        // The command reward (`expedition xp {player} {count}`) ran: more rank XP.
        assertNotEquals(rankXpBefore, rankXp())
        expect(g.run("/expedition rewards"), "No pending rewards")
        expect(g.run("inv"), "minecraft:bread")
        assertFalse(g.run("inv").any { "xp: level 0," in it })
        assertTrue(g.run("balance").any { it.startsWith("CobbleDollars: ") && it != "CobbleDollars: 0" })
        assertTrue(caterpie.experience > xpBefore)
        // Upgrade: the next board's recipe takes the 8 iron ingots; the board is an Iron board.
        expect(g.click("Upgrade"), "block.anvil.use")
        assertFalse(g.run("inv").any { "iron_ingot" in it })
        g.run("esc", "use 0 64 0")
        expect(g.screen(), "Iron Expedition Board")
        // Close the board.
        expect(g.run("esc"), "[screen] closed")
    }

    @Test
    fun job4BossEntryCostAndCooldown() {
        game()
        g.file("config/cobblemon_expeditions/expeditions/boss_run.json", expedition("Boss Run", 1)
            .replace("{\"tier\":1", "{\"is_boss\":true,\"entry_cost_item\":\"minecraft:diamond\",\"entry_cost_count\":2,\"tier\":1"))
        g.run("reload", "give diamond 3")
        board()
        g.start("Boss Run", "20")
        expect(g.run("inv"), "1 minecraft:diamond")
        g.run("/expedition finish Steve")
        g.start("Boss Run", "20")
        expect(g.screen(), "This boss expedition is still on cooldown.")
    }

    @Test
    fun job5Commands() {
        game()
        board()
        g.checkCommands()
    }

    @Test
    fun job6AdminScreen() {
        game()
        g.run("/expedition admin")
        // Expeditions: browse, edit, add, duplicate, delete.
        g.click("Forest Patrol")
        g.click("Required Power")
        g.run("key 259", "key 259", "type 25", "key 257")
        assertTrue(g.screen().any { it.endsWith(") 25") })
        // The entry list: its rows each end in a rename pen, in one column.
        fun entries() = g.screen().filter { it.endsWith(" ✎") }.let { pens -> pens.count { it.substringBefore(',') == pens[0].substringBefore(',') } }
        val counts = mutableMapOf<String, Int>()
        for (tab in listOf("Expeditions", "Loot Tables", "Modes", "Augments")) {
            g.click(tab)
            val before = entries()
            counts[tab] = before + 1
            g.click("New")
            g.click("Duplicate")
            assertEquals(before + 2, entries(), tab)
            g.click("Delete")
            g.click("Confirm?")
            assertEquals(before + 1, entries(), tab)
        }
        g.click("Hazards")
        g.click("+ New Hazard")
        g.click("Boards")
        g.click("Required Rank: ", dx = "Required Rank: ".length * 6 + 2, nth = 1)
        g.run("key 259", "type 3", "key 257")
        expect(g.click("Save All"), "note_block.pling")
        // The server keeps every change, also across a restart.
        g.run("esc", "restart", "/expedition admin")
        expect(g.screen(), "Expedition 1")
        g.click("Forest Patrol")
        assertTrue(g.screen().any { it.endsWith(") 25") })
        for ((tab, count) in counts) {
            g.click(tab)
            assertEquals(count, entries(), tab)
        }
        g.click("Hazards")
        expect(g.screen(), "custom hazard")
        g.click("Boards")
        g.screen()
        val iron = g.at("Required Rank: ", 1)
        expect(g.screen(), "(${iron.first + "Required Rank: ".length * 6 + 2},${iron.second}) 3")
        assertTrue(File("config/cobblemon_expeditions/expeditions/forest_patrol.json").readText().contains("25"))
    }

    @Test
    fun job7Storage() {
        game()
        board()
        expect(g.run("/expedition xp Steve 3"), "now 3/10 XP")
        g.start("Forest Patrol", "20")
        g.run("quit", "join", "restart")
        expect(g.run("/expedition check"), "Active Expeditions (1):")
        expect(g.run("/expedition xp Steve 1"), "now 4/10 XP")
        assertTrue(File(g.world, "data/cobblemon_expeditions.dat").isFile)
        // The shared file backend, chosen by the config at the next start.
        g.config("""{"storage":{"backend":"shared_file"}}""")
        g.run("restart")
        expect(g.run("/expedition xp Steve 5"), "now 5/10 XP")
        g.run("quit", "join")
        expect(g.run("/expedition xp Steve 1"), "now 6/10 XP")
        g.run("restart")
        expect(g.run("/expedition xp Steve 1"), "now 7/10 XP")
        assertTrue(File("shared/cobblemon_expeditions/players/${g.host.player!!.method_5667()}.dat").isFile)
        g.config("{}")
    }

    @Test
    fun job8Locks() {
        game()
        board()
        val caterpie = Cobblemon.storage.getPC(g.host.player!!.method_5667()).first()
        g.start("Forest Patrol", "20")
        // The lock reaches the client: the PC overlay's countdown and the board's Pokémon card.
        assertNotNull(ClientExpeditionLocks.remainingSeconds(caterpie.uuid))
        val cell = g.at("20")
        expect(g.screen(cell.first + 2, cell.second + 2), "On an expedition")
        for (verb in listOf("battle", "sendout", "trade", "release")) {
            expect(g.run("$verb 1"), "is on an expedition and cannot be used", "[$verb] Caterpie: cancelled")
        }
        g.run("move 1 party")
        expect(g.run("tick 20"), "Caterpie returned to PC")
        expect(g.run("pc"), "1 pc Caterpie")
        g.run("/expedition finish Steve")
        expect(g.run("battle 1"), "[battle] Caterpie: allowed")
    }

    @Test
    fun job9RankAndSounds() {
        game()
        g.file("config/cobblemon_expeditions/expeditions/test_run.json", expedition("Test Run", 1, rankXp = 40))
        g.run("reload")
        // Sounds from the server play at the player's volume (50%, set in the client's file).
        expect(board(), "copper.interact volume=0.5")
        expect(g.screen(), "Rank 0")
        expect(g.start("Test Run", "20"), "entity.player.levelup volume=0.35")
        g.run("/expedition finish Steve")
        assertFalse(g.screen().any { "Rank 0" in it })
        expect(g.click("Claim"), "experience_orb.pickup volume=0.5")
    }

    companion object {
        /** An expedition for the admin overrides: tier 1, 600 s, one bug-type bonus. */
        fun expedition(name: String, power: Int, loot: String = "cave_delve", budget: String = "\"common\":2", rankXp: Int = 6) =
            """{"tier":1,"duration_seconds":600,"required_power":$power,"preferred_types":["bug"],"rank_xp":$rankXp,"poke_dollars":50,
               "display":{"name":"$name"},"loot_table":"cobblemon_expeditions:$loot","loot_budget":{$budget}}"""

        const val LOOT = """{"pools":{"common":{"entries":[{"item":"minecraft:bread","weight":1,"count":[1,1]}]},
            "uncommon":{"entries":[{"command":"expedition xp {player} {count}","display":"Rank XP","weight":1,"count":[1,1]}]}}}"""

        @JvmStatic
        @BeforeAll
        fun gameFolder() {
            JobGame.resetGameFolder()
            File("config").mkdirs()
            File("config/cobblemon_expeditions_client.json").writeText("""{"soundVolumePercent":50}""")
        }

        @JvmStatic
        @AfterAll
        fun cleanUp() = JobGame.resetGameFolder()
    }
}
