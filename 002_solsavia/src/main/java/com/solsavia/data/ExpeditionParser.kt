/*
 * Turns JSON objects into expedition, loot table and board mode definitions, reading each field
 * with a default or rejecting the whole object. parseExpedition returns null when a required value
 * is missing or when tier, duration or required power is out of range, and logs the reason through
 * logInvalid; parseMode returns null when its id is missing. parseLootTable keeps command entries
 * and item entries, drops malformed ones, and leaves out pools that end up empty. Ids go through
 * parseId, and the three hazard-mitigation maps share readStringListMap. The object holds no
 * state, so its methods can be called in any order.
 */
package com.solsavia.data

import com.solsavia.SolsaVia
import com.google.gson.JsonObject
import net.minecraft.class_2960
import net.minecraft.class_7923

object ExpeditionParser {

    /**
     * Parse an id string into a [class_2960], falling back to the mod's own
     * id helper when the string is not a valid identifier.
     */
    fun parseId(s: String): class_2960 =
        class_2960.method_12829(s) ?: SolsaVia.id(s)

    /**
     * Parse an expedition definition from JSON under the given id.
     * Returns null (and logs a warning) when a required field is missing or out of range.
     */
    fun parseExpedition(id: class_2960, json: JsonObject): ExpeditionDefinition? {
        // Each required field returns early through logInvalid, so only the first missing field is
        // logged, and the order of these checks decides which reason appears.
        val tier = json.get("tier")?.asInt ?: return logInvalid(id, "missing tier")
        val durationSeconds = json.get("duration_seconds")?.asInt ?: return logInvalid(id, "missing duration_seconds")
        val requiredPower = json.get("required_power")?.asInt ?: return logInvalid(id, "missing required_power")
        // A present but empty preferred_types array passes and gives an empty list; only an absent
        // key rejects the definition.
        val preferredTypes = json.getAsJsonArray("preferred_types")?.map { it.asString } ?: return logInvalid(id, "missing preferred_types")
        val lootTableStr = json.get("loot_table")?.asString ?: return logInvalid(id, "missing loot_table")
        val lootBudgetJson = json.getAsJsonObject("loot_budget") ?: return logInvalid(id, "missing loot_budget")
        val rankXp = json.get("rank_xp")?.asInt ?: return logInvalid(id, "missing rank_xp")

        // Range checks
        if (tier !in 1..5) return logInvalid(id, "tier must be 1-5")
        // Zero is rejected along with negatives for duration and required power, while rank_xp
        // gets no range check.
        if (durationSeconds <= 0) return logInvalid(id, "duration must be > 0")
        if (requiredPower <= 0) return logInvalid(id, "required_power must be > 0")

        // The optional fields from here on fall back to defaults instead of rejecting the
        // definition.
        val hazards = json.getAsJsonArray("hazards")?.map { it.asString } ?: emptyList()
        val maxPartySize = json.get("max_party_size")?.asInt ?: 6
        val minPartySize = json.get("min_party_size")?.asInt ?: 1

        // Only the loot_budget object itself is required; each tier missing from it counts as 0.
        val lootBudget = ExpeditionDefinition.LootBudget(
            common = lootBudgetJson.get("common")?.asInt ?: 0,
            uncommon = lootBudgetJson.get("uncommon")?.asInt ?: 0,
            rare = lootBudgetJson.get("rare")?.asInt ?: 0,
        )

        val displayJson = json.getAsJsonObject("display")
        val display = if (displayJson != null) {
            ExpeditionDefinition.DisplayInfo(
                name = displayJson.get("name")?.asString ?: "",
                description = displayJson.get("description")?.asString ?: "",
                icon = displayJson.get("icon")?.asString ?: "minecraft:paper",
            )
        } else {
            // When display is absent, the DisplayInfo constructor's own defaults apply rather than
            // the per-field fallbacks above.
            ExpeditionDefinition.DisplayInfo()
        }

        // Every key of hazard_penalties is copied as given; nothing checks that it appears in the
        // hazards list.
        val hazardPenalties = mutableMapOf<String, Double>()
        json.getAsJsonObject("hazard_penalties")?.let { penalties ->
            for ((key, value) in penalties.entrySet()) {
                hazardPenalties[key] = value.asDouble
            }
        }

        // Party sizes are clamped into 1..100, so 0 becomes 1 and 250 becomes 100, and a negative
        // poke_dollars becomes 0.
        return ExpeditionDefinition(
            id = id,
            tier = tier,
            durationSeconds = durationSeconds,
            requiredPower = requiredPower,
            preferredTypes = preferredTypes,
            hazards = hazards,
            maxPartySize = maxPartySize.coerceIn(1, 100),
            minPartySize = minPartySize.coerceIn(1, 100),
            lootTable = parseId(lootTableStr),
            lootBudget = lootBudget,
            rankXp = rankXp,
            pokeDollars = json.get("poke_dollars")?.asInt?.coerceAtLeast(0) ?: 0,
            display = display,
            hazardPenalties = hazardPenalties,
            hazardMitigatingTypes = readStringListMap(json, "hazard_mitigating_types"),
            hazardMitigatingSpecies = readStringListMap(json, "hazard_mitigating_species"),
            hazardMitigatingEggGroups = readStringListMap(json, "hazard_mitigating_egg_groups"),
            cooldownSeconds = json.get("cooldown_seconds")?.asInt ?: 0,
            repeatable = json.get("repeatable")?.asBoolean ?: true,
            minTep = json.get("min_tep")?.asInt ?: 0,
            isBoss = json.get("is_boss")?.asBoolean ?: false,
            entryCostItem = json.get("entry_cost_item")?.asString ?: "",
            entryCostCount = json.get("entry_cost_count")?.asInt ?: 0,
        )
    }

