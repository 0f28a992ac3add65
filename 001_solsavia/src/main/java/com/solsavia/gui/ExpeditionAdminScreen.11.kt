package com.solsavia.gui

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(class_2561.method_43470("Expedition Admin")) {

    // Mutable copies of the data
    private var expeditions: MutableMap<String, JsonObject> = mutableMapOf()
    private var lootTables: MutableMap<String, JsonObject> = mutableMapOf()
    private var modes: MutableMap<String, JsonObject> = mutableMapOf()
    private var hazards: MutableMap<String, JsonObject> = mutableMapOf()
    private var augments: MutableMap<String, JsonObject> = mutableMapOf()
    private var boardTierUnlockRanks: MutableList<Int> = mutableListOf()

    // UI state
    private var activeTab = 0  // 0=Expeditions, 1=Loot Tables, 2=Modes, 4=Augments
    private var selectedEntry: String? = null

    // Deletion tracking
    private val deletedLootTables = mutableSetOf<String>()
    private val deletedModes = mutableSetOf<String>()

    // Rename tracking: map of new id -> original loaded id.
    private val renamedFrom = mutableMapOf<String, String>()

    // Modes whose creation has been applied locally but not yet flushed to disk.
    private val unsavedModes = mutableSetOf<String>()

    // Inline editing state
    private var editingKey: String? = null
    private var editBuffer: String = ""
    private var detailRows: List<DetailRow> = emptyList()

    // ── Entry List ──

    private fun getCurrentEntryList(): List<Pair<String, JsonObject>> = when (activeTab) {
        // The list is re-sorted by id on every call. Tab 3 and unknown tabs give an empty list.
        0 -> expeditions.entries.sortedBy { it.key }.map { it.key to it.value }
        1 -> lootTables.entries.sortedBy { it.key }.map { it.key to it.value }
        2 -> modes.entries.sortedBy { it.key }.map { it.key to it.value }
        4 -> augments.entries.sortedBy { it.key }.map { it.key to it.value }
        else -> emptyList()
    }

    private fun getCurrentJson(id: String): JsonObject? = when (activeTab) {
        0 -> expeditions[id]; 1 -> lootTables[id]; 2 -> modes[id]
        4 -> augments[id]; else -> null
    }

    // ── Editing ──

    private fun commitEdit() {
        val key = editingKey ?: return
        val value = editBuffer.trim()
        try {
            // Entry-level rename
            if (key.startsWith("entry_rename_")) {
                commitEntryRename(key.removePrefix("entry_rename_"), value)
            } else if (key.startsWith("hazard_rename_")) {
                // Hazard rename
                val oldId = key.removePrefix("hazard_rename_")
                // Ids are lowercased, spaces become underscores and other symbols are dropped, so
                // "Toxic Gas!" becomes "toxic_gas". A blank result or an unchanged id does
                // nothing.
                val newId = value.lowercase().replace(' ','_').replace(Regex("[^a-z0-9_]"),"")
                if (newId.isNotEmpty() && newId != oldId) { hazards[newId] = hazards.remove(oldId) ?: return }
            } else if (key.startsWith("hazard_species_")) {
                val hazardId = key.removePrefix("hazard_species_"); val json = hazards[hazardId] ?: return
                val arr = JsonArray(); value.split(',').forEach { raw ->
                    val sid = raw.trim().lowercase().replace(' ','_').replace(Regex("[^a-z0-9_:./-]"), "")
                    // Ids without a namespace get "cobblemon:", so "Mr Mime, pikachu" becomes
                    // ["cobblemon:mr_mime", "cobblemon:pikachu"]. Empty pieces are dropped and the
                    // whole array is replaced.
                    if (sid.isNotEmpty()) arr.add(if (':' in sid) sid else "cobblemon:$sid")
                }; json.add("mitigating_species", arr)
            } else if (key.startsWith("hazard_penalty_")) {
                val hazardId = key.removePrefix("hazard_penalty_"); val json = hazards[hazardId] ?: return
                val num = value.toDoubleOrNull() ?: return
                // Entered as a percent and stored as a fraction: 25 is stored as 0.25.
                json.addProperty("penalty", num / 100.0)
            } else if (key.startsWith("board_rank_")) {
                val idx = key.removePrefix("board_rank_").toIntOrNull() ?: return
                // Clamped to 0..25, so 30 is stored as 25. An index outside the list is ignored.
                val rank = value.toIntOrNull()?.coerceIn(0,25) ?: return
                if (idx in boardTierUnlockRanks.indices) boardTierUnlockRanks[idx] = rank
            } else {
                val entryId = selectedEntry ?: return
                val json = getCurrentJson(entryId) ?: return
                // Tabs with no branch here, such as 3, fall through without any edit.
                when (activeTab) {
                    0 -> commitExpeditionEdit(json, key, value)
                    1 -> commitLootEdit(json, key, value)
                    2 -> commitModeEdit(json, key, value)
                    4 -> commitAugmentEdit(json, key, value)
                }
            }
        } catch (e: Exception) { showStatus(tr("gui.cobblemon_expeditions.admin.error_msg", e.message ?: "unknown")) }
        editingKey = null; editBuffer = ""; detailRows = emptyList(); setChanged()
    }

    /** Dispatch to the title rename or the id rename, depending on the current tab. */
    private fun commitEntryRename(oldId: String, value: String) {
        if (renameEditsTitle())
            commitTitleRename(oldId, value)
        else
            commitIdRename(oldId, value)
    }

    /** Tab 0 (Expeditions) / Tab 4 (Augments): the pencil sets the entry's
     *  display title. Expeditions keep it under `display.name`, Augments in
     *  the root `name` field. */
    private fun commitTitleRename(entryId: String, rawValue: String) {
        val map = when (activeTab) {
            0 -> expeditions; 4 -> augments
            else -> return
        }
        val json = map[entryId] ?: return
        val newTitle = rawValue.trim()
        if (newTitle.isBlank()) { showStatus("Rename failed: empty title"); return }
        val current = rawTitleFor(entryId)
        // Short-circuit if the user didn't actually change anything. Compare
        // against the resolved display so a translate-key `name` that already
        // resolves to newTitle is treated as no-op.
        if (current.isNotBlank() && resolveDisplayString(current) == newTitle) return

        when (activeTab) {
            0 -> {
                // Creates the display object when it is absent.
                val display = json.getAsJsonObject("display") ?: JsonObject().also { json.add("display", it) }
                display.addProperty("name", newTitle)
                markExpeditionDirty(entryId)
            }
            4 -> { json.addProperty("name", newTitle); markAugmentDirty(entryId) }
        }
        showStatus("Title set to \"$newTitle\" (queued)")
    }

    /** Tab 1 (Loot Tables) / Tab 2 (Modes): rekey the entry under a new id
     *  in the same namespace. */
    private fun commitIdRename(oldId: String, value: String) {
        val map = when (activeTab) {
            1 -> lootTables
            2 -> modes
            else -> return
        }
        val json = map[oldId] ?: return
        // Keeps the old namespace, or uses "cobblemon_expeditions" when oldId has no colon, so
        // "cobblemon_expeditions:ruins" renamed to x becomes "cobblemon_expeditions:x".
        val newIdStr = oldId.substringBefore(':', "cobblemon_expeditions")
        val blank = sanitizeEntryPath(value)
        if (blank.isBlank()) { showStatus("Rename failed: invalid name"); return }
        val fullNew = "$newIdStr:$blank"
        if (fullNew == oldId) return
        // A name collision changes nothing and only shows a status.
        if (fullNew in map) { showStatus("Rename failed: '$blank' already exists"); return }
        // Re-point the map entry; renamedFrom records the original id.
        map.remove(oldId)
        map[fullNew] = json
        // Keeps the detail pane on the renamed entry.
        if (selectedEntry == oldId) selectedEntry = fullNew

        when (activeTab) {
            // A renamed loot table is saved under the new id, and the old id is queued for
            // deletion.
            1 -> { deletedLootTables.add(oldId); markLootTableDirty(fullNew) }
            2 -> {
                json.addProperty("id", fullNew)
                // The translation key follows the new id, e.g. "cobblemon_expeditions:night" gives
                // "mode.cobblemon_expeditions.night".
                json.addProperty("translation_key", "mode.$newIdStr.$blank")
                // A mode never saved under the old id only needs its unsaved
                // marker moved; otherwise the old id is queued for deletion.
                if (oldId in unsavedModes) { unsavedModes.remove(oldId); unsavedModes.add(fullNew) }
                else deletedModes.add(oldId)
                markModeDirty(fullNew)
            }
        }
        renamedFrom[fullNew] = oldId
        showStatus("Renamed to ${fullNew.substringAfter(":")} (queued)")
    }

    private fun commitExpeditionEdit(json: JsonObject, key: String, value: String) {
        when {
            key.startsWith("loot_budget.") -> {
                val subKey = key.removePrefix("loot_budget.")
                val budget = json.getAsJsonObject("loot_budget") ?: JsonObject().also { json.add("loot_budget", it) }
                // Text that is not a number is stored as 0.
                budget.addProperty(subKey, value.toIntOrNull() ?: 0)
            }
            // Non-numeric input falls back to 1 for the minimum and 6 for the maximum. Both are
            // clamped to 1..100.
            key == "party_size.min" -> json.addProperty("min_party_size", value.toIntOrNull()?.coerceIn(1,100) ?: 1)
            key == "party_size.max" -> json.addProperty("max_party_size", value.toIntOrNull()?.coerceIn(1,100) ?: 6)
            // Only the exact string "true" sets true; "True" or "yes" store false.
            key == "repeatable" -> json.addProperty(key, value == "true")
            key == "is_boss" -> json.addProperty(key, value == "true")
            key == "entry_cost_item" -> json.addProperty(key, value)
            key == "entry_cost_count" -> json.addProperty(key, value.toIntOrNull()?.coerceAtLeast(0) ?: 0)
            else -> {
                // Numeric text is stored as an int, else as a double;
                // anything else stays a string.
                val asInt = value.toIntOrNull()
                val asDouble = value.toDoubleOrNull()
                when {
                    // "5" is stored as int 5 and "5.0" as double 5.0.
                    asInt != null   -> json.addProperty(key, asInt)
                    asDouble != null -> json.addProperty(key, asDouble)
                    else         -> json.addProperty(key, value)
                }
            }
        }
    }

    private fun commitLootEdit(json: JsonObject, key: String, value: String) {
        // keys: "poolName.entryIndex.field"
        val parts = key.split(".")
        // Pool names that contain '.' split into more than three parts and can never be edited.
        if (parts.size != 3) return
        val (poolName, idxStr, field) = parts
        val idx = idxStr.toIntOrNull() ?: return
        val pools = json.getAsJsonObject("pools") ?: return
        val pool = pools.getAsJsonObject(poolName) ?: return
        val entries = pool.getAsJsonArray("entries") ?: return
        if (idx !in 0 until entries.size()) return
        // A non-object entry throws here, and commitEdit reports it as a status message.
        val entry = entries[idx].asJsonObject
        when (field) {
            "weight" -> entry.addProperty("weight", value.toIntOrNull()?.coerceAtLeast(1) ?: 1)
            "item" -> entry.addProperty("item", value)
            "icon" -> entry.addProperty("icon", value)
            "count" -> {
                // "2-5" gives [2,5], "3" gives [3,3], and "0-4" gives [1,4]. Parts that are not
                // numbers, or are below 1, become 1.
                val parts = value.split("-").map { it.trim().toIntOrNull()?.coerceAtLeast(1) ?: 1 }
                entry.add("count", JsonArray().apply { add(parts.getOrElse(0){1}); add(parts.getOrElse(1){parts.getOrElse(0){1}}) })
            }
            "display" -> entry.addProperty("display", value)
            "command" -> {
                // Only one leading slash is removed. A blank value keeps the existing command, or
                // "say {player}" when there is none.
                val normalized = value.removePrefix("/").ifBlank { entry.get("command")?.asString ?: "say {player}" }
                entry.addProperty("command", normalized)
            }
        }
    }
}
