/*
 * Turns JSON objects into expedition, loot table and board mode definitions. parseExpedition needs
 * seven keys and range-checks three values, stopping through logInvalid at the first failure, then
 * fills optional fields with defaults. Its loot_table string goes through parseId, which parseMode
 * also uses for its id. parseLootTable builds named pools of weighted entries, and
 * readStringListMap turns objects of arrays into string-list maps for the hazard mitigation
 * fields. No state is kept between calls, so the methods can be called in any order.
 */
package com.solsavia.data

import com.solsavia.SolsaVia
import com.google.gson.JsonObject
import net.minecraft.class_2960

/**
 * Parses raw JSON into data models.
 * Invalid expeditions are logged and yield null.
 */
object ExpeditionParser {

    fun parseId(s: String): class_2960 {
        // When method_12829 yields null for s, the string is passed to SolsaVia.id
        // instead.
        return class_2960.method_12829(s) ?: SolsaVia.id(s)
    }

    fun parseExpedition(id: class_2960, json: JsonObject): ExpeditionDefinition? {
        // Each required key is checked in turn. The first missing one makes the whole result null,
        // so later keys are not read and only that one reason is logged.
        val tier = json.get("tier")?.asInt ?: return logInvalid(id, "missing tier")
        val duration = json.get("duration_seconds")?.asInt ?: return logInvalid(id, "missing duration_seconds")
        val power = json.get("required_power")?.asInt ?: return logInvalid(id, "missing required_power")
        // preferred_types must be an array whose elements are read as strings. An empty array is
        // accepted.
        val types = json.getAsJsonArray("preferred_types")?.map { it.asString } ?: return logInvalid(id, "missing preferred_types")
        val lootTableStr = json.get("loot_table")?.asString ?: return logInvalid(id, "missing loot_table")
        // The loot_budget object itself is required, but its three counts may all be absent and
        // then default to 0.
        val budgetObj = json.getAsJsonObject("loot_budget") ?: return logInvalid(id, "missing loot_budget")
        val rankXp = json.get("rank_xp")?.asInt ?: return logInvalid(id, "missing rank_xp")

        // Validation
        if (tier !in 1..5) return logInvalid(id, "tier must be 1-5")
        // Only tier, duration and power are range-checked, so tier 6 or a duration of 0 yields
        // null. rank_xp and the budget counts may be zero or negative.
        if (duration <= 0) return logInvalid(id, "duration must be > 0")
        if (power <= 0) return logInvalid(id, "required_power must be > 0")

        val hazards = json.getAsJsonArray("hazards")?.map { it.asString } ?: emptyList()
        // Party sizes default to 6 and 1 and are each clamped to 1..100 when the definition is
        // built, so a max of 0 becomes 1 and 250 becomes 100. The two limits are clamped
        // independently of each other.
        val maxParty = json.get("max_party_size")?.asInt ?: 6
        val minParty = json.get("min_party_size")?.asInt ?: 1

        val common = budgetObj.get("common")?.asInt ?: 0
        val uncommon = budgetObj.get("uncommon")?.asInt ?: 0
        val rare = budgetObj.get("rare")?.asInt ?: 0

        val budget = ExpeditionDefinition.LootBudget(common, uncommon, rare)
        val displayObj = json.getAsJsonObject("display")
        // Without a display object, DisplayInfo's no-argument defaults apply. With one, a missing
        // name or description becomes empty and a missing icon becomes minecraft:paper.
        val display = if (displayObj != null) {
            ExpeditionDefinition.DisplayInfo(
                name = displayObj.get("name")?.asString ?: "",
                description = displayObj.get("description")?.asString ?: "",
                icon = displayObj.get("icon")?.asString ?: "minecraft:paper",
            )
        } else {
            ExpeditionDefinition.DisplayInfo()
        }
        // Each member of hazard_penalties becomes a name-to-number pair. A missing object gives an
        // empty map.
        val hazardPenalties = json.getAsJsonObject("hazard_penalties")?.let { obj ->
            val map = mutableMapOf<String, Double>()
            obj.entrySet().forEach { (k, v) -> map[k] = v.asDouble }
            map
        } ?: emptyMap<String, Double>()

        val lootTableId = parseId(lootTableStr)

        // Negative amounts are raised to 0, so -5 becomes 0, and an absent key also gives 0.
        val pokeDollars = json.get("poke_dollars")?.asInt?.coerceAtLeast(0) ?: 0
        val hazardMitigatingTypes = readStringListMap(json, "hazard_mitigating_types")
        val hazardMitigatingSpecies = readStringListMap(json, "hazard_mitigating_species")
        val hazardMitigatingEggGroups = readStringListMap(json, "hazard_mitigating_egg_groups")
        val cooldown = json.get("cooldown_seconds")?.asInt ?: 0

        // An expedition is repeatable unless the key says false, and it is not a boss unless the
        // key says true.
        val repeatable = json.get("repeatable")?.asBoolean ?: true
        val minTep = json.get("min_tep")?.asInt ?: 0
        val isBoss = json.get("is_boss")?.asBoolean ?: false
        val entryCostItem = json.get("entry_cost_item")?.asString ?: ""
        val entryCostCount = json.get("entry_cost_count")?.asInt ?: 0

        return ExpeditionDefinition(
            id = id,
            tier = tier,
            durationSeconds = duration,
            requiredPower = power,
            preferredTypes = types,
            hazards = hazards,
            maxPartySize = maxParty.coerceIn(1, 100),
            minPartySize = minParty.coerceIn(1, 100),
            lootTable = lootTableId,
            lootBudget = budget,
            rankXp = rankXp,
            pokeDollars = pokeDollars,
            display = display,
            hazardPenalties = hazardPenalties,
            hazardMitigatingTypes = hazardMitigatingTypes,
            hazardMitigatingSpecies = hazardMitigatingSpecies,
            hazardMitigatingEggGroups = hazardMitigatingEggGroups,
            cooldownSeconds = cooldown,
            repeatable = repeatable,
            minTep = minTep,
            isBoss = isBoss,
            entryCostItem = entryCostItem,
            entryCostCount = entryCostCount,
        )
    }

