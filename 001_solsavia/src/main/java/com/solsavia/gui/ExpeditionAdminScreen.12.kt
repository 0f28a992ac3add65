package com.solsavia.gui

import com.solsavia.data.IdCounter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(class_2561.method_43470("Expedition Admin")) {

    companion object {
        private const val PREFIX = "cobblemon_expeditions:"
    }

    // Tab data
    private var expeditions: MutableMap<String, JsonObject> = mutableMapOf()
    private var lootTables: MutableMap<String, JsonObject> = mutableMapOf()
    private var modes: MutableMap<String, JsonObject> = mutableMapOf()
    private var augments: MutableMap<String, JsonObject> = mutableMapOf()

    // State
    private var activeTab = 0
    private var selectedEntry: String? = null
    private var detailRows: List<DetailRow> = emptyList()

    // Dirty tracking
    private val dirtyExpeditionIds = mutableSetOf<String>()
    private val dirtyLootTableIds = mutableSetOf<String>()
    private val dirtyModeIds = mutableSetOf<String>()
    private val dirtyAugmentIds = mutableSetOf<String>()

    // Saved entries removed locally
    private val deletedExpeditions = mutableSetOf<String>()
    private val deletedLootTables = mutableSetOf<String>()
    private val deletedAugments = mutableSetOf<String>()
    private val deletedModes = mutableSetOf<String>()

    // Entries created locally and never saved
    private val unsavedExpeditions = mutableSetOf<String>()
    private val unsavedLootTables = mutableSetOf<String>()
    private val unsavedAugments = mutableSetOf<String>()
    private val unsavedModes = mutableSetOf<String>()


    private fun commitModeEdit(json: JsonObject, key: String, value: String) {
        val tKey = json.get("translation_key")?.asString ?: ""
        when (key) {
            "name" -> commitModeText(json, "name", value, tKey)
            "description" -> commitModeText(json, "description", value, if (tKey.isBlank()) "" else "$tKey.desc")
            "slot_bonus" -> json.addProperty(key, value.toIntOrNull() ?: 0)
            "exhaustion_multiplier" -> json.addProperty(key, (value.toIntOrNull() ?: 1).coerceAtLeast(0))
            "non_matching_penalty" -> json.addProperty(key, (value.toDoubleOrNull() ?: 0.0).coerceIn(0.0, 1.0))
            else -> json.addProperty(key, value.toDoubleOrNull() ?: 0.0)
        }
    }

    // Stores the text only when it differs from the built-in translation; otherwise the key is dropped.
    private fun commitModeText(json: JsonObject, key: String, value: String, langKey: String) {
        val v = value.trim()
        // A translation that returns its own key means there is no built-in text, so any non-blank
        // value gets stored.
        val builtin = if (langKey.isBlank()) "" else tr(langKey).takeIf { it != langKey } ?: ""
        if (v.isNotBlank() && v != builtin) json.addProperty(key, v)
        else json.remove(key)
    }

    private fun commitAugmentEdit(json: JsonObject, key: String, value: String) {
        // Editing "id" renames the selected entry instead of writing a property. With nothing
        // selected, the edit is ignored.
        if (key == "id") {
            val oldId = selectedEntry ?: return
            commitEntryRename(oldId, value)
            return
        }
        when (key) {
            "name", "description", "required_item", "icon" -> json.addProperty(key, value)
            "required_count", "fatigue_reduction" -> json.addProperty(key, value.toIntOrNull() ?: 0)
            "color" -> {
                // Accepts "0xFF0000", "#FF0000" or "FF0000" as hex, so "#FF0000" is stored as
                // 16711680.
                val cleaned = value.removePrefix("0x").removePrefix("0X").removePrefix("#")
                val colorVal = cleaned.toIntOrNull(16) ?: value.toIntOrNull()
                // A value that can't be parsed, or that doesn't fit in an Int (such as
                // "FFFFFFFF"), leaves the stored color unchanged.
                if (colorVal != null) json.addProperty(key, colorVal)
            }
            "xp_multiplier", "tep_bonus", "loot_quality_bonus", "loot_quantity_multiplier",
            "success_bonus", "speed_multiplier" -> json.addProperty(key, value.toDoubleOrNull() ?: 0.0)
            else -> json.addProperty(key, value)
        }
    }

    private fun addLootItem(poolName: String) {
        val entryId = selectedEntry ?: return
        val json = getCurrentJson(entryId) ?: return
        val poolJson = json.getAsJsonObject("pools")?.getAsJsonObject(poolName) ?: return
        val entries = poolJson.getAsJsonArray("entries") ?: return
        val newEntry = JsonObject().apply {
            addProperty("item", "cobblemon:poke_ball")
            addProperty("weight", 10)
            add("count", JsonArray().apply { add(1); add(1) })
        }
        entries.add(newEntry)
        // Clearing detailRows drops rows that were built from the old entry list.
        detailRows = emptyList()
        setChanged()
    }

    private fun addCommandLootEntry(poolName: String) {
        val entryId = selectedEntry ?: return
        val json = getCurrentJson(entryId) ?: return
        val poolJson = json.getAsJsonObject("pools")?.getAsJsonObject(poolName) ?: return
        val entries = poolJson.getAsJsonArray("entries") ?: return
        val newEntry = JsonObject().apply {
            addProperty("command", "give {player} minecraft:diamond {count}")
            addProperty("display", "Mystery Reward")
            addProperty("icon", "minecraft:command_block")
            addProperty("weight", 10)
            add("count", JsonArray().apply { add(1); add(1) })
        }
        entries.add(newEntry)
        detailRows = emptyList()
        setChanged()
    }

    private fun removeLootItem(poolName: String, index: Int) {
        val entryId = selectedEntry ?: return
        val json = getCurrentJson(entryId) ?: return
        val poolJson = json.getAsJsonObject("pools")?.getAsJsonObject(poolName) ?: return
        val entries = poolJson.getAsJsonArray("entries") ?: return
        // An out-of-range index is ignored and does not mark anything changed.
        if (index in 0 until entries.size()) {
            entries.remove(index)
            detailRows = emptyList()
            setChanged()
        }
    }

    /**
     * Nothing is written here. The entry is only flagged as changed and reported as queued.
     */
    private fun saveCurrentEntry() {
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.queued"))
    }

    private fun createNewEntry() {
        // Tab 3 has no entry category, so create, delete and duplicate all do nothing on it.
        val category = when (activeTab) {
            0 -> "expedition" to expeditions.keys
            1 -> "loot_table" to lootTables.keys
            2 -> "mode" to modes.keys
            4 -> "augment" to augments.keys
            else -> return
        }
        val name = IdCounter.nextPath(category.first, category.second)
        val id = "$PREFIX$name"
        val json = when (activeTab) {
            0 -> createDefaultExpedition()
            1 -> createDefaultLootTable()
            // Modes receive the full namespaced id, while augments receive only the bare path. The
            // id written at lines 203 and 218 follows the same split.
            2 -> createDefaultMode(id)
            4 -> createDefaultAugment(name)
            else -> return
        }
        when (activeTab) {
            // A new entry is both dirty and unsaved. Deleting it before a save leaves no trace in
            // the deleted sets.
            0 -> { expeditions[id] = json; markExpeditionDirty(id); unsavedExpeditions.add(id) }
            1 -> { lootTables[id] = json; markLootTableDirty(id); unsavedLootTables.add(id) }
            2 -> { modes[id] = json; markModeDirty(id); unsavedModes.add(id) }
            4 -> { augments[id] = json; markAugmentDirty(id); unsavedAugments.add(id) }
        }
        selectedEntry = id
        detailRows = emptyList()
        showStatus(tr("gui.cobblemon_expeditions.admin.created", name))
    }

    private fun deleteCurrentEntry() {
        val id = selectedEntry ?: return
        when (activeTab) {
            // An entry that was never saved is simply dropped. Only a saved entry goes into the
            // deleted set, because only it has something to remove on the server side.
            0 -> { expeditions.remove(id); dirtyExpeditionIds.remove(id); if (!unsavedExpeditions.remove(id)) { deletedExpeditions.add(id) } }
            1 -> { lootTables.remove(id); dirtyLootTableIds.remove(id); if (!unsavedLootTables.remove(id)) { deletedLootTables.add(id) } }
            2 -> { modes.remove(id); dirtyModeIds.remove(id); if (!unsavedModes.remove(id)) { deletedModes.add(id) } }
            4 -> { augments.remove(id); dirtyAugmentIds.remove(id); if (!unsavedAugments.remove(id)) { deletedAugments.add(id) } }
            else -> return
        }
        selectedEntry = null
        detailRows = emptyList()
        setChanged()
        // The status message shows only the path, without the namespace.
        showStatus(tr("gui.cobblemon_expeditions.admin.deleted", id.substringAfter(":")))
    }

    private fun duplicateCurrentEntry() {
        val srcId = selectedEntry ?: return
        val existing = when (activeTab) {
            0 -> expeditions.keys; 1 -> lootTables.keys; 2 -> modes.keys; 4 -> augments.keys; else -> return
        }
        val src = when (activeTab) {
            0 -> expeditions[srcId]; 1 -> lootTables[srcId]; 2 -> modes[srcId]; 4 -> augments[srcId]; else -> return
        } ?: return

        val newName = uniqueCopyPath(srcId.substringAfter(':'), existing)
        val newId = "$PREFIX$newName"
        // A deep copy lets later edits to the copy leave the source entry untouched.
        val copy = src.deepCopy()

        when (activeTab) {
            0 -> {
                // The display object is created if the source has none, so the copy always gets a
                // name.
                val disp = copy.getAsJsonObject("display") ?: JsonObject().also { copy.add("display", it) }
                val rawName = disp.get("name")?.asString
                val baseName = if (rawName.isNullOrBlank())
                    humanizeEntryPath(srcId).let { it.replaceFirstChar { c -> c.uppercaseChar() } }
                else resolveDisplayString(rawName)
                disp.addProperty("name", "$baseName COPY")
                expeditions[newId] = copy; markExpeditionDirty(newId)
            }
            1 -> { lootTables[newId] = copy; markLootTableDirty(newId) }
            2 -> {
                copy.addProperty("id", newId)
                // The copy gets its own translation key, so the source's key no longer resolves
                // its text.
                copy.addProperty("translation_key", "mode.cobblemon_expeditions.$newName")
                // Copy the source mode's resolved name/description as concrete values so the copy
                // keeps readable text under its new translation_key.
                val srcTKey = src.get("translation_key")?.asString ?: ""
                val srcName = src.get("name")?.asString?.takeIf { it.isNotBlank() }
                    ?: srcTKey.takeIf { it.isNotBlank() }?.let { resolveDisplayString(it) } ?: ""
                if (srcName.isNotBlank()) copy.addProperty("name", "$srcName COPY")
                val srcDesc = src.get("description")?.asString?.takeIf { it.isNotBlank() }
                    ?: srcTKey.takeIf { it.isNotBlank() }
                        ?.let { k -> tr("$k.desc").takeIf { it != "$k.desc" } } ?: ""
                if (srcDesc.isNotBlank()) copy.addProperty("description", srcDesc)
                modes[newId] = copy; markModeDirty(newId)
            }
            4 -> {
                copy.addProperty("id", newName)
                val rawName = copy.get("name")?.asString
                val baseName = if (rawName.isNullOrBlank())
                    humanizeEntryPath(srcId).let { it.replaceFirstChar { c -> c.uppercaseChar() } }
                else resolveDisplayString(rawName)
                copy.addProperty("name", "$baseName COPY")
                augments[newId] = copy; markAugmentDirty(newId)
            }
        }
        // Track the copy as created locally and not yet saved.
        when (activeTab) {
            0 -> unsavedExpeditions.add(newId)
            1 -> unsavedLootTables.add(newId)
            2 -> unsavedModes.add(newId)
            4 -> unsavedAugments.add(newId)
        }
        selectedEntry = newId
        detailRows = emptyList()
        showStatus(tr("gui.cobblemon_expeditions.admin.duplicated", newName))
    }

    /** Derive a unique "…_copyN" path from [srcPath], avoiding collisions with [existing] full ids. */
    private fun uniqueCopyPath(srcPath: String, existing: Set<String>): String {
        // Strips any "_copy" or "_copyN" ending first, so copying "cave_copy2" yields "cave_copy"
        // or "cave_copy3", not "cave_copy2_copy".
        val base = srcPath.removeSuffix("_copy").replace(Regex("_copy\\d+$"), "")
        // Existing keys are full ids, so only their paths are compared and the namespace is
        // ignored.
        val paths = existing.map { it.substringAfter(':') }.toSet()
        var candidate = "${base}_copy"
        // Numbering starts at 2 because the bare "_copy" name counts as the first copy.
        var i = 2
        while (candidate in paths) { candidate = "${base}_copy$i"; i++ }
        return candidate
    }
}
