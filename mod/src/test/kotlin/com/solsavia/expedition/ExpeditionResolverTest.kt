/*
 * Resolves one rt_cave instance at a time and checks the outcome, loot counts and XP that
 * ExpeditionResolver produces. setUp installs the config and the expedition with its loot table
 * before each test. Every instance carries the same seed, so each resolve replays the same draws,
 * and only the chances and multipliers passed to instance change the result.
 */
package com.solsavia.expedition

import com.solsavia.RuleFixtures
import com.solsavia.SolsaVia
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.ExpeditionParser
import com.google.gson.JsonParser
import java.util.UUID
import kotlin.random.Random
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ExpeditionResolverTest {

    /**
     * A rare chance and a consolation chance of 1.0 make the partial rare roll and the fail common
     * roll certain, so the counts below are exact.
     */
    private val loot = ExpeditionsConfig.LootConfig(
        partialCommonScale = 0.5, partialUncommonScale = 0.3, partialRareChance = 1.0,
        greatCommonBonus = 1, greatUncommonBonus = 2, greatRareMultiplier = 1.5, failConsolationChance = 1.0
    )
    /**
     * Duration multipliers are keyed by seconds as text; rt_cave's 1800 s selects 2.0, which
     * doubles its rank XP.
     */
    private val config = ExpeditionsConfig(
        loot = loot,
        rankXP = ExpeditionsConfig.RankXPConfig(
            durationMultipliers = mapOf("600" to 1.0, "1800" to 2.0), failureXPScale = 0.25, partialXPScale = 0.5
        ),
    )

    // A seed whose first draw (the outcome roll) is above 0.6, so every outcome can be reached from it.
    private val seed = (1L..1000L).first { Random(it).nextDouble() > 0.6 }
    /**
     * Every resolve sees this as its outcome draw. Because it is above 0.6, 2 x roll - 1 stays
     * above 0.2, so the success chances built from it stay positive.
     */
    private val roll = Random(seed).nextDouble()

    @BeforeEach
    fun setUp() {
        RuleFixtures.install(config)
        // Each rare roll runs the single command entry with a fixed count of 2, so the command
        // total is twice the number of rare rolls.
        RuleFixtures.loadData(mapOf(
            "expeditions/rt_cave.json" to """{"tier": 3, "duration_seconds": 1800, "required_power": 100,
                "preferred_types": [], "loot_table": "cobblemon_expeditions:rt_loot",
                "loot_budget": {"common": 4, "uncommon": 3, "rare": 1}, "rank_xp": 100}""",
            "expedition_loot/rt_loot.json" to """{"pools": {
                "common": {"entries": [{"item": "minecraft:stone"}]},
                "uncommon": {"entries": [{"item": "minecraft:iron_ingot"}]},
                "rare": {"entries": [{"command": "give {player} diamond", "display": "Gem", "count": [2]}]}}}""",
        ))
    }

    private fun instance(success: Double, great: Double, lootMult: Double = 1.0,
                         rareMult: Double = 1.0, rankXpMult: Double = 1.0, pokemonXpMult: Double = 1.0) =
        ExpeditionInstance(
            UUID.randomUUID(), SolsaVia.id("rt_cave"), UUID.randomUUID(), listOf(UUID.randomUUID()),
            1_800_000L, 1_800_000L, 0L, 100.0, success, great, lootMult, rareMult, pokemonXpMult,
            SolsaVia.id("rapid_deployment"), 1, seed, rankXpMult
        )

    /** (stone, iron ingots, command count) in the bundle. */
    private fun counts(inst: ExpeditionInstance): Triple<Int, Int, Int> {
        val bundle = ExpeditionResolver.resolve(inst)
        fun items(id: String) = bundle.items.filter { class_7923.field_41178.method_10221(it.method_7909()).toString() == id }
            .sumOf { it.method_7947() }
        assertTrue(bundle.commands.size <= 1, "equal commands are merged into one row")
        return Triple(items("minecraft:stone"), items("minecraft:iron_ingot"), bundle.commands.sumOf { it.count })
    }

    @Test
    fun `outcome thresholds split the roll into success, partial and fail`() {
        fun outcome(success: Double, great: Double = 0.0) = ExpeditionResolver.resolve(instance(success, great)).outcome
        assertEquals(ExpeditionOutcome.SUCCESS, outcome(roll), "a roll equal to the success chance succeeds")
        assertEquals(ExpeditionOutcome.PARTIAL, outcome(roll - 1e-9))
        // The fail threshold sits halfway between the success chance and 1.
        assertEquals(ExpeditionOutcome.PARTIAL, outcome(2 * roll - 1 + 1e-6))
        // With s = 2 x roll - 1 - 1e-6, the halfway threshold (s + 1) / 2 sits 5e-7 below the
        // roll, giving FAIL. The +1e-6 case above sits 5e-7 above the roll and stays PARTIAL.
        assertEquals(ExpeditionOutcome.FAIL, outcome(2 * roll - 1 - 1e-6))
        assertEquals(ExpeditionOutcome.GREAT, outcome(1.0, great = 1.0))
        assertEquals(ExpeditionOutcome.SUCCESS, outcome(1.0, great = 0.0))
    }

    @Test
    fun `roll counts follow the outcome and the loot multipliers`() {
        // SUCCESS rolls the full budget: 4 common, 3 uncommon and 1 rare roll worth 2 commands.
        assertEquals(Triple(4, 3, 2), counts(instance(1.0, 0.0)))
        // GREAT: +1 common, +2 uncommon, rare 1 x 1.5 rounded up.
        assertEquals(Triple(5, 5, 4), counts(instance(1.0, 1.0)))
        // rareMult 2.0 on top of GREAT's 1.5 gives 1 x 1.5 x 2 = 3 rare rolls, which is 6
        // commands.
        assertEquals(Triple(5, 5, 6), counts(instance(1.0, 1.0, rareMult = 2.0)))
        // PARTIAL: common 4 x 0.5, uncommon floor(3 x 0.3) = 0, one rare roll on the chance.
        assertEquals(Triple(2, 0, 2), counts(instance(roll - 1e-9, 0.0)))
        // FAIL: only the consolation common roll.
        assertEquals(Triple(1, 0, 0), counts(instance(0.0, 0.0)))
        // A small loot multiplier floors uncommon to 0 but keeps one common roll.
        assertEquals(Triple(1, 0, 2), counts(instance(1.0, 0.0, lootMult = 0.25)))

        // Reassigning SolsaVia.config mid-test changes the following resolves. With both chances
        // at 0, PARTIAL keeps only its scaled common rolls and FAIL yields nothing.
        SolsaVia.config = config.copy(loot = loot.copy(partialRareChance = 0.0, failConsolationChance = 0.0))
        assertEquals(Triple(2, 0, 0), counts(instance(roll - 1e-9, 0.0)))
        assertEquals(Triple(0, 0, 0), counts(instance(0.0, 0.0)))
    }

    @Test
    fun `rank, pokemon and player xp scale with duration, outcome and caps`() {
        val great = ExpeditionResolver.resolve(instance(1.0, 1.0, rankXpMult = 1.5))
        assertEquals(300, great.rankXPEarned) // 100 x 2.0 (1800 s) x 1.5
        assertEquals(180, great.pokemonXP) // 30 min x tier 3 x 2
        assertEquals(202, great.playerXP) // (120 + 30 x 0.5) x 1.5, floored
        val partial = ExpeditionResolver.resolve(instance(roll - 1e-9, 0.0))
        // PARTIAL and FAIL scale the 200 rank XP (100 x 2.0) by partialXPScale 0.5 and
        // failureXPScale 0.25, giving 100 and 50.
        assertEquals(100, partial.rankXPEarned)
        assertEquals(54, partial.playerXP)
        val fail = ExpeditionResolver.resolve(instance(0.0, 0.0))
        assertEquals(50, fail.rankXPEarned)
        assertEquals(13, fail.playerXP)
        // The 10x Pokémon XP multiplier pushes the raw amount well past 500, so this result pins
        // the cap.
        assertEquals(500, ExpeditionResolver.resolve(instance(1.0, 0.0, pokemonXpMult = 10.0)).pokemonXP)
    }

    @Test
    fun `loot pools pick by weight and roll counts within min and max inclusive`() {
        val table = ExpeditionParser.parseLootTable(SolsaVia.id("weights"), JsonParser.parseString(
            """{"pools": {"p": {"entries": [{"item": "stone", "weight": 3, "count": [1, 3]}, {"item": "diamond"}]}}}"""
        ).asJsonObject)!!
        // 4000 rolls with seed 11, one stack each, are enough to check the weight share within
        // 0.03.
        val rolled = table.rollPool("p", 4000, Random(11)).items
        val stones = rolled.filter { class_7923.field_41178.method_10221(it.method_7909())!!.method_12832() == "stone" }
        assertEquals(4000, rolled.size)
        // Stone's weight of 3 yields a 0.75 share only if the diamond entry, which has no weight,
        // counts as weight 1.
        assertEquals(0.75, stones.size / 4000.0, 0.03)
        assertEquals(setOf(1, 2, 3), stones.map { it.method_7947() }.toSet())
        // An unknown pool name yields an empty result rather than an error.
        assertTrue(table.rollPool("missing", 5, Random(1)).items.isEmpty())
    }
}