    /**
     * Returns null only when pools is missing, and otherwise a definition that may hold no pools.
     * A pool is left out when it lacks an entries array, or when none of its entries has a command
     * or an item.
     */
    fun parseLootTable(json: JsonObject): LootTableDefinition? {
        val poolsObj = json.getAsJsonObject("pools") ?: return null
        val pools = mutableMapOf<String, LootTableDefinition.LootPool>()

        for ((poolName, poolElement) in poolsObj.entrySet()) {
            val poolObj = poolElement.asJsonObject
            val entriesArr = poolObj.getAsJsonArray("entries") ?: continue
            val entries = mutableListOf<LootTableDefinition.LootEntry>()

            for (entryElement in entriesArr) {
                val entryObj = entryElement.asJsonObject
                val weight = entryObj.get("weight")?.asInt ?: 1
                val countArr = entryObj.getAsJsonArray("count")
                // count is read as a [min, max] pair, so [2, 5] gives min 2 and max 5. A missing
                // array gives 1 and 1.
                val minCount = countArr?.get(0)?.asInt ?: 1
                val maxCount = countArr?.get(1)?.asInt ?: 1

                // A non-blank command makes this a command entry instead of an item entry
                val command = entryObj.get("command")?.asString
                // Command entries carry no item id and take display and icon strings, which
                // default to empty.
                if (!command.isNullOrBlank()) {
                    val display = entryObj.get("display")?.asString ?: ""
                    val icon = entryObj.get("icon")?.asString ?: ""
                    entries.add(LootTableDefinition.LootEntry(null, weight, minCount, maxCount, command, display, icon))
                    continue
                }

                // An entry that has neither a non-blank command nor an item is skipped.
                val itemStr = entryObj.get("item")?.asString ?: continue
                // A string with a colon is split at colons and its first two parts become
                // namespace and path, so "mymod:gem" gives mymod and gem. A bare "diamond" is
                // placed under minecraft.
                val entryId = if (itemStr.contains(":")) {
                    val parts = itemStr.split(":")
                    class_2960.method_60655(parts[0], parts[1])
                } else {
                    class_2960.method_60655("minecraft", itemStr)
                }

                entries.add(LootTableDefinition.LootEntry(entryId, weight, minCount, maxCount))
            }

            // Pools whose entries were all skipped are not stored.
            if (entries.isNotEmpty()) {
                pools[poolName] = LootTableDefinition.LootPool(entries)
            }
        }

        return LootTableDefinition(pools)
    }

