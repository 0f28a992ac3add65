package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_1792
import net.minecraft.class_2561
import net.minecraft.class_437
import net.minecraft.class_7923

class ExpeditionAdminScreen : class_437(class_2561.method_43470("Expedition Settings")) {

    // ── State ──────────────────────────────────────────────────────────────────

    // Hazards
    private var hazards:       MutableMap<String, JsonObject> = mutableMapOf()

    private var selectedEntry:  String?  = null
    private var hazardsDirty    = false

    // Dropdown overlay
    private var dropdownKey:       String?   = null
    private var dropdownOptions    = listOf<String>()
    private var dropdownSelected   = mutableSetOf<String>()
    private var dropdownMultiSelect = false
    private var dropdownTarget:    String?   = null

    // Item picker overlay
    private var itemPickerOpen   = false
    private var itemPickerKey:   String? = null
    private var itemPickerSearch = ""
    private var itemPickerScroll = 0
    private var itemPickerResults = listOf<class_1792>()
    private var allItems: List<class_1792> = emptyList()

    // ── Species picker overlay ─────────────────────────────────────────────────
    private var speciesPickerOpen        = false
    private var speciesPickerHazardId: String? = null
    private var speciesPickerSearch      = ""
    private var speciesPickerScroll      = 0
    private var speciesPickerSelected    = mutableSetOf<String>()
    private var speciesPickerResults     = listOf<Pair<String, String>>()
    private var allSpeciesList: List<Pair<String, String>> = emptyList()

    // ── Layout ─────────────────────────────────────────────────────────────────

    private var guiLeft   = 0; private var guiTop    = 0
    private var guiWidth  = 0; private var guiHeight = 0
    private var detailRows: List<DetailRow> = emptyList()

    // ── Data ───────────────────────────────────────────────────────────────────

    private fun applyDropdownSelection() {
        val key = dropdownKey ?: return

        // special routing for hazard mitigating_types / egg_groups / color modal
        if (key.startsWith("hazard_mit_")) {
            val hazardId = key.removePrefix("hazard_mit_")
            val hz = hazards[hazardId] ?: return
            val newArr = JsonArray()
            // The saved array follows POKEMON_TYPES order, not the order in which types were
            // clicked.
            for (t in POKEMON_TYPES) if (dropdownSelected.contains(t)) newArr.add(t)
            hz.add("mitigating_types", newArr)
        } else if (key.startsWith("hazard_egg_")) {
            val hazardId = key.removePrefix("hazard_egg_")
            val hz = hazards[hazardId] ?: return
            val newArr = JsonArray()
            for (g in EGG_GROUPS) if (dropdownSelected.contains(g)) newArr.add(g)
            hz.add("mitigating_egg_groups", newArr)
        } else if (key.startsWith("hazard_color_")) {
            val hazardId = key.removePrefix("hazard_color_")
            val hz = hazards[hazardId] ?: return
            // Only the first selected option counts; if it is not a valid hex colour, the method
            // returns before the dropdown is closed.
            val chosen = dropdownOptions.firstOrNull { dropdownSelected.contains(it) } ?: return
            val argb = parseHexColor(chosen) ?: return
            hz.addProperty("color", argb)
        } else {
            val target = dropdownTarget ?: return
            val json   = getCurrentJson(target) ?: return
            if (!dropdownMultiSelect) {
                val chosen = dropdownOptions.firstOrNull { dropdownSelected.contains(it) }
                // With nothing selected in single-select mode, the existing value is kept.
                if (chosen != null) json.addProperty(key, chosen)
            } else {
                val newArr = JsonArray()
                for (opt in dropdownOptions) if (dropdownSelected.contains(opt)) newArr.add(opt)
                json.add(key, newArr)
            }
            // Clearing detailRows makes the detail panel rebuild from the updated JSON.
            detailRows = emptyList()
        }

        setChanged()
        dropdownKey = null
    }

    // ── Item picker ────────────────────────────────────────────────────────────

    private fun openItemPicker(key: String) {
        itemPickerOpen    = true
        itemPickerKey     = key
        itemPickerSearch  = ""
        itemPickerScroll  = 0
        itemPickerResults = allItems
    }

