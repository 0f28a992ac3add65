package com.solsavia.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import net.minecraft.class_1792
import net.minecraft.class_2561
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * The hazards, augments and boards JSON default to empty, so the screen can be built from only the
 * first three strings. All six are parsed again on every init.
 */
class ExpeditionAdminScreen(
    private val expeditionsJson: String,
    private val lootTablesJson: String,
    private val modesJson: String,
    private val hazardsJson: String = "",
    private val augmentsJson: String = "",
    private val boardsJson: String = ""
) : class_437(class_2561.method_43471("gui.cobblemon_expeditions.admin.title")) {

    private val GSON = Gson()
    private val PRETTY_GSON = GsonBuilder().setPrettyPrinting().create()

    // ============================
    // Data state
    // ============================
    private var expeditions: Map<String, JsonObject> = linkedMapOf()
    private var lootTables: Map<String, JsonObject> = linkedMapOf()
    private var modes: Map<String, JsonObject> = linkedMapOf()
    private var hazards: Map<String, JsonObject> = linkedMapOf()
    private var augments: Map<String, JsonObject> = linkedMapOf()
    private var boardTierUnlockRanks: MutableList<Int> = mutableListOf()

    // ============================
    // UI state
    // ============================
    private var activeTab = 0  // 0 = Expeditions, 1 = Loot Tables, 2 = Modes, 3 = Hazards, 4 = Augments, 5 = Boards
    private var selectedEntry: String? = null
    private var listScrollOffset = 0
    private var detailScrollOffset = 0
    private var statusMessage = ""
    private var statusTimer = 0L
    private var confirmDelete = false

    // Dirty / pending change tracking (per-file, per-id)
    private val dirtyExpeditionIds = mutableSetOf<String>()
    private val dirtyLootTableIds = mutableSetOf<String>()
    private val dirtyAugmentIds = mutableSetOf<String>()
    private val dirtyModeIds = mutableSetOf<String>()
    private var hazardsDirty = false
    private var boardsDirty = false
    private val deletedExpeditions = mutableSetOf<String>()
    private val deletedLootTables = mutableSetOf<String>()
    private val deletedAugments = mutableSetOf<String>()
    private val deletedModes = mutableSetOf<String>()
    private val renamedFrom = mutableMapOf<String, String>()
    private val unsavedExpeditions = mutableSetOf<String>()
    private val unsavedLootTables = mutableSetOf<String>()
    private val unsavedAugments = mutableSetOf<String>()
    private val unsavedModes = mutableSetOf<String>()

    // Inline editing state
    private var editingKey: String? = null
    private var editBuffer = ""

    // Dropdown state (single-select or multi-select)
    private var dropdownKey: String? = null
    private var dropdownOptions: List<String> = emptyList()
    private var dropdownSelected: MutableSet<String> = mutableSetOf()
    private var dropdownScroll = 0
    private var dropdownMultiSelect = true
    private var dropdownTarget: String? = null
    private var dropdownAnchorX = 0
    private var dropdownAnchorY = 0

    // Item picker modal state
    private var itemPickerOpen = false
    private var itemPickerKey: String? = null
    private var itemPickerSearch = ""
    private var itemPickerScroll = 0
    private var itemPickerResults: List<class_1792> = emptyList()
    private var allItems: List<class_1792> = emptyList()
    private var itemPickerSelectAll = false

    // Species picker modal state
    private var speciesPickerOpen = false
    private var speciesPickerHazardId: String? = null
    private var speciesPickerSearch = ""
    private var speciesPickerScroll = 0
    private var speciesPickerSelected: MutableSet<String> = mutableSetOf()
    private var speciesPickerResults: List<Pair<String, String>> = emptyList()
    private var allSpeciesList: List<Pair<String, String>> = emptyList()
    private val speciesRenderStates = mutableMapOf<String, FloatingState>()

    // Hover state for tooltips
    private var hoveredTooltipKey: String? = null

    // Layout
    private var guiLeft = 0
    private var guiTop = 0
    private var guiWidth = 0
    private var guiHeight = 0
    private var listW = 0
    private var detailX = 0
    private var detailW = 0
    private var contentY = 0
    private var contentH = 0
    private var detailRows = listOf<DetailRow>()
    private var hazardScrollOffset = 0

    /**
     * One card plus its gap takes 50 px across and 58 px down.
     */
    private val SPECIES_CARD_W = 48
    private val SPECIES_CARD_H = 56
    private val SPECIES_CARD_GAP = 2

    /**
     * The list is index-aligned with BOARD_COLORS, and position i names tier i.
     */
    private val BOARD_NAMES = listOf("Copper", "Iron", "Gold", "Diamond", "Netherite")
    /**
     * Each value is an int holding an ARGB color with the top byte set, which is why the values
     * are negative.
     */
    private val BOARD_COLORS = listOf(-4689101, -4144960, -10496, -11141121, -7667573)

    // ============================
    // Dirty tracking
    // ============================

    private val dirty: Boolean
        get() = dirtyExpeditionIds.isNotEmpty()
                || dirtyLootTableIds.isNotEmpty()
                || dirtyAugmentIds.isNotEmpty()
                || dirtyModeIds.isNotEmpty() || hazardsDirty || boardsDirty
                || deletedExpeditions.isNotEmpty()
                || deletedLootTables.isNotEmpty()
                || deletedAugments.isNotEmpty()
                || deletedModes.isNotEmpty()

    /**
     * Hazards and boards are tracked with one flag for the whole file. The other tabs are tracked
     * per id, and for those tabs nothing is marked while selectedEntry is null.
     */
    private fun markCurrentDirty() {
        when (activeTab) {
            0 -> selectedEntry?.let { dirtyExpeditionIds.add(it) }
            1 -> selectedEntry?.let { dirtyLootTableIds.add(it) }
            2 -> selectedEntry?.let { dirtyModeIds.add(it) }
            3 -> hazardsDirty = true
            4 -> selectedEntry?.let { dirtyAugmentIds.add(it) }
            5 -> boardsDirty = true
        }
    }

    private fun markExpeditionDirty(id: String) {
        dirtyExpeditionIds.add(id)
    }

    private fun markLootTableDirty(id: String) {
        dirtyLootTableIds.add(id)
    }

    private fun markAugmentDirty(id: String) {
        dirtyAugmentIds.add(id)
    }

    private fun markModeDirty(id: String) {
        dirtyModeIds.add(id)
    }

    /**
     * The result depends on activeTab and selectedEntry at the moment of the call, so this must
     * run before either one changes.
     */
    private fun setChanged() {
        markCurrentDirty()
    }

    // ============================
    // Init
    // ============================

    override fun method_25426() {
        super.method_25426()
        // Use most of the screen for max editing space
        guiWidth = (field_22789 * 0.88).toInt().coerceIn(340, 540)
        guiHeight = (field_22790 * 0.88).toInt().coerceIn(220, 400)
        guiLeft = (field_22789 - guiWidth) / 2
        guiTop = (field_22790 - guiHeight) / 2
        // For example, a guiWidth of 540 gives 151, which is clamped to 150, so detailW = 540 -
        // 150 - 12 = 378. The detail pane then ends 4 px inside the panel's right edge.
        listW = (guiWidth * 0.28).toInt().coerceIn(80, 150)
        detailX = guiLeft + listW + 8
        detailW = guiWidth - listW - 12
        // With these offsets the content area ends 14 px above the panel's bottom, since contentY
        // + contentH = guiTop + guiHeight - 14.
        contentY = guiTop + 30
        contentH = guiHeight - 44

        expeditions = parseJsonMap(expeditionsJson)
        lootTables = parseJsonMap(lootTablesJson)
        modes = parseJsonMap(modesJson)
        hazards = parseHazardsJson()
        augments = parseJsonMap(augmentsJson)
        boardTierUnlockRanks = parseBoardsJson()

        // Build the sorted item list once
        if (allItems.isEmpty()) {
            // The list is sorted by the string form of each id. Results start as the full list
            // until a search narrows it.
            allItems = class_7923.field_41178.sortedBy { class_7923.field_41178.method_10221(it).toString() }
            itemPickerResults = allItems
        }
    }

    // ============================
    // JSON Parsing
    // ============================

    private fun parseJsonMap(json: String): MutableMap<String, JsonObject> {
        val result = mutableMapOf<String, JsonObject>()
        try {
            val obj = GSON.fromJson(json, JsonObject::class.java) ?: return result
            for ((key, value) in obj.entrySet()) {
                if (value.isJsonObject) {
                    result[key] = value.asJsonObject
                }
            }
        } catch (_: Exception) {}
        return result
    }

    companion object {
        private val POKEMON_TYPES = listOf(
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
        )

        private val DEFAULT_HAZARD_TYPES = listOf(
            "heat", "cold", "toxic", "cave_in", "aquatic", "electric", "dark"
        )

        private val EGG_GROUPS = listOf(
            "monster", "water1", "bug", "flying", "field", "fairy", "grass", "humanlike",
            "water3", "mineral", "amorphous", "water2", "ditto", "dragon", "undiscovered"
        )

        /**
         * The keys match POKEMON_TYPES. Every value is below 0x1000000, so no alpha byte is
         * included.
         */
        private val TYPE_COLORS = mapOf(
            "normal" to 11053176,
            "fire" to 15761456,
            "water" to 6852848,
            "grass" to 7915600,
            "electric" to 16306224,
            "ice" to 10016984,
            "fighting" to 12595240,
            "poison" to 10502304,
            "ground" to 14729320,
            "flying" to 11047152,
            "psychic" to 16275592,
            "bug" to 11057184,
            "rock" to 12099640,
            "ghost" to 7362712,
            "dragon" to 7354616,
            "dark" to 7362632,
            "steel" to 12105936,
            "fairy" to 15636908
        )

        /**
         * The keys match DEFAULT_HAZARD_TYPES exactly. Like TYPE_COLORS, these values carry no
         * alpha byte.
         */
        private val HAZARD_COLORS = mapOf(
            "heat" to 16737792,
            "cold" to 6737151,
            "toxic" to 11158698,
            "cave_in" to 12290099,
            "aquatic" to 3377407,
            "electric" to 16768307,
            "dark" to 6706551
        )

        private val HAZARD_COLOR_PALETTE = listOf(
            "#FF6600", "#66CCFF", "#AA44AA", "#BB8833", "#3388FF", "#FFDD33",
            "#665577", "#55CC55", "#FF5555", "#FFAA00", "#AA88FF", "#44CCCC",
            "#CC6666", "#888888", "#CCAA55", "#55AACC", "#77AA44", "#CC44CC"
        )
    }

}
