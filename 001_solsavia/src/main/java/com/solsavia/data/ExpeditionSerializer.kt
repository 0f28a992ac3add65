/*
 * Turns expedition, loot-table and board-mode definitions into Gson JSON trees and renders them as
 * indented text. Each of the three *Json methods builds one root object keyed by the identifier
 * strings, filling each value from the matching per-definition builder. Those builders return
 * JsonObject rather than text, so callers can embed their output elsewhere. Optional sections are
 * left out entirely when they are empty. The only shared state is the single Gson instance used
 * for rendering.
 */
package com.solsavia.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_2960

/**
 * Serializes expedition, loot table and board mode definitions to plain Gson JSON.
 * Identifiers are written as their `toString()` form.
 */
object ExpeditionSerializer {
    /**
     * All three *Json methods render through this one instance, so their output uses the
     * multi-line, indented layout that pretty printing produces.
     */
    val PRETTY_GSON: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Keys are added in the map's iteration order. If two identifiers share the same toString
     * form, JsonObject.add keeps only the later value.
     */
    fun serializeExpeditionsJson(expeditions: Map<class_2960, ExpeditionDefinition>): String {
        val root = JsonObject()
        for ((id, def) in expeditions) {
            root.add(id.toString(), serializeExpedition(def))
        }
        return PRETTY_GSON.toJson(root)
    }

    fun serializeLootTablesJson(lootTables: Map<class_2960, LootTableDefinition>): String {
        val root = JsonObject()
        for ((id, table) in lootTables) {
            root.add(id.toString(), serializeLootTable(table))
        }
        return PRETTY_GSON.toJson(root)
    }

    fun serializeModesJson(modes: Map<class_2960, BoardModeDefinition>): String {
        val root = JsonObject()
        for ((id, mode) in modes) {
            root.add(id.toString(), serializeMode(mode))
        }
        return PRETTY_GSON.toJson(root)
    }

    /**
     * Core fields are always written, in the order added here. Hazard penalties, the three
     * mitigation maps and the entry cost appear only when their source is non-empty.
     */
    fun serializeExpedition(def: ExpeditionDefinition): JsonObject {
        val json = JsonObject()
        json.addProperty("tier", def.tier)
        json.addProperty("duration_seconds", def.durationSeconds)
        json.addProperty("required_power", def.requiredPower)

        val typesArray = JsonArray()
        for (t in def.preferredTypes) typesArray.add(t)
        json.add("preferred_types", typesArray)

        val hazardsArray = JsonArray()
        for (h in def.hazards) hazardsArray.add(h)
        json.add("hazards", hazardsArray)

        json.addProperty("max_party_size", def.maxPartySize)
        json.addProperty("min_party_size", def.minPartySize)
        json.addProperty("loot_table", def.lootTable.toString())

        val lootBudget = JsonObject()
        lootBudget.addProperty("common", def.lootBudget.common)
        lootBudget.addProperty("uncommon", def.lootBudget.uncommon)
        lootBudget.addProperty("rare", def.lootBudget.rare)
        json.add("loot_budget", lootBudget)

        json.addProperty("rank_xp", def.rankXp)
        json.addProperty("poke_dollars", def.pokeDollars)

        val displayJson = JsonObject()
        displayJson.addProperty("name", def.display.name)
        displayJson.addProperty("description", def.display.description)
        displayJson.addProperty("icon", def.display.icon)
        json.add("display", displayJson)

        if (def.hazardPenalties.isNotEmpty()) {
            val hp = JsonObject()
            // Each delta is widened to Double before writing. For example, a Float 0.1f would
            // appear as 0.10000000149011612.
            for ((hazard, delta) in def.hazardPenalties) hp.addProperty(hazard, delta.toDouble())
            json.add("hazard_penalties", hp)
        }

        writeStringListMap(json, "hazard_mitigating_types", def.hazardMitigatingTypes)
        writeStringListMap(json, "hazard_mitigating_species", def.hazardMitigatingSpecies)
        writeStringListMap(json, "hazard_mitigating_egg_groups", def.hazardMitigatingEggGroups)

        json.addProperty("cooldown_seconds", def.cooldownSeconds)
        json.addProperty("repeatable", def.repeatable)
        json.addProperty("min_tep", def.minTep)
        json.addProperty("is_boss", def.isBoss)

        // The item and its count are written as a pair only when the item string is non-empty, so
        // a count with no item is dropped.
        if (def.entryCostItem.isNotEmpty()) {
            json.addProperty("entry_cost_item", def.entryCostItem)
            json.addProperty("entry_cost_count", def.entryCostCount)
        }

        return json
    }