    private fun handleItemPickerClick(mx: Int, my: Int): Boolean {
        // The panel takes 85% of the GUI and is clamped, so a 400 px wide GUI gives 340 px and a
        // 700 px one is held at 480.
        val pw = (guiWidth  * 0.85).toInt().coerceIn(200, 480)
        val ph = (guiHeight * 0.85).toInt().coerceIn(150, 340)
        val px = guiLeft + (guiWidth  - pw) / 2
        val py = guiTop  + (guiHeight - ph) / 2

        // Close button
        if (mx in (px + pw - 14)..(px + pw - 4) && my in (py + 2)..(py + 12)) {
            itemPickerOpen = false; return true
        }

        val gridY = py + 28
        val gridH = ph - 42
        val cellSize = 18
        // Cells are 18 px square inside a 4 px margin on each side; a 480 px panel gives (480 - 8)
        // / 18 = 26 columns, and at least one column is kept for narrow panels.
        val cols = ((pw - 8) / cellSize).coerceAtLeast(1)
        val rows = (gridH / cellSize).coerceAtLeast(1)

        if (mx in (px + 4)..(px + pw - 4) && my in gridY..(gridY + gridH)) {
            val col = (mx - px - 4) / cellSize
            val row = (my - gridY) / cellSize
            // itemPickerScroll counts whole rows, so the index is (scroll + row) * cols + col;
            // with 26 columns, scroll 2, row 1 and col 3 this is 3 * 26 + 3 = 81.
            val idx = (itemPickerScroll + row) * cols + col
            if (idx >= 0 && idx < itemPickerResults.size) {
                val itemId = class_7923.field_41178.method_10221(itemPickerResults[idx]).toString()
                val key    = itemPickerKey
                if (key != null) {
                    val json   = selectedEntry?.let { getCurrentJson(it) }
                    // Keys of the form "pool.index.field" point into a loot pool entry
                    if (json != null && key.contains(".") && key.split(".").size == 3) {
                        val parts   = key.split(".")
                        val field   = if (parts[2] == "icon") "icon" else "item"
                        val entries = json.getAsJsonObject("pools")
                            ?.getAsJsonObject(parts[0])
                            ?.getAsJsonArray("entries")
                        val ei = parts[1].toIntOrNull()
                        // An index outside the entries array writes nothing, but the picker still
                        // closes.
                        if (entries != null && ei != null && ei in 0 until entries.size())
                            entries[ei].asJsonObject.addProperty(field, itemId)
                        detailRows = emptyList(); setChanged()
                        itemPickerOpen = false; return true
                    }
                    if (json != null) {
                        json.addProperty(key, itemId)
                        detailRows = emptyList(); setChanged()
                    }
                }
                itemPickerOpen = false; return true
            }
        }
        // While the picker is open it consumes every click, even outside the grid, so nothing
        // beneath it reacts.
        return true
    }

    private fun filterItemPicker() {
        val q = itemPickerSearch.lowercase()
        itemPickerResults = if (q.isEmpty()) allItems else allItems.filter { item ->
            val id = class_7923.field_41178.method_10221(item).toString()
            id.contains(q) || item.method_7848().string.lowercase().contains(q)
        }
        // Scroll resets because the new result list may be shorter than the old offset.
        itemPickerScroll = 0
    }

    // ── Species picker ─────────────────────────────────────────────────────────

    /** Loads all Cobblemon species from PokemonSpecies unless they are already loaded. */
    private fun loadAllSpeciesIfNeeded() {
        // An empty list counts as not loaded, so a failed or empty load is retried the next time
        // the picker opens.
        if (allSpeciesList.isNotEmpty()) return
        try {
            val all = PokemonSpecies.species
                .map { species ->
                    species.resourceIdentifier.toString() to species.name
                }
                .sortedBy { it.first }
            allSpeciesList       = all
            speciesPickerResults = all
        } catch (e: Throwable) {
            allSpeciesList       = emptyList()
            speciesPickerResults = emptyList()
        }
    }

    private fun openSpeciesPicker(hazardId: String) {
        loadAllSpeciesIfNeeded()
        speciesPickerHazardId = hazardId
        val existing = hazards[hazardId]?.getAsJsonArray("mitigating_species")
            ?.map { it.asString } ?: emptyList()
        // The current mitigating_species values are preselected, including ids that the loaded
        // list does not contain.
        speciesPickerSelected = existing.toMutableSet()
        speciesPickerSearch   = ""
        speciesPickerScroll   = 0
        speciesPickerResults  = allSpeciesList
        speciesPickerOpen     = true
    }

    private fun filterSpeciesPicker() {
        val q = speciesPickerSearch.lowercase()
        speciesPickerResults = if (q.isEmpty()) allSpeciesList
        else allSpeciesList.filter { (id, name) ->
            id.contains(q) || name.lowercase().contains(q)
        }
        speciesPickerScroll = 0
    }

    /** Write the selected species set back into the hazard's JSON and close the picker. */
    private fun confirmSpeciesPicker() {
        // A missing hazard id or hazard closes the picker without writing anything.
        val hazardId = speciesPickerHazardId ?: run { speciesPickerOpen = false; return }
        val hz       = hazards[hazardId]     ?: run { speciesPickerOpen = false; return }
        val arr      = JsonArray()
        // Iterate allSpeciesList so the saved array follows its order
        for ((id, _) in allSpeciesList) if (speciesPickerSelected.contains(id)) arr.add(id)
        hz.add("mitigating_species", arr)
        hazardsDirty  = true
        speciesPickerOpen = false
        showStatus(tr("gui.cobblemon_expeditions.admin.species_picker.done", arr.size()))
    }

    // ── Species picker layout ──────────────────────────────────────────────────

    private fun speciesPickerLayout(): SpeciesPickerLayout {
        val pw   = (guiWidth  * 0.92).toInt().coerceIn(280, 560)
        val ph   = (guiHeight * 0.92).toInt().coerceIn(180, 380)
        val px   = guiLeft + (guiWidth  - pw) / 2
        val py   = guiTop  + (guiHeight - ph) / 2
        val gridX = px + 4
        val gridY = py + 28
        val gridW = pw - 8
        // 28 px is reserved for the header and 16 px for the footer below the grid.
        val gridH = ph - 28 - 16
        val cols  = (gridW / (SPECIES_CARD_W + SPECIES_CARD_GAP)).coerceAtLeast(1)
        val rows  = (gridH / (SPECIES_CARD_H + SPECIES_CARD_GAP)).coerceAtLeast(1)
        return SpeciesPickerLayout(px, py, pw, ph, gridX, gridY, cols, rows)
    }

}