    /**
     * Parse a loot table definition from JSON under the given id.
     * Returns null when the "pools" object is missing; pools without entries are dropped.
     */
    fun parseLootTable(id: class_2960, json: JsonObject): LootTableDefinition? {
        // A table without a pools object yields null, while a table whose pools are all dropped
        // still yields a definition with an empty pool map.
        val poolsJson = json.getAsJsonObject("pools") ?: return null
        val pools = mutableMapOf<String, LootTableDefinition.LootPool>()

        for ((poolName, poolElement) in poolsJson.entrySet()) {
            val poolObj = poolElement.asJsonObject
            // Pools lacking an entries array are skipped without any log message.
            val entriesJson = poolObj.getAsJsonArray("entries") ?: continue
            val entries = mutableListOf<LootTableDefinition.LootEntry>()

            for (entryElement in entriesJson) {
                val entryObj = entryElement.asJsonObject
                val itemStr = entryObj.get("item")?.asString
                // entryLabel only names the entry in the count warning, and '?' stands in when
                // neither item nor command is given.
                val entryLabel = itemStr ?: entryObj.get("command")?.asString ?: "?"
                val weight = entryObj.get("weight")?.asInt ?: 1
                val countArr = entryObj.getAsJsonArray("count")
                // count may be [min] or [min, max]: a one-element array such as [3] gives min 3
                // and max 3, and a missing array gives 1 and 1.
                val declaredMin = countArr?.get(0)?.asInt ?: 1
                val declaredMax = countArr?.let { if (it.size() > 1) it[1].asInt else declaredMin }
                    ?: declaredMin
                // Clamp counts to a non-negative, non-inverted range
                val minCount = declaredMin.coerceAtLeast(0)
                // min is clamped first, so max is compared with the clamped min: [-2, -5] becomes
                // [0, 0] and [4, 2] becomes [4, 4].
                val maxCount = declaredMax.coerceAtLeast(minCount)
                // The warning fires only when clamping actually changed one of the two values.
                if (minCount != declaredMin || maxCount != declaredMax) {
                    SolsaVia.LOGGER.warn(
                        "Loot table {}, pool {}: count [{}, {}] of {} is invalid, using [{}, {}]",
                        id, poolName, declaredMin, declaredMax, entryLabel, minCount, maxCount
                    )
                }

                val commandStr = entryObj.get("command")?.asString
                // A non-blank command takes priority even when item is also set, and the entry is
                // stored with no item plus its display text and icon.
                if (!commandStr.isNullOrBlank()) {
                    entries.add(LootTableDefinition.LootEntry(
                        item = null,
                        weight = weight,
                        minCount = minCount,
                        maxCount = maxCount,
                        command = commandStr,
                        display = entryObj.get("display")?.asString ?: "",
                        icon = entryObj.get("icon")?.asString ?: "",
                    ))
                    continue
                }

                // An entry with neither a non-blank command nor an item is dropped without a log
                // message.
                if (itemStr == null) continue

                // Bare names get the minecraft namespace, so 'diamond' is parsed as
                // 'minecraft:diamond'; a string the id parser rejects gives null.
                val itemId = class_2960.method_12829(if (":" in itemStr) itemStr else "minecraft:$itemStr")
                if (itemId == null) {
                    SolsaVia.LOGGER.warn(
                        "Loot table {}, pool {}: skipping malformed item id '{}'",
                        id, poolName, itemStr
                    )
                    continue
                }

                // An id missing from the item registry only produces a warning, and the entry is
                // still added below; the warning text states that rolls on it give nothing.
                if (!class_7923.field_41178.method_10250(itemId)) {
                    SolsaVia.LOGGER.warn(
                        "Loot table {}, pool {}: unknown item '{}' (typo, or its mod is not installed); rolls on it give nothing",
                        id, poolName, itemId
                    )
                }

                entries.add(LootTableDefinition.LootEntry(
                    item = itemId,
                    weight = weight,
                    minCount = minCount,
                    maxCount = maxCount
                ))
            }

            // Pools whose entries were all skipped are left out of the table.
            if (entries.isNotEmpty()) {
                pools[poolName] = LootTableDefinition.LootPool(entries)
            }
        }

        return LootTableDefinition(pools = pools)
    }

