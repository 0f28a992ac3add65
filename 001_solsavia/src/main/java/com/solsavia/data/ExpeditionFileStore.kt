package com.solsavia.data

import com.solsavia.SolsaVia
import com.solsavia.platform.Platforms
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_2960
import java.io.File
import java.nio.file.Path

/**
 * File-based persistence for expeditions, loot tables and modes stored as individual JSON files.
 *
 * Files are stored in `config/cobblemon_expeditions/expeditions/{id}.json`,
 * `config/cobblemon_expeditions/expedition_loot/{id}.json` and
 * `config/cobblemon_expeditions/expedition_modes/{id}.json`.
 *
 * Deleted entries are recorded per data type in `deleted_defaults.json`.
 */
object ExpeditionFileStore {

    /**
     * Used only for reading JSON; every write goes through ExpeditionSerializer.PRETTY_GSON.
     */
    private val GSON = Gson()

    /**
     * Resolved again on every call, so each read and write uses whatever
     * Platforms.get().configDir() returns at that moment.
     */
    private fun configRoot(): Path =
        Platforms.get().configDir().resolve("cobblemon_expeditions")

    /**
     * Overwrites {subfolder}/{method_12832()}.json with the pretty-printed object and creates
     * missing folders first; any exception is logged, not thrown, so callers get no signal of
     * failure.
     */
    fun persist(subfolder: String, id: class_2960, json: JsonObject) {
        try {
            val dir = configRoot().resolve(subfolder)
            dir.toFile().mkdirs()
            val file = dir.resolve("${id.method_12832()}.json").toFile()
            file.writeText(ExpeditionSerializer.PRETTY_GSON.toJson(json))
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to persist {}/{}", subfolder, id, e)
        }
    }

    /**
     * Accepts only the dataType keys handled by subfolderFor; any other key returns early without
     * touching the manifest.
     */
    fun delete(dataType: String, id: class_2960) {
        try {
            val subfolder = subfolderFor(dataType) ?: return
            val file = configRoot().resolve(subfolder).resolve("${id.method_12832()}.json").toFile()
            if (file.exists()) file.delete()
            // Runs even when no file existed, so an id that was never persisted is still recorded
            // as deleted for this dataType.
            markDeleted(dataType, id)
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to delete file for {}/{}", dataType, id, e)
        }
    }

    private val manifestFile: File
        get() = configRoot().resolve("deleted_defaults.json").toFile()

    /**
     * Reads the manifest from disk on each call, with no caching, so concurrent read-modify-write
     * calls can overwrite each other.
     */
    private fun loadManifest(): MutableMap<String, MutableSet<String>> {
        // A missing file, a JSON null, or any read or parse error all give an empty map; errors
        // are also logged.
        if (!manifestFile.exists()) return mutableMapOf()
        return try {
            val json = GSON.fromJson(manifestFile.readText(), JsonObject::class.java) ?: return mutableMapOf()
            val result = mutableMapOf<String, MutableSet<String>>()
            for ((key, value) in json.entrySet()) {
                // Entries whose value is not an array are dropped, and array elements that cannot
                // be read as strings are skipped.
                if (value.isJsonArray) {
                    result[key] = value.asJsonArray.mapNotNull { runCatching { it.asString }.getOrNull() }.toMutableSet()
                }
            }
            result
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to load deletion manifest", e)
            mutableMapOf()
        }
    }

    private fun saveManifest(manifest: Map<String, Set<String>>) {
        try {
            val json = JsonObject()
            for ((key, ids) in manifest) {
                // Empty sets are left out, so removing the last id of a dataType removes its key
                // from the file.
                if (ids.isNotEmpty()) {
                    val arr = JsonArray()
                    ids.forEach { arr.add(it) }
                    json.add(key, arr)
                }
            }
            manifestFile.parentFile?.mkdirs()
            manifestFile.writeText(ExpeditionSerializer.PRETTY_GSON.toJson(json))
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to save deletion manifest", e)
        }
    }

    fun markDeleted(dataType: String, id: class_2960) {
        val manifest = loadManifest()
        // The file is rewritten only when the id is new. Marking the same id twice causes one
        // write.
        if (manifest.getOrPut(dataType) { mutableSetOf() }.add(id.toString())) {
            saveManifest(manifest)
        }
    }

    fun unmarkDeleted(dataType: String, id: class_2960) {
        val manifest = loadManifest()
        // The file is rewritten only when the id was present, so unmarking an unknown id or
        // dataType does no I/O.
        if (manifest[dataType]?.remove(id.toString()) == true) {
            saveManifest(manifest)
        }
    }

    /**
     * Returns ids in their toString() form, which is the form markDeleted stores.
     */
    fun getDeleted(dataType: String): Set<String> {
        return loadManifest()[dataType] ?: emptySet()
    }

    /**
     * Load all saved files and invoke the appropriate callback for each.
     */
    fun loadOverrides(
        onExpedition: (class_2960, ExpeditionDefinition) -> Unit,
        onLootTable: (class_2960, LootTableDefinition) -> Unit,
        onMode: (BoardModeDefinition) -> Unit
    ) {
        try {
            val root = configRoot()

            // Expeditions load first, then loot tables, then modes. Callbacks run only when the
            // parser returns a non-null definition.
            loadDir(root.resolve("expeditions").toFile(), "expedition") { id, json ->
                ExpeditionParser.parseExpedition(id, json)?.let { onExpedition(id, it) }
            }
            loadDir(root.resolve("expedition_loot").toFile(), "loot_table") { id, json ->
                ExpeditionParser.parseLootTable(id, json)?.let { onLootTable(id, it) }
            }
            // A mode is built from the JSON alone, so its file-name id is ignored.
            loadDir(root.resolve("expedition_modes").toFile(), "mode") { _, json ->
                ExpeditionParser.parseMode(json)?.let { onMode(it) }
            }
        } catch (e: Exception) {
            // Catches failures outside loadDir, such as resolving the config root. Per-file errors
            // are handled inside loadDir.
            SolsaVia.LOGGER.error("Failed to load config overrides", e)
        }
    }

    private fun loadDir(dir: File, dataType: String, parse: (class_2960, JsonObject) -> Unit) {
        if (!dir.exists() || !dir.isDirectory) return
        // Only *.json names are listed, and a null listing is skipped.
        dir.listFiles { _, name -> name.endsWith(".json") }?.forEach { file ->
            try {
                val jsonStr = file.readText()
                val json = GSON.fromJson(jsonStr, JsonObject::class.java)
                // The id is rebuilt with SolsaVia.id from the file name, so a file named foo.json
                // is passed to parse as SolsaVia.id("foo").
                val id = SolsaVia.id(file.nameWithoutExtension)
                parse(id, json)
                SolsaVia.LOGGER.info("Loaded config override: {}/{}", dataType, file.nameWithoutExtension)
            } catch (e: Exception) {
                SolsaVia.LOGGER.error("Failed to load override {}", file.name, e)
            }
        }
    }

    /**
     * Maps dataType keys to the folder names that loadOverrides reads.
     */
    private fun subfolderFor(dataType: String): String? = when (dataType) {
        "expedition" -> "expeditions"
        "loot_table" -> "expedition_loot"
        "mode" -> "expedition_modes"
        else -> null
    }
}
