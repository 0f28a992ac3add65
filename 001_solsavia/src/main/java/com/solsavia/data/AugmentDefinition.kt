/*
 * Holds the augment definitions, each a set of stat multipliers and bonuses tied to a required
 * item, in an in-memory registry keyed by bare id. init fills the registry with the five built-in
 * defaults and then lays JSON files from the config directory over them. saveEntry and deleteEntry
 * change the registry and the matching file together. toJson and fromJson are the one mapping
 * between the fields and the snake_case JSON keys, used for disk, saving and serializeAllJson.
 */
package com.solsavia.data

import com.solsavia.SolsaVia
import java.io.File

/**
 * Every stat field defaults to a neutral value, 1.0 for multipliers and 0 for bonuses and
 * reductions, so an entry that sets only one field leaves all the others neutral.
 */
data class AugmentDefinition(
    val id: String,
    val name: String,
    val description: String,
    val icon: String,
    val color: Int,
    val requiredItem: String,
    val requiredCount: Int = 1,
    val speedMultiplier: Double = 1.0,
    val lootQuantityMultiplier: Double = 1.0,
    val lootQualityBonus: Double = 0.0,
    val tepBonus: Double = 0.0,
    val successBonus: Double = 0.0,
    val fatigueReduction: Int = 0,
    val xpMultiplier: Double = 1.0
) {
    companion object {
        /**
         * Filled by init and saveEntry and trimmed by deleteEntry; its keys never carry the
         * "cobblemon_expeditions:" prefix.
         */
        private val registry = mutableMapOf<String, AugmentDefinition>()

        /**
         * Builds a new map on each call; the positional arguments after the two keys are icon,
         * color, requiredItem and requiredCount.
         */
        fun getDefaults(): Map<String, AugmentDefinition> = mapOf(
            "swift_feather" to AugmentDefinition(
                "swift_feather",
                "augment.cobblemon_expeditions.swift_feather",
                "augment.cobblemon_expeditions.swift_feather.desc",
                "✦", 0x44DDAA, "minecraft:feather", 16,
                speedMultiplier = 0.85
            ),
            "lucky_charm" to AugmentDefinition(
                "lucky_charm",
                "augment.cobblemon_expeditions.lucky_charm",
                "augment.cobblemon_expeditions.lucky_charm.desc",
                "✦", 0xFFAA00, "minecraft:rabbit_foot", 4,
                lootQuantityMultiplier = 1.1,
                lootQualityBonus = 0.15
            ),
            "power_crystal" to AugmentDefinition(
                "power_crystal",
                "augment.cobblemon_expeditions.power_crystal",
                "augment.cobblemon_expeditions.power_crystal.desc",
                "✦", 0xFF5555, "minecraft:amethyst_shard", 16,
                tepBonus = 5.0,
                successBonus = 0.05
            ),
            "soothing_bell" to AugmentDefinition(
                "soothing_bell",
                "augment.cobblemon_expeditions.soothing_bell",
                "augment.cobblemon_expeditions.soothing_bell.desc",
                "✦", 0x55CCFF, "minecraft:bell", 1,
                fatigueReduction = 1
            ),
            "scholars_lens" to AugmentDefinition(
                "scholars_lens",
                "augment.cobblemon_expeditions.scholars_lens",
                "augment.cobblemon_expeditions.scholars_lens.desc",
                "✦", 0xAAAAFF, "minecraft:spyglass", 1,
                xpMultiplier = 1.25
            )
        )

        fun init() {
            // Clearing first makes a repeat init drop runtime-only entries; defaults go in before
            // the config so a file with the same id replaces the built-in one.
            registry.clear()
            registry.putAll(getDefaults())
            loadFromConfig()
            SolsaVia.LOGGER.info("Loaded {} augment definitions", registry.size)
        }

        private fun loadFromConfig() {
            try {
                val dir = File("config/cobblemon_expeditions/augments")
                // On the first run the defaults are written out and nothing is read back, since
                // the registry already holds them.
                if (!dir.exists()) {
                    dir.mkdirs()
                    getDefaults().forEach { (id, def) ->
                        File(dir, "$id.json").writeText(GSON.toJson(toJson(def)))
                    }
                    return
                }
                // A null listing loads nothing and non-.json files are skipped. The registry key
                // is the id inside the JSON, not the file name, so when two files share an id the
                // one listed later wins.
                dir.listFiles()?.filter { it.extension == "json" }?.forEach { file ->
                    try {
                        val json = GSON.fromJson(file.readText(), com.google.gson.JsonObject::class.java)
                        val def = fromJson(json)
                        if (def != null) registry[def.id] = def
                    } catch (e: Exception) {
                        SolsaVia.LOGGER.warn("Failed to load augment from ${file.name}", e)
                    }
                }
            } catch (e: Exception) {
                SolsaVia.LOGGER.warn("Failed to load augment config", e)
            }
        }

        fun get(id: String): AugmentDefinition? = registry[id]

        fun getAll(): Map<String, AugmentDefinition> = registry.toMap()

        fun toJson(def: AugmentDefinition): com.google.gson.JsonObject {
            val obj = com.google.gson.JsonObject()
            obj.addProperty("id", def.id)
            obj.addProperty("name", def.name)
            obj.addProperty("description", def.description)
            obj.addProperty("icon", def.icon)
            obj.addProperty("color", def.color)
            obj.addProperty("required_item", def.requiredItem)
            obj.addProperty("required_count", def.requiredCount)
            obj.addProperty("speed_multiplier", def.speedMultiplier)
            obj.addProperty("loot_quantity_multiplier", def.lootQuantityMultiplier)
            obj.addProperty("loot_quality_bonus", def.lootQualityBonus)
            obj.addProperty("tep_bonus", def.tepBonus)
            obj.addProperty("success_bonus", def.successBonus)
            obj.addProperty("fatigue_reduction", def.fatigueReduction)
            obj.addProperty("xp_multiplier", def.xpMultiplier)
            return obj
        }

        fun fromJson(obj: com.google.gson.JsonObject): AugmentDefinition? {
            // Only "id" is required and a missing id yields null. Other missing keys fall back,
            // e.g. name becomes "augment.cobblemon_expeditions.<id>". A value of the wrong JSON
            // type throws, and both callers catch that.
            val id = obj.get("id")?.asString ?: return null
            return AugmentDefinition(
                id = id,
                name = obj.get("name")?.asString ?: "augment.cobblemon_expeditions.$id",
                description = obj.get("description")?.asString ?: "augment.cobblemon_expeditions.$id.desc",
                icon = obj.get("icon")?.asString ?: "✦",
                color = obj.get("color")?.asInt ?: 0xCCCCCC,
                requiredItem = obj.get("required_item")?.asString ?: "minecraft:stone",
                requiredCount = obj.get("required_count")?.asInt ?: 1,
                speedMultiplier = obj.get("speed_multiplier")?.asDouble ?: 1.0,
                lootQuantityMultiplier = obj.get("loot_quantity_multiplier")?.asDouble ?: 1.0,
                lootQualityBonus = obj.get("loot_quality_bonus")?.asDouble ?: 0.0,
                tepBonus = obj.get("tep_bonus")?.asDouble ?: 0.0,
                successBonus = obj.get("success_bonus")?.asDouble ?: 0.0,
                fatigueReduction = obj.get("fatigue_reduction")?.asInt ?: 0,
                xpMultiplier = obj.get("xp_multiplier")?.asDouble ?: 1.0
            )
        }

        /**
         * The id parameter only appears in the log message; the stored id is the one inside
         * jsonData.
         */
        fun saveEntry(id: String, jsonData: String): Boolean {
            return try {
                val json = GSON.fromJson(jsonData, com.google.gson.JsonObject::class.java)
                val def = fromJson(json) ?: return false
                val dir = File("config/cobblemon_expeditions/augments")
                // The file check runs before the registry is touched, so an id such as "../x"
                // leaves the registry unchanged and returns false.
                val file = entryFile(dir, def.id) ?: return false
                // The registry is updated before the write, so if the write throws, false comes
                // back while the new entry stays in memory.
                registry[def.id] = def
                dir.mkdirs()
                file.writeText(GSON.toJson(toJson(def)))
                true
            } catch (e: Exception) {
                SolsaVia.LOGGER.error("Failed to save augment $id", e)
                false
            }
        }

        fun deleteEntry(id: String): Boolean {
            return try {
                // "cobblemon_expeditions:lucky_charm" becomes "lucky_charm"; an id with no colon
                // is kept whole.
                val cleanId = id.substringAfter(":")
                val file = entryFile(File("config/cobblemon_expeditions/augments"), cleanId) ?: return false
                registry.remove(cleanId)
                // A missing file counts as success. A deleted built-in id returns at the next
                // init, because init always reinserts the defaults.
                if (file.exists()) file.delete() else true
            } catch (e: Exception) {
                SolsaVia.LOGGER.error("Failed to delete augment $id", e)
                false
            }
        }

        fun serializeAllJson(): String {
            val obj = com.google.gson.JsonObject()
            // Keys get the namespace prefix, which deleteEntry strips again.
            registry.forEach { (id, def) -> obj.add("cobblemon_expeditions:$id", toJson(def)) }
            return GSON.toJson(obj)
        }

        /**
         * Canonical paths resolve ".." and symlinks, and the parent must equal the directory
         * itself, so ids that reach into a subdirectory, such as "a/b", are rejected too.
         */
        private fun entryFile(dir: File, id: String): File? {
            val base = dir.canonicalFile
            val file = File(base, "$id.json").canonicalFile
            return if (file.parentFile == base) file else null
        }

        private val GSON = com.google.gson.Gson()
    }
}
