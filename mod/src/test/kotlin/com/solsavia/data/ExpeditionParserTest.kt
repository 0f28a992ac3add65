/*
 * Tests ExpeditionParser on JSON built in memory: parseExpedition's required fields, ranges,
 * clamps and defaults; parseLootTable's count clamping and dropping of empty pools; and
 * parseMode's id requirement and hazard values. Rejection shows up as a null result.
 */
package com.solsavia.data

import com.solsavia.SolsaVia
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import net.minecraft.class_2960
import org.junit.jupiter.api.Test

class ExpeditionParserTest {

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject
    private val id = SolsaVia.id("e")
    /**
     * This is the smallest expedition that parses; each check removes or overrides one key on a
     * fresh copy.
     */
    private val valid = """{"tier": 1, "duration_seconds": 60, "required_power": 10, "preferred_types": [],
        "loot_table": "cobblemon_expeditions:l", "loot_budget": {}, "rank_xp": 0}"""

    @Test
    fun `expedition is rejected when a required field is missing or out of range`() {
        for (key in listOf("tier", "duration_seconds", "required_power", "preferred_types", "loot_table", "loot_budget", "rank_xp")) {
            // Each of the seven keys is dropped from its own fresh copy, and the message names the
            // missing key when a check fails.
            assertNull(ExpeditionParser.parseExpedition(id, json(valid).also { it.remove(key) }), "without $key")
        }
        fun with(key: String, value: Int) = ExpeditionParser.parseExpedition(id, json(valid).also { it.addProperty(key, value) })
        // A tier outside 1 to 5, a zero duration or a zero required power gives null.
        assertNull(with("tier", 0))
        assertNull(with("tier", 6))
        assertNotNull(with("tier", 5))
        assertNull(with("duration_seconds", 0))
        assertNull(with("required_power", 0))
        assertNotNull(with("required_power", 1))
    }

    @Test
    fun `expedition party sizes and money are clamped, absent optional fields default`() {
        val e = ExpeditionParser.parseExpedition(id, json(valid).also {
            it.addProperty("max_party_size", 250); it.addProperty("min_party_size", 0); it.addProperty("poke_dollars", -5)
        })!!
        // A max party size of 250 clamps to 100, a min of 0 rises to 1 and negative money becomes
        // 0.
        assertEquals(listOf(100, 1, 0), listOf(e.maxPartySize, e.minPartySize, e.pokeDollars))
        val d = ExpeditionParser.parseExpedition(id, json(valid))!!
        // Without these keys, max party size is 6 and min is 1, and an empty loot_budget gives all
        // zeros.
        assertEquals(listOf(6, 1), listOf(d.maxPartySize, d.minPartySize))
        assertEquals(ExpeditionDefinition.LootBudget(0, 0, 0), d.lootBudget)
    }

    @Test
    fun `loot entries clamp counts, commands win over items, empty pools are dropped`() {
        val table = ExpeditionParser.parseLootTable(id, json("""{"pools": {
            "a": {"entries": [{"item": "stone", "count": [4, 2]}, {"item": "diamond", "count": [-2, -5]},
                              {"item": "emerald", "count": [3]}, {"item": "stone", "command": "say hi", "display": "Hi"},
                              {"weight": 5}]},
            "b": {"entries": [{"weight": 2}]},
            "c": {}}}"""))!!
        // Pool b's only entry has neither item nor command, and c has no entries, so both pools
        // are dropped.
        assertEquals(setOf("a"), table.pools.keys)
        val entries = table.pools.getValue("a").entries
        assertEquals(4, entries.size)
        // Count [4, 2] becomes 4 to 4, negative counts become 0 to 0, and a single value [3]
        // serves as both min and max.
        assertEquals(listOf(4 to 4, 0 to 0, 3 to 3), entries.take(3).map { it.minCount to it.maxCount })
        assertEquals(class_2960.method_60655("minecraft", "stone"), entries[0].item)
        assertEquals(null, entries[3].item)
        // An entry with both an item and a command keeps only the command.
        assertEquals("say hi", entries[3].command)
        // The four kept entries set no weight and total 4; the weight-5 entry with no item or
        // command is not counted.
        assertEquals(4, table.pools.getValue("a").totalWeight)
        // Without a pools object the whole table is rejected.
        assertNull(ExpeditionParser.parseLootTable(id, json("""{"entries": []}""")))
    }

    @Test
    fun `mode needs an id, and hazard_multiplier wins over hazard_reduction`() {
        assertNull(ExpeditionParser.parseMode(json("""{"name": "x"}""")))
        // A hazard_reduction of 0.25 gives a multiplier of 1 - 0.25 = 0.75. An explicit
        // hazard_multiplier replaces it, and with neither key the multiplier is 1.0.
        assertEquals(0.75, ExpeditionParser.parseMode(json("""{"id": "m", "hazard_reduction": 0.25}"""))!!.hazardMultiplier, 1e-9)
        assertEquals(0.5, ExpeditionParser.parseMode(json("""{"id": "m", "hazard_reduction": 0.25, "hazard_multiplier": 0.5}"""))!!.hazardMultiplier, 1e-9)
        assertEquals(1.0, ExpeditionParser.parseMode(json("""{"id": "m"}"""))!!.hazardMultiplier, 1e-9)
    }
}