    /**
     * The generic return type lets one call end any elvis chain above, whatever the field's type,
     * and it always returns null after logging.
     */
    private fun <T> logInvalid(id: class_2960, reason: String): T? {
        SolsaVia.LOGGER.warn("Invalid expedition {}: {}", id, reason)
        return null
    }

    /** Parse a board mode definition from JSON. The mode id is read from the "id" field. */
    fun parseMode(json: JsonObject): BoardModeDefinition? {
        // A missing id field makes the whole mode null, and unlike parseExpedition no warning is
        // logged.
        val id = parseId(json.get("id")?.asString ?: return null)
        // hazard_multiplier takes priority over hazard_reduction, which becomes a multiplier of 1
        // minus its value, so a reduction of 0.25 gives 0.75; with neither key present, 1.0
        // applies.
        return BoardModeDefinition(
            id = id,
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
            hazardMultiplier = json.get("hazard_multiplier")?.asDouble
                ?: json.get("hazard_reduction")?.asDouble?.let { 1.0 - it }
                ?: 1.0,
            exhaustionMultiplier = json.get("exhaustion_multiplier")?.asInt ?: 1,
            pokemonXpMultiplier = json.get("pokemon_xp_multiplier")?.asDouble ?: 1.0,
        )
    }

    /**
     * Read an optional `{ "<key>": ["<value>", ...], ... }` sub-object as a map of keys to
     * string lists. A missing sub-object yields an empty map; non-array values are skipped,
     * as are non-primitive array elements. Used by all three of the per-expedition
     * hazard-mitigation maps.
     */
    private fun readStringListMap(json: JsonObject, key: String): Map<String, List<String>> {
        val obj = json.getAsJsonObject(key) ?: return emptyMap()
        val out = mutableMapOf<String, List<String>>()
        // Categories keep their JSON keys unchanged, and an empty array gives an empty list rather
        // than dropping the category.
        for ((category, arrEl) in obj.entrySet()) {
            if (!arrEl.isJsonArray) continue
            out[category] = arrEl.asJsonArray.mapNotNull { if (it.isJsonPrimitive) it.asString else null }
        }
        return out
    }
}
