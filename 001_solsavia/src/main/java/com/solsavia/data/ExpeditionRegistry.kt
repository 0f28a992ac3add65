/*
 * Holds the expedition, loot table and mode definitions in memory and rebuilds them on each
 * resource reload. On a reload, datapack JSON is parsed first. Admin override files from
 * ExpeditionFileStore then replace any entry with the same id. Ids marked as deleted are removed
 * last, so a deletion beats both sources. Admin saves and deletes change the maps directly and
 * also persist through ExpeditionFileStore, so they take effect before the next reload.
 */
package com.solsavia.data

import com.solsavia.SolsaVia
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.minecraft.class_2960
import net.minecraft.class_3300
import net.minecraft.class_4013

object ExpeditionRegistry : class_4013 {
    private val GSON = Gson()
    /**
     * Keyed by the resource path with the folder prefix and ".json" removed, while modes are keyed
     * by the id the parsed mode carries.
     */
    private val expeditions = mutableMapOf<class_2960, ExpeditionDefinition>()
    private val lootTables = mutableMapOf<class_2960, LootTableDefinition>()
    private val modes = mutableMapOf<class_2960, BoardModeDefinition>()

    val ID = SolsaVia.id("expedition_loader")

    override fun method_14491(manager: class_3300) {
        // Load defaults from datapacks first
        loadFromDataPacks(manager)

        // Then overlay admin customizations
        ExpeditionFileStore.loadOverrides(
            onExpedition = { id, def -> expeditions[id] = def },
            onLootTable = { id, table -> lootTables[id] = table },
            onMode = { mode -> modes[mode.id] = mode }
        )

        // Apply deleted entries
        applyDeletions()

        SolsaVia.LOGGER.info(
            "Loaded {} expeditions, {} loot tables, {} modes",
            expeditions.size,
            lootTables.size,
            modes.size
        )
    }

    private fun loadFromDataPacks(manager: class_3300) {
        // All three maps are cleared before parsing, so entries from datapacks that are no longer
        // present drop out; the override and deletion passes rely on starting from this fresh
        // state.
        expeditions.clear()
        lootTables.clear()
        modes.clear()

        // Load expeditions from data
        loadKind(manager, "expeditions") { id, json ->
            ExpeditionParser.parseExpedition(id, json)?.let { expeditions[id] = it }
        }

        // Load loot tables
        loadKind(manager, "expedition_loot") { id, json ->
            ExpeditionParser.parseLootTable(id, json)?.let { lootTables[id] = it }
        }

        // Load modes
        loadKind(manager, "expedition_modes") { _, json ->
            ExpeditionParser.parseMode(json)?.let { modes[it.id] = it }
        }
    }

    private fun applyDeletions() {
        ExpeditionFileStore.getDeleted("expedition").forEach { expeditions.remove(ExpeditionParser.parseId(it)) }
        ExpeditionFileStore.getDeleted("loot_table").forEach { lootTables.remove(ExpeditionParser.parseId(it)) }
        ExpeditionFileStore.getDeleted("mode").forEach { modes.remove(ExpeditionParser.parseId(it)) }
    }

    /**
     * Turns each resource path into an id, for example "solsavia:expeditions/cave/deep.json" with
     * prefix "expeditions" becomes "solsavia:cave/deep". A file that fails to read or parse is
     * logged and skipped, and the remaining files still load.
     */
    private inline fun loadKind(manager: class_3300, prefix: String, accept: (class_2960, JsonObject) -> Unit) {
        manager.method_14488(prefix) { it.method_12832().endsWith(".json") }.forEach { (resourceId, resource) ->
            try {
                val json = resource.method_43039().use { reader -> GSON.fromJson(reader, JsonObject::class.java) }
                val id = class_2960.method_60655(
                    resourceId.method_12836(),
                    resourceId.method_12832().removePrefix("$prefix/").removeSuffix(".json")
                )
                accept(id, json)
            } catch (e: Exception) {
                SolsaVia.LOGGER.error("Failed to load {} {}", prefix, resourceId, e)
            }
        }
    }

    fun getExpedition(id: class_2960): ExpeditionDefinition? = expeditions[id]
    fun getLootTable(id: class_2960): LootTableDefinition? = lootTables[id]
    fun getMode(id: class_2960): BoardModeDefinition? = modes[id]
    /**
     * Matches every tier up to and including the given one, so tier 2 returns tier 1 and tier 2
     * entries but not tier 3.
     */
    fun getExpeditionsForTier(tier: Int): List<ExpeditionDefinition> =
        expeditions.values.filter { it.tier <= tier }
    fun getAllModes(): Collection<BoardModeDefinition> = modes.values

    // --- Admin CRUD Support ---

    fun serializeExpeditionsJson(): String = ExpeditionSerializer.serializeExpeditionsJson(expeditions)

    fun serializeLootTablesJson(): String = ExpeditionSerializer.serializeLootTablesJson(lootTables)

    fun serializeModesJson(): String = ExpeditionSerializer.serializeModesJson(modes)

    fun saveEntry(dataType: String, dataId: String, jsonData: String): Boolean {
        return try {
            val json = GSON.fromJson(jsonData, JsonObject::class.java)
            val id = ExpeditionParser.parseId(dataId)
            // The definition is parsed and stored in memory before anything is written. An unknown
            // dataType returns false here, and nothing is stored or persisted.
            val (subfolder, ok) = when (dataType) {
                "expedition" -> Pair("expeditions", ExpeditionParser.parseExpedition(id, json)?.also { expeditions[id] = it } != null)
                "loot_table" -> Pair("expedition_loot", ExpeditionParser.parseLootTable(id, json)?.also { lootTables[id] = it } != null)
                "mode" -> Pair("expedition_modes", ExpeditionParser.parseMode(json)?.also { modes[it.id] = it } != null)
                else -> return false
            }
            // A JSON that the parser rejects is neither persisted nor undeleted, although the
            // earlier stages may already have thrown and been caught below.
            if (!ok) return false
            ExpeditionFileStore.persist(subfolder, id, json)
            // This clears an earlier deletion mark, so applyDeletions on the next reload does not
            // remove the entry that was just saved.
            ExpeditionFileStore.unmarkDeleted(dataType, id)
            SolsaVia.LOGGER.info("Admin saved {} {}", dataType, dataId)
            true
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to save {} {}", dataType, dataId, e)
            false
        }
    }

    fun deleteEntry(dataType: String, dataId: String): Boolean {
        return try {
            val id = ExpeditionParser.parseId(dataId)
            val removed = when (dataType) {
                "expedition" -> expeditions.remove(id) != null
                "loot_table" -> lootTables.remove(id) != null
                "mode" -> modes.remove(id) != null
                else -> false
            }
            // The file store is updated only if the id was present in memory. Deleting an unknown
            // id or type returns false and records nothing.
            if (removed) {
                ExpeditionFileStore.delete(dataType, id)
                SolsaVia.LOGGER.info("Admin deleted {} {}", dataType, dataId)
            }
            removed
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to delete {} {}", dataType, dataId, e)
            false
        }
    }
}