    /**
     * Only id is required. Other fields default to 1.0 for the multipliers, 0 for the adjustments,
     * penalty and slot bonus, and -1.0 for the override and cap fields.
     */
    fun parseMode(json: JsonObject): BoardModeDefinition? {
        val idStr = json.get("id")?.asString ?: return null
        val modeId = parseId(idStr)
        // With hazard_reduction 0.25 and no hazard_multiplier, hazardMultiplier becomes 0.75.
        return BoardModeDefinition(
            id = modeId,
            translationKey = json.get("translation_key")?.asString ?: "",
            name = json.get("name")?.asString ?: "",
            description = json.get("description")?.asString ?: "",
            durationMultiplier = json.get("duration_multiplier")?.asDouble ?: 1.0,
            lootRollMultiplier = json.get("loot_roll_multiplier")?.asDouble ?: 1.0,
            rareWeightMultiplier = json.get("rare_weight_multiplier")?.asDouble ?: 1.0,
            successCapOverride = json.get("success_cap_override")?.asDouble ?: -1.0,
            greatChanceAdjust = json.get("great_chance_adjust")?.asDouble ?: 0.0,
            typeBonusOverride = json.get("type_bonus_override")?.asDouble ?: -1.0,
            typeBonusCap = json.get("type_bonus_cap")?.asDouble ?: -1.0,
            nonMatchingPenalty = json.get("non_matching_penalty")?.asDouble ?: 0.0,
            slotBonus = json.get("slot_bonus")?.asInt ?: 0,
            // Accept either key; hazard_multiplier wins, and
            // hazard_reduction is converted to a multiplier.
            hazardMultiplier = json.get("hazard_multiplier")?.asDouble
                ?: json.get("hazard_reduction")?.let { 1.0 - it.asDouble }
                ?: 1.0,
            exhaustionMultiplier = json.get("exhaustion_multiplier")?.asInt ?: 1,
            pokemonXpMultiplier = json.get("pokemon_xp_multiplier")?.asDouble ?: 1.0,
        )
    }

    /**
     * A missing object gives an empty map. Keys whose value is not an array are skipped, and
     * non-primitive elements inside an array are dropped, so {"fire": ["rain", {}, 3]} yields fire
     * mapped to [rain, 3].
     */
    private fun readStringListMap(json: JsonObject, key: String): Map<String, List<String>> {
        val obj = json.getAsJsonObject(key) ?: return emptyMap()
        val out = mutableMapOf<String, List<String>>()
        for ((k, arr) in obj.entrySet()) {
            if (!arr.isJsonArray) continue
            out[k] = arr.asJsonArray.mapNotNull { el ->
                if (el.isJsonPrimitive) el.asString else null
            }
        }
        return out
    }

    /**
     * The generic return type lets each required-field check in parseExpedition return directly
     * from its elvis expression, with T taken as the expedition type. The method logs the id and
     * reason as a warning and then returns null.
     */
    private fun <T> logInvalid(id: class_2960, reason: String): T? {
        SolsaVia.LOGGER.warn("Invalid expedition {}: {}", id, reason)
        return null
    }
}