    fun serializeLootTable(table: LootTableDefinition): JsonObject {
        val json = JsonObject()
        val poolsJson = JsonObject()
        for ((poolName, pool) in table.pools) {
            val poolJson = JsonObject()
            val entriesArray = JsonArray()
            for (entry in pool.entries) {
                val entryJson = JsonObject()
                // Command entries carry the command plus display and icon only when those are
                // non-blank, and no item key. Item entries carry only the item identifier. Both
                // kinds get weight and count.
                if (entry.isCommand) {
                    entryJson.addProperty("command", entry.command)
                    if (entry.display.isNotBlank()) entryJson.addProperty("display", entry.display)
                    if (entry.icon.isNotBlank()) entryJson.addProperty("icon", entry.icon)
                } else {
                    entryJson.addProperty("item", entry.item.toString())
                }
                entryJson.addProperty("weight", entry.weight)
                // The count range becomes a two-element array, for example minCount 1 and maxCount
                // 3 give [1,3]. The order of the two bounds is not checked.
                val countArr = JsonArray()
                countArr.add(entry.minCount)
                countArr.add(entry.maxCount)
                entryJson.add("count", countArr)
                entriesArray.add(entryJson)
            }
            poolJson.add("entries", entriesArray)
            // Pools are keyed by name, so a repeated name replaces the earlier pool's JSON.
            poolsJson.add(poolName, poolJson)
        }
        json.add("pools", poolsJson)
        return json
    }

    /**
     * The id written inside the object comes from mode.id. It is separate from the map key that
     * serializeModesJson uses, so the two can differ.
     */
    fun serializeMode(mode: BoardModeDefinition): JsonObject {
        val json = JsonObject()
        json.addProperty("id", mode.id.toString())
        json.addProperty("translation_key", mode.translationKey)
        json.addProperty("name", mode.name)
        json.addProperty("description", mode.description)
        json.addProperty("duration_multiplier", mode.durationMultiplier)
        json.addProperty("loot_roll_multiplier", mode.lootRollMultiplier)
        json.addProperty("rare_weight_multiplier", mode.rareWeightMultiplier)
        json.addProperty("success_cap_override", mode.successCapOverride)
        json.addProperty("great_chance_adjust", mode.greatChanceAdjust)
        json.addProperty("type_bonus_override", mode.typeBonusOverride)
        json.addProperty("type_bonus_cap", mode.typeBonusCap)
        json.addProperty("non_matching_penalty", mode.nonMatchingPenalty)
        json.addProperty("slot_bonus", mode.slotBonus)
        json.addProperty("hazard_multiplier", mode.hazardMultiplier)
        json.addProperty("exhaustion_multiplier", mode.exhaustionMultiplier)
        json.addProperty("pokemon_xp_multiplier", mode.pokemonXpMultiplier)
        return json
    }

    /**
     * An empty map writes nothing, so the key is absent rather than an empty object. Otherwise
     * each map key holds a JSON array of its strings, in list order.
     */
    private fun writeStringListMap(json: JsonObject, key: String, src: Map<String, List<String>>) {
        if (src.isEmpty()) return
        val j = JsonObject()
        for ((hazard, list) in src) {
            val a = JsonArray()
            for (v in list) a.add(v)
            j.add(hazard, a)
        }
        json.add(key, j)
    }
}
