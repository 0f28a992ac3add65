/*
 * Edits expedition, loot table, mode, hazard, augment and board-unlock configuration on the client
 * and sends the changes to the server as AdminSavePayload messages. The constructor takes each
 * data set as a JSON string, method_25426 parses them into ordered maps of JsonObject, and each
 * edit then changes those objects in place. Every frame, method_25394 draws the active tab and
 * rebuilds detailRows, which the click, scroll and tooltip code walk again with the same geometry
 * to map the mouse to a row. Edits record ids in per-category dirty, deleted and unsaved sets, and
 * nothing is sent until flushAllPendingSaves runs from Save All or on close. While the item
 * picker, species picker or a dropdown is open, it takes all mouse and key input.
 */
package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.solsavia.data.IdCounter
import com.solsavia.network.c2s.AdminSavePayload
import com.solsavia.platform.ClientPlatforms
import com.solsavia.player.RankProgression
import com.solsavia.util.ScreenInputUtil
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923
import org.joml.Quaternionf
import org.lwjgl.glfw.GLFW

/**
 * The hazards, augments and boards strings default to empty. An empty hazards string yields the
 * seven built-in hazards, an empty boards string yields the built-in rank list, and an empty
 * augments string yields an empty map, because Gson returns null for empty input and parseJsonMap
 * then returns its empty result.
 */
class ExpeditionAdminScreen(
    private val expeditionsJson: String,
    private val lootTablesJson: String,
    private val modesJson: String,
    private val hazardsJson: String = "",
    private val augmentsJson: String = "",
    private val boardsJson: String = ""
) : class_437(class_2561.method_43471("gui.cobblemon_expeditions.admin.title")) {

    /**
     * A compact Gson instance that serialises every payload body in flushAllPendingSaves and
     * parses each constructor string.
     */
    private val GSON = Gson()
    private val PRETTY_GSON = GsonBuilder().setPrettyPrinting().create()

    // ============================
    // Data state
    // ============================
    private var expeditions: MutableMap<String, JsonObject> = linkedMapOf()
    /**
     * These maps are keyed by the ids found in the incoming JSON, or by PREFIX plus a generated
     * path for entries made here. Their JsonObject values are mutated in place by every editor, so
     * a save sends the live object as it stands at flush time.
     */
    private var lootTables: MutableMap<String, JsonObject> = linkedMapOf()
    private var modes: MutableMap<String, JsonObject> = linkedMapOf()
    private var hazards: MutableMap<String, JsonObject> = linkedMapOf()
    private var augments: MutableMap<String, JsonObject> = linkedMapOf()
    /**
     * One unlock rank per board tier. Index i pairs with BOARD_NAMES[i] and BOARD_COLORS[i]. The
     * boards panel shows and edits at most the first five entries, and the flush sends the whole
     * list.
     */
    private var boardTierUnlockRanks: MutableList<Int> = mutableListOf()

    // ============================
    // UI state
    // ============================
    private var activeTab = 0  // 0 = Expeditions, 1 = Loot Tables, 2 = Modes, 3 = Hazards, 4 = Augments, 5 = Boards
    /**
     * The id of the entry open in the detail panel. It is resolved through getCurrentJson against
     * activeTab, so it is cleared on every tab switch and after a delete, since an id from one tab
     * would look up the wrong map.
     */
    private var selectedEntry: String? = null
    /**
     * The index of the first entry drawn in the left list. Mouse-wheel scrolling clamps it so that
     * the last page stays full.
     */
    private var listScrollOffset = 0
    /**
     * The index into detailRows of the first row drawn. Draw, click and tooltip code all start
     * their row walk here, and it resets to 0 whenever the selection changes.
     */
    private var detailScrollOffset = 0
    /**
     * The status text is drawn only while System.currentTimeMillis() is below statusTimer. The
     * first frame after expiry empties it.
     */
    private var statusMessage = ""
    private var statusTimer = 0L
    /**
     * Delete takes two clicks. The first sets this flag and relabels the button, and the second
     * deletes. Tab switches and the other bottom buttons reset it.
     */
    private var confirmDelete = false

    // Dirty / pending change tracking (per-file, per-id)
    private val dirtyExpeditionIds = mutableSetOf<String>()
    /**
     * Ids whose current JSON must be sent with the "save" action at flush. An id whose JSON is
     * gone from its map by then is skipped without being counted.
     */
    private val dirtyLootTableIds = mutableSetOf<String>()
    private val dirtyAugmentIds = mutableSetOf<String>()
    private val dirtyModeIds = mutableSetOf<String>()
    /**
     * Hazards and boards are saved as one whole-file payload each, so a single flag stands in for
     * per-id tracking.
     */
    private var hazardsDirty = false
    private var boardsDirty = false
    /**
     * Ids that existed before this session and were deleted or renamed away. Each is sent with the
     * "delete" action and an empty body.
     */
    private val deletedExpeditions = mutableSetOf<String>()
    private val deletedLootTables = mutableSetOf<String>()
    private val deletedAugments = mutableSetOf<String>()
    private val deletedModes = mutableSetOf<String>()
    /**
     * Maps a renamed id to the id it replaced. flushAllPendingSaves clears it together with the
     * other tracking sets.
     */
    private val renamedFrom = mutableMapOf<String, String>()
    /**
     * Ids created or duplicated in this session and not yet flushed. Deleting or renaming such an
     * id just moves or drops its marker, so no delete payload goes out for an id the server never
     * received.
     */
    private val unsavedExpeditions = mutableSetOf<String>()
    private val unsavedLootTables = mutableSetOf<String>()
    private val unsavedAugments = mutableSetOf<String>()
    private val unsavedModes = mutableSetOf<String>()

    // Inline editing state
    private var editingKey: String? = null
    /**
     * Text typed into the field named by editingKey. commitEdit applies it on Enter or on the next
     * mouse click, and Escape discards it. Keys take forms such as a row key, "<key>.min",
     * "pool.index.field", "entry_rename_<id>", "hazard_penalty_<id>" or "board_rank_<i>".
     */
    private var editBuffer = ""

    // Dropdown state (single-select or multi-select)
    private var dropdownKey: String? = null
    /**
     * The option values of the open dropdown. A non-null dropdownKey marks it as open, and both
     * drawing and hit-testing iterate this list in order.
     */
    private var dropdownOptions: List<String> = emptyList()
    /**
     * A working copy of the selection. Toggles change only this set until applyDropdownSelection
     * writes it to JSON. A click outside the dropdown closes it and discards the toggles.
     */
    private var dropdownSelected: MutableSet<String> = mutableSetOf()
    private var dropdownScroll = 0
    /**
     * In multi-select mode a click toggles an option and the list stays open until Done. In
     * single-select mode a click replaces the selection and applies it at once.
     */
    private var dropdownMultiSelect = true
    /**
     * The entry id that a generic dropdown writes into, captured from selectedEntry when it opens.
     * The hazard dropdowns read their hazard id from dropdownKey instead.
     */
    private var dropdownTarget: String? = null
    /**
     * Where the dropdown wants to open. Drawing and clicking both clamp this point inside the
     * frame before use.
     */
    private var dropdownAnchorX = 0
    private var dropdownAnchorY = 0

    // Item picker modal state
    private var itemPickerOpen = false
    /**
     * The destination of the picked item. A three-part "pool.index.field" key writes into a loot
     * pool entry, and any other key is set as a top-level property of the selected entry.
     */
    private var itemPickerKey: String? = null
    private var itemPickerSearch = ""
    private var itemPickerScroll = 0
    /**
     * The items passing the current search, in the sorted order of allItems. Grid cells index into
     * this list.
     */
    private var itemPickerResults: List<class_1792> = emptyList()
    /**
     * Every registry item, sorted by id string. It is built on the first method_25426 call and
     * reused for each search.
     */
    private var allItems: List<class_1792> = emptyList()
    /**
     * Set by the A key while method_25441 holds. The next typed character then replaces the whole
     * search instead of appending to it.
     */
    private var itemPickerSelectAll = false

    // Species picker modal state
    private var speciesPickerOpen = false
    /**
     * The hazard whose mitigating_species array confirmSpeciesPicker rewrites.
     */
    private var speciesPickerHazardId: String? = null
    private var speciesPickerSearch = ""
    private var speciesPickerScroll = 0
    /**
     * Species ids ticked in the picker. It starts from the hazard's current list, and card clicks
     * toggle membership.
     */
    private var speciesPickerSelected: MutableSet<String> = mutableSetOf()
    /**
     * Pairs of (species id string, species name) that match the current search.
     */
    private var speciesPickerResults: List<Pair<String, String>> = emptyList()
    /**
     * Every species as an (id, name) pair, sorted by id. It is loaded lazily once and stays empty
     * if loading failed.
     */
    private var allSpeciesList: List<Pair<String, String>> = emptyList()
    /** Per-species floating render states for the 3D model preview in the picker. */
    private val speciesRenderStates = mutableMapOf<String, FloatingState>()

    // Hover state for tooltips
    private var hoveredTooltipKey: String? = null

    // Layout
    private var guiLeft = 0
    private var guiTop = 0
    private var guiWidth = 0
    private var guiHeight = 0
    /**
     * The width of the left entry list, 28% of guiWidth clamped to 80..150. The detail panel
     * starts 8 px to its right.
     */
    private var listW = 0
    private var detailX = 0
    private var detailW = 0
    /**
     * The top of the list and detail panels, 30 px below guiTop, which leaves room for the title
     * bar and the tab row at guiTop + 16.
     */
    private var contentY = 0
    private var contentH = 0
    /**
     * The rows built by the last drawDetailPanel call. handleDetailClick and drawLootTooltip walk
     * this list, so after an edit it is set to empty, and clicks in the detail panel then hit
     * nothing until the next frame rebuilds it from the new JSON.
     */
    private var detailRows = listOf<DetailRow>()
    /**
     * The index of the first hazard block shown on the hazards tab. Draw, click and scroll code
     * share it.
     */
    private var hazardScrollOffset = 0

    /**
     * Species cards are 48x56 px with a 2 px gap, so the grid steps 50 px per column and 58 px per
     * row. Click hit-testing uses the same steps.
     */
    private val SPECIES_CARD_W = 48
    private val SPECIES_CARD_H = 56
    private val SPECIES_CARD_GAP = 2

    /**
     * Board names by tier index. Tiers beyond this list are labelled "Tier N".
     */
    private val BOARD_NAMES = listOf("Copper", "Iron", "Gold", "Diamond", "Netherite")
    /**
     * ARGB ints, one per board tier. Only their low 24 bits are used, under a fixed alpha, when
     * the name badge is drawn.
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
     * The set or flag to mark is chosen by activeTab. Tabs 0, 1, 2 and 4 add selectedEntry to
     * their set, or do nothing when no entry is selected, and tabs 3 and 5 raise the whole-file
     * flag. Each caller must run while the tab that owns the edit is active.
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
     * A plain alias for markCurrentDirty, called after nearly every mutation so that Save All
     * shows " *" and the change is queued.
     */
    private fun setChanged() {
        markCurrentDirty()
    }

    // ============================
    // Init
    // ============================

    override fun method_25426() {
        // The super call runs first. The layout fields below depend only on field_22789 and
        // field_22790, so each call recomputes them.
        super.method_25426()
        // Use most of the screen for max editing space
        guiWidth = (field_22789 * 0.88).toInt().coerceIn(340, 540)
        // Example: field_22790 = 270 gives 237.6, so guiHeight is 237, guiTop is 16, and contentH
        // is 237 - 44 = 193.
        guiHeight = (field_22790 * 0.88).toInt().coerceIn(220, 400)
        guiLeft = (field_22789 - guiWidth) / 2
        guiTop = (field_22790 - guiHeight) / 2
        // With guiWidth 422, 422 * 0.28 = 118.16 gives listW 118, so detailX is guiLeft + 126 and
        // detailW is 422 - 118 - 12 = 292.
        listW = (guiWidth * 0.28).toInt().coerceIn(80, 150)
        detailX = guiLeft + listW + 8
        detailW = guiWidth - listW - 12
        contentY = guiTop + 30
        // The panels end at guiTop + guiHeight - 14, which keeps them clear of the bottom button
        // row at guiTop + guiHeight - 12.
        contentH = guiHeight - 44

        // Each call re-parses the constructor strings and replaces all five maps and the board
        // list. The dirty, deleted and unsaved sets are left as they are.
        expeditions = parseJsonMap(expeditionsJson)
        lootTables = parseJsonMap(lootTablesJson)
        modes = parseJsonMap(modesJson)
        hazards = parseHazardsJson()
        augments = parseJsonMap(augmentsJson)
        boardTierUnlockRanks = parseBoardsJson()

        // Build the sorted item list once
        if (allItems.isEmpty()) {
            allItems = class_7923.field_41178.sortedBy { class_7923.field_41178.method_10221(it).toString() }
            itemPickerResults = allItems
        }
    }

    // ============================
    // JSON Parsing
    // ============================

    private fun parseJsonMap(json: String): MutableMap<String, JsonObject> {
        // Returns an empty map when the input is empty, malformed or not a JSON object. Non-object
        // members are dropped, so {"a":{...},"b":3} yields only "a". The map keeps the document's
        // key order.
        val result = mutableMapOf<String, JsonObject>()
        try {
            // Gson returns null for empty input, and the elvis return turns that into the empty
            // result rather than an error.
            val obj = GSON.fromJson(json, JsonObject::class.java) ?: return result
            for ((key, value) in obj.entrySet()) {
                if (value.isJsonObject) {
                    result[key] = value.asJsonObject
                }
            }
        } catch (_: Exception) {}
        return result
    }

    // ══════════════════════════════════════════════════════════════════════════
    // INIT / CLOSE
    // ══════════════════════════════════════════════════════════════════════════

    override fun method_25421(): Boolean = false

    override fun method_25419() {
        if (dirty) {
            val ops = flushAllPendingSaves()
            class_310.method_1551().field_1724?.method_7353(
                class_2561.method_43470("\u00a76[Admin]\u00a7r Flushed $ops change(s) on close"), false)
        }
        super.method_25419()
    }

    override fun method_25393() {
        super.method_25393()
        ScreenInputUtil.suppressMovementKeys()
    }

    // ══════════════════════════════════════════════════════════════════════════
    // HAZARD HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private fun parseHazardsJson(): MutableMap<String, JsonObject> {
        // Fills missing "color" and sub-list keys on each parsed hazard object before storing it.
        // When the string is empty, unparsable or holds no object members, the built-in default
        // hazards are used instead.
        val map = mutableMapOf<String, JsonObject>()
        // An empty hazards string skips parsing and goes straight to the defaults below.
        if (hazardsJson.isNotEmpty()) {
            try {
                val obj = GSON.fromJson(hazardsJson, JsonObject::class.java) ?: return map
                for ((key, el) in obj.entrySet()) {
                    if (el.isJsonObject) {
                        val hObj = el.asJsonObject
                        // Fill in a missing "color" from the defaults when one is known
                        if (!hObj.has("color")) {
                            // Only the ids in HAZARD_COLORS get a filled colour. Other hazards
                            // stay without "color", and getHazardColor then falls back to
                            // 0x888888.
                            val fallback = HAZARD_COLORS[key]
                            if (fallback != null) hObj.addProperty("color", fallback)
                        }
                        // Ensure sub-lists exist
                        if (!hObj.has("mitigating_species")) hObj.add("mitigating_species", JsonArray())
                        if (!hObj.has("mitigating_egg_groups")) hObj.add("mitigating_egg_groups", JsonArray())
                        map[key] = hObj
                    }
                }
            } catch (_: Exception) {}
        }
        // If parsing yielded nothing, fall back to defaults
        if (map.isEmpty()) {
            // Built-in penalties as negative fractions. drawHazardsPanel shows them as
            // percentages, so -0.20 reads "-20%".
            val defaultPenalties = mapOf(
                "heat" to -0.20, "cold" to -0.20, "toxic" to -0.15, "cave_in" to -0.15,
                "aquatic" to -0.15, "electric" to -0.10, "dark" to -0.15)
            // Built-in mitigating type names for each default hazard. They are type strings from
            // POKEMON_TYPES, so the type dropdown shows them ticked.
            val defaultMit = mapOf(
                "heat" to listOf("fire", "water", "rock"), "cold" to listOf("ice", "fire", "steel"),
                "toxic" to listOf("poison", "steel"), "cave_in" to listOf("rock", "ground", "steel"),
                "aquatic" to listOf("water"), "electric" to listOf("electric", "ground"),
                "dark" to listOf("dark", "psychic", "fairy"))
            // Each default hazard gets its penalty (or -0.15), its colour (or 0x888888), its type
            // list and empty species and egg-group arrays, which is the same shape that
            // createNewHazard builds.
            for (h in DEFAULT_HAZARD_TYPES) {
                val obj = JsonObject()
                obj.addProperty("penalty", defaultPenalties[h] ?: -0.15)
                obj.addProperty("color", HAZARD_COLORS[h] ?: 0x888888)
                val mitArr = JsonArray()
                (defaultMit[h] ?: emptyList()).forEach { mitArr.add(it) }
                obj.add("mitigating_types", mitArr)
                obj.add("mitigating_species", JsonArray())
                obj.add("mitigating_egg_groups", JsonArray())
                map[h] = obj
            }
        }
        return map
    }

    /**
     * Returns the "tierUnlockRanks" array as ints. A missing or empty array, a malformed string,
     * or any element that asInt cannot read throws or falls through, and the five built-in ranks
     * are returned instead.
     */
    private fun parseBoardsJson(): MutableList<Int> {
        if (boardsJson.isNotEmpty()) {
            try {
                val obj = GSON.fromJson(boardsJson, JsonObject::class.java)
                val arr = obj?.getAsJsonArray("tierUnlockRanks")
                if (arr != null && arr.size() > 0) return arr.map { it.asInt }.toMutableList()
            } catch (_: Exception) {}
        }
        // The fallback list has exactly five values, one per entry of BOARD_NAMES.
        return mutableListOf(0, 4, 9, 15, 18)
    }

    /**
     * The result is the key itself when no translation exists. drawFieldTooltip, buildModeRows and
     * buildAugmentRows compare the result with the key to detect this.
     */
    private fun tr(key: String): String = class_2561.method_43471(key).string

    private fun tr(key: String, vararg args: Any): String = class_2561.method_43469(key, *args).string

    private fun wrapText(text: String, maxWidth: Int): List<String> =
        BoardScreenText.multilineWrap(field_22793, text, maxWidth)

    /**
     * The "entry_rename_" prefix is what commitEdit matches to route the edit to
     * commitEntryRename.
     */
    private fun listRenameKey(entryId: String): String = "entry_rename_$entryId"

    /**
     * Tabs 0, 1, 2 and 4 show the list's pen button. The hazards and boards tabs have no entry
     * list.
     */
    private fun supportsListRename(): Boolean =
        activeTab == 0 || activeTab == 1 || activeTab == 2 || activeTab == 4

    /** Whether renaming from the list edits the entry's title rather than its id */
    private fun renameEditsTitle(): Boolean = activeTab == 0 || activeTab == 4

    /**
     * Returns the stored, unresolved title, which is display.name for expeditions and the root
     * name for augments, trimmed. Other tabs, a missing entry or a missing field give "".
     */
    private fun rawTitleFor(entryId: String): String {
        val json = getCurrentJson(entryId) ?: return ""
        return when (activeTab) {
            0 -> json.getAsJsonObject("display")?.get("name")?.asString
            4 -> json.get("name")?.asString
            else -> null
        }?.trim() ?: ""
    }

    /**
     * Seeds the rename box. A stored title is shown resolved, otherwise the humanized id path with
     * its first letter capitalised.
     */
    private fun currentTitleFor(entryId: String): String {
        val raw = rawTitleFor(entryId)
        if (raw.isNotBlank()) return resolveDisplayString(raw)
        return humanizeEntryPath(entryId).replaceFirstChar { it.uppercaseChar() }
    }

    private fun sanitizeEntryPath(raw: String): String = AdminScreenStrings.sanitizeEntryPath(raw)

    private fun humanizeEntryPath(raw: String): String = AdminScreenStrings.humanizeEntryPath(raw)

    private fun prettyLootTableLabel(id: String): String = AdminScreenStrings.prettyLootTableLabel(id)

    private fun parseHexColor(text: String): Int? = AdminScreenStrings.parseHexColor(text)

    private fun formatHexColor(color: Int): String = AdminScreenStrings.formatHexColor(color)

    /**
     * Lookup order is the hazard's own "color" property, then the built-in HAZARD_COLORS entry,
     * then 0x888888.
     */
    private fun getHazardColor(hazardId: String): Int {
        return hazards[hazardId]?.get("color")?.asInt ?: HAZARD_COLORS[hazardId] ?: 0x888888
    }

    /** Get color for a tag — checks type colors first, then hazard colors */
    private fun getTagColor(tag: String): Int {
        // Type colours win on shared keys. For example, "electric" gives the type colour 0xF8D030,
        // not the hazard colour 0xFFDD33.
        return TYPE_COLORS[tag] ?: if (hazards.containsKey(tag)) getHazardColor(tag) else 0x888888
    }

    /**
     * Only the loot table dropdown shows prettified labels. Other dropdowns show the raw option
     * string that is also stored.
     */
    private fun dropdownDisplayLabel(opt: String): String {
        return if (dropdownKey == "loot_table") prettyLootTableLabel(opt) else opt
    }

    /**
     * Colour dropdown options are hex strings, so their swatch comes from parsing the option
     * itself. Loot tables use one fixed colour, and everything else uses the type or hazard tag
     * colour.
     */
    private fun dropdownOptionColor(opt: String): Int {
        return if (dropdownKey?.startsWith("hazard_color_") == true) {
            parseHexColor(opt) ?: 0x888888
        } else {
            if (dropdownKey == "loot_table") 0x5588CC else getTagColor(opt)
        }
    }

    private fun resolveDisplayString(raw: String): String = BoardScreenText.displayString(raw)

    /**
     * Same lookup as rawTitleFor, but the default "New Expedition" title is ignored in any case.
     * Freshly created expeditions therefore list under their generated id instead of under
     * identical titles.
     */
    private fun getEntryListLabel(entryId: String, json: JsonObject): String {
        val fromConfig = when (activeTab) {
            0 -> json.getAsJsonObject("display")?.get("name")?.asString
            4 -> json.get("name")?.asString
            else -> null
        }?.trim() ?: ""
        if (fromConfig.isNotBlank() && !fromConfig.equals("New Expedition", ignoreCase = true)) {
            return resolveDisplayString(fromConfig)
        }
        return humanizeEntryPath(entryId).replaceFirstChar { it.uppercaseChar() }
    }

    /**
     * Sorting gives drawHazardsPanel, handleHazardsPanelClick and the scroll handler the same row
     * order, whatever order the map was filled in.
     */
    private fun getHazardKeys(): List<String> = hazards.keys.toList().sorted()

    /**
     * Draws back to front: frame, title, tabs, list, detail panel (which rebuilds detailRows and
     * hoveredTooltipKey), bottom buttons, the open overlays, tooltips, then the status toast.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        context.method_25294(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, -300279250)
        drawBorder(context, guiLeft, guiTop, guiWidth, guiHeight, -3373056, 2)
        context.method_25294(guiLeft + 2, guiTop + 2, guiLeft + guiWidth - 2, guiTop + 14, -872415232)
        val title = tr("gui.cobblemon_expeditions.admin.title")
        context.method_51433(field_22793, title, guiLeft + (guiWidth - field_22793.method_1727(title)) / 2, guiTop + 3,
            16764040, true)
        drawTabs(context, guiLeft + 4, guiTop + 16, mouseX, mouseY)
        // The hazards and boards tabs have no entry list; their detail panel spans the full width
        if (activeTab != 3 && activeTab != 5) {
            val listX = guiLeft + 4
            context.method_25294(listX, contentY, listX + listW, contentY + contentH, -2013265920)
            context.method_49601(listX, contentY, listW, contentH, -10066330)
            drawEntryList(context, listX, contentY, listW, contentH, mouseX, mouseY)
        }
        // The hazards and boards tabs use the whole inner width from guiLeft + 4, and the other
        // tabs start at detailX.
        val dx = if (activeTab != 3 && activeTab != 5) detailX else guiLeft + 4
        val dw = if (activeTab != 3 && activeTab != 5) detailW else guiWidth - 8
        context.method_25294(dx, contentY, dx + dw, contentY + contentH, -2013265920)
        context.method_49601(dx, contentY, dw, contentH, -10066330)
        drawDetailPanel(context, dx, contentY, dw, contentH, mouseX, mouseY)
        drawBottomButtons(context, guiLeft + 4, guiTop + guiHeight - 12, mouseX, mouseY)
        if (dropdownKey != null) {
            drawDropdownOverlay(context, mouseX, mouseY)
        }
        if (itemPickerOpen) {
            drawItemPickerOverlay(context, mouseX, mouseY)
        }
        if (speciesPickerOpen) {
            drawSpeciesPickerOverlay(context, mouseX, mouseY)
        }
        // The tooltips read hoveredTooltipKey and detailRows set by drawDetailPanel during this
        // same frame, so they must be drawn after it. They are skipped while the item picker or a
        // dropdown covers the panel.
        if (!itemPickerOpen && dropdownKey == null) {
            drawLootTooltip(context, mouseX, mouseY)
            drawFieldTooltip(context, mouseX, mouseY)
        }
        // The toast is lifted to z 700, above the overlays drawn at z 200, and sits 24 px above
        // the bottom edge of the frame.
        if (statusMessage.isNotEmpty() && System.currentTimeMillis() < statusTimer) {
            context.method_51448().method_22903()
            context.method_51448().method_22904(0.0, 0.0, 700.0)
            val msgW = field_22793.method_1727(statusMessage) + 12
            val msgX = guiLeft + (guiWidth - msgW) / 2
            val msgY = guiTop + guiHeight - 24
            context.method_25294(msgX, msgY, msgX + msgW, msgY + 11, -587185152)
            context.method_49601(msgX, msgY, msgW, 11, -13369549)
            context.method_51433(field_22793, statusMessage, msgX + 6, msgY + 2, 5635925, true)
            context.method_51448().method_22909()
        } else {
            statusMessage = ""
        }
    }

    /**
     * Each tab is its label width plus 8 px, with 2 px between tabs. method_25402 recomputes the
     * same widths from the same key list, so both lists must keep the same order as the activeTab
     * numbers.
     */
    private fun drawTabs(context: class_332, tx: Int, ty: Int, mx: Int, my: Int) {
        val tabKeys = listOf(
            "gui.cobblemon_expeditions.admin.tab.expeditions",
            "gui.cobblemon_expeditions.admin.tab.loot_tables",
            "gui.cobblemon_expeditions.admin.tab.modes",
            "gui.cobblemon_expeditions.admin.tab.hazards",
            "gui.cobblemon_expeditions.admin.tab.augments",
            "gui.cobblemon_expeditions.admin.tab.boards"
        )
        var tabX = tx
        for ((i, key) in tabKeys.withIndex()) {
            val label = tr(key)
            val tabW = field_22793.method_1727(label) + 8
            val isActive = i == activeTab
            val isHover = mx in tabX..tabX + tabW && my in ty..ty + 12
            val bg = if (isActive) -13417421 else if (isHover) -13421756 else -14540237
            val border = if (isActive) -11163051 else -11184811
            val textColor = if (isActive) 5635925 else if (isHover) 11184895 else 11184810
            context.method_25294(tabX, ty, tabX + tabW, ty + 12, bg)
            context.method_49601(tabX, ty, tabW, 12, border)
            context.method_51433(field_22793, label, tabX + 4, ty + 2, textColor, false)
            tabX += tabW + 2
        }
    }

    // -------------------------------------------------------------------------
    // Left list rendering
    // -------------------------------------------------------------------------

    private fun drawEntryList(ctx: class_332, lx: Int, ly: Int, lw: Int, lh: Int, mx: Int, my: Int) {
        // Draws one 12 px row per entry from listScrollOffset, sorted by id, with the selected row
        // highlighted and a pen button on tabs that support renaming.
        val entries = getCurrentEntryList()
        if (entries.isEmpty()) {
            ctx.method_51433(
                field_22793, tr("gui.cobblemon_expeditions.admin.no_entries"),
                lx + 4, ly + 4, 0x888888, false
            )
            return
        }
        val canRename = supportsListRename()
        val penLabel = "✎"
        val penW = field_22793.method_1727(penLabel) + 4
        val lineH = 12
        // The number of whole 12 px rows that fit. With contentH 193 this is (193 - 4) / 12 = 15.
        val visibleRows = (lh - 4) / lineH
        val start = listScrollOffset
        val end = (listScrollOffset + visibleRows).coerceAtMost(entries.size)
        var rowY = ly + 2
        for (idx in start until end) {
            // Stops before a row that would overflow the panel bottom, even if end allows more.
            if (rowY + lineH > ly + lh) break
            val (id, json) = entries[idx]
            val label = getEntryListLabel(id, json)
            val isSelected = id == selectedEntry
            val isHovered = mx in lx..(lx + lw) && my in rowY..(rowY + lineH)
            if (isSelected) {
                ctx.method_25294(lx + 1, rowY, lx + lw - 1, rowY + lineH, 0x88446644.toInt())
            } else if (isHovered) {
                ctx.method_25294(lx + 1, rowY, lx + lw - 1, rowY + lineH, 0x44444466)
            }
            if (canRename) {
                // Pen button sits at the right edge of the row.
                val penX = lx + lw - penW - 3
                // The row being renamed shows the edit buffer with a cursor in place of the label
                // and pen. The rename key embeds the entry id, so only that row matches.
                val isEditing = editingKey == listRenameKey(id)
                if (isEditing) {
                    val fx = lx + 3
                    // The field width is kept at 20 px or more so that a very narrow list still
                    // shows some text.
                    val fw = (penX - fx - 1).coerceAtLeast(20)
                    ctx.method_25294(fx - 1, rowY, fx + fw, rowY + 12, 0xFF333355.toInt())
                    ctx.method_49601(fx - 1, rowY, fw + 1, 12, 0xFFAAAAFF.toInt())
                    ctx.method_51433(field_22793, cursorTrim(editBuffer, fw - 2), fx, rowY + 2, 0xFFFFFF, false)
                } else {
                    // The label is clipped to the space left of the pen button, with a 10 px
                    // floor.
                    val labelW = (penX - (lx + 3) - 2).coerceAtLeast(10)
                    ctx.method_51433(
                        field_22793,
                        field_22793.method_27523(label, labelW),
                        lx + 3, rowY + 2, if (isSelected) 0x55FF55 else 0xCCCCCC, false
                    )
                    val penHovered = mx in penX..(penX + penW) && my in rowY..(rowY + 12)
                    ctx.method_25294(penX, rowY, penX + penW, rowY + 12, if (penHovered) 0xFF335533.toInt() else 0xFF223322.toInt())
                    ctx.method_49601(penX, rowY, penW, 12, 0xFF55AA55.toInt())
                    ctx.method_51433(field_22793, penLabel, penX + 2, rowY + 2, 0x55FF55, false)
                }
            } else {
                ctx.method_51433(
                    field_22793,
                    field_22793.method_27523(label, lw - 6),
                    lx + 3, rowY + 2, if (isSelected) 0x55FF55 else 0xCCCCCC, false
                )
            }
            rowY += lineH
        }
        // The arrows mark hidden entries above and below the visible window.
        if (listScrollOffset > 0) ctx.method_51433(field_22793, "▲", lx + lw - 10, ly + 2, 0xAAAAFF, false)
        if (listScrollOffset + visibleRows < entries.size) ctx.method_51433(field_22793, "▼", lx + lw - 10, ly + lh - 10, 0xAAAAFF, false)
    }

    // -------------------------------------------------------------------------
    // Right detail panel rendering
    // -------------------------------------------------------------------------

    private fun drawDetailPanel(ctx: class_332, dx: Int, dy: Int, dw: Int, dh: Int, mx: Int, my: Int) {
        // Tabs 3 and 5 draw their own panels and do not use detailRows.
        if (activeTab == 3) {
            drawHazardsPanel(ctx, dx, dy, dw, dh, mx, my)
            return
        }
        if (activeTab == 5) {
            drawBoardsPanel(ctx, dx, dy, dw, dh, mx, my)
            return
        }
        val entryId = selectedEntry
        if (entryId == null) {
            wrapText(tr("gui.cobblemon_expeditions.admin.select_entry"), dw - 8).forEachIndexed { i, line ->
                ctx.method_51433(field_22793, line, dx + 4, dy + 4 + i * 10, 0x888888, false)
            }
            return
        }
        val json = getCurrentJson(entryId)
        if (json == null) {
            ctx.method_51433(field_22793, tr("gui.cobblemon_expeditions.admin.not_found"), dx + 4, dy + 4, 0xFF5555, false)
            return
        }

        // Rebuilding from the live JSON every frame makes any edit show on the next frame.
        // handleDetailClick relies on this list matching what was last drawn.
        detailRows = when (activeTab) {
            0 -> buildExpeditionRows(json)
            1 -> buildLootTableRows(json)
            2 -> buildModeRows(json)
            4 -> buildAugmentRows(json)
            else -> emptyList()
        }

        // Cleared each frame, and a row under the mouse sets it again while drawing.
        hoveredTooltipKey = null
        var rowY = dy + 2
        var rowIdx = detailScrollOffset
        // Starts at detailScrollOffset and stops at the first row that would cross dy + dh - 2.
        // handleDetailClick and drawLootTooltip repeat exactly this walk to find the row under the
        // mouse.
        while (rowIdx < detailRows.size && rowY < dy + dh - 2) {
            val row = detailRows[rowIdx]
            if (rowY + row.height > dy + dh - 2) break
            when (row) {
                is DetailRow.Header -> {
                    ctx.method_25294(dx + 2, rowY, dx + dw - 2, rowY + row.height, row.color)
                    ctx.method_51433(field_22793, row.label, dx + 5, rowY + 3, 0xFFFFFF, true)
                }
                is DetailRow.Field -> drawFieldRow(ctx, dx, rowY, dw, row, mx, my)
                is DetailRow.SelectField -> drawSelectFieldRow(ctx, dx, rowY, dw, row, mx, my)
                is DetailRow.NumericPair -> drawNumericPairRow(ctx, dx, rowY, dw, row, mx, my)
                is DetailRow.LootItem -> drawLootItemRow(ctx, dx, rowY, dw, row, mx, my)
                is DetailRow.AddButton -> drawAddButton(ctx, dx, rowY, dw, row, mx, my)
                is DetailRow.ItemField -> drawItemFieldRow(ctx, dx, rowY, dw, row, mx, my)
                is DetailRow.Spacer -> { }
                is DetailRow.HazardEntry -> { }
            }
            // Spacer and HazardEntry rows draw nothing but still take up their height here.
            rowY += row.height
            rowIdx++
        }

        if (detailScrollOffset > 0) ctx.method_51433(field_22793, "▲", dx + dw - 10, dy + 2, 0xAAAAFF, false)
        // A row left undrawn when the loop ended means more content lies below, so the down arrow
        // shows.
        if (rowIdx < detailRows.size) ctx.method_51433(field_22793, "▼", dx + dw - 10, dy + dh - 10, 0xAAAAFF, false)
    }

    /**
     * Lays out the label, an optional 8 px "?" tooltip icon, and the value, which takes the rest
     * of the width minus 18 px. handleDetailClick treats the whole row as the click target for
     * editable fields.
     */
    private fun drawFieldRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.Field, mx: Int, my: Int) {
        val labelStr = "${row.label}: "
        val labelW = field_22793.method_1727(labelStr)
        ctx.method_51433(field_22793, labelStr, dx + 4, dy + 2, 0xAAAAFF, false)

        var x = dx + 4 + labelW
        if (row.tooltipKey != null) {
            val iconX = x - 2
            val iconHover = mx in (iconX - 2)..(iconX + 6) && my in dy..(dy + 12)
            ctx.method_51433(field_22793, "?", iconX, dy + 2, if (iconHover) 0xFFFF55 else 0x777777, false)
            if (iconHover) hoveredTooltipKey = row.tooltipKey
            x += 8
        }

        // Works out to x + 2, so the value starts 2 px after the label and the optional icon.
        val valueX = dx + 6 + (x - dx - 4)
        val maxValW = dw - (x - (dx + 4)) - 18
        val isEditing = editingKey == row.key

        if (isEditing) {
            ctx.method_25294(valueX - 1, dy, valueX + maxValW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(valueX - 1, dy, maxValW + 1, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, cursorTrim(editBuffer, maxValW - 2), valueX, dy + 2, 0xFFFFFF, false)
        } else {
            // Hover shading appears only on editable fields. The read-only mode "ID" row gets
            // none.
            val hovered = row.editable && mx in valueX..(valueX + maxValW) && my in dy..(dy + 12)
            if (hovered) ctx.method_25294(valueX - 1, dy, valueX + maxValW, dy + 12, 0x44444466)
            ctx.method_51433(field_22793, field_22793.method_27523(row.value, maxValW - 2), valueX, dy + 2, row.color, false)
        }
    }

    /**
     * Single-select rows show one value plus a pen button. Multi-select rows show coloured chips
     * plus a pen button. Only the pen button opens the dropdown.
     */
    private fun drawSelectFieldRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.SelectField, mx: Int, my: Int) {
        val labelStr = "${row.label}: "
        val labelW = field_22793.method_1727(labelStr)
        ctx.method_51433(field_22793, labelStr, dx + 4, dy + 2, 0xAAAAFF, false)

        var x = dx + 4 + labelW
        if (row.tooltipKey != null) {
            val iconX = x - 2
            val iconHover = mx in (iconX - 2)..(iconX + 6) && my in dy..(dy + 12)
            ctx.method_51433(field_22793, "?", iconX, dy + 2, if (iconHover) 0xFFFF55 else 0x777777, false)
            if (iconHover) hoveredTooltipKey = row.tooltipKey
            x += 8
        }

        // Works out to x + 2, the same value column as drawFieldRow.
        val chipX = dx + 6 + (x - dx - 4)
        if (!row.multiSelect) {
            // single-select display: current value plus an edit button
            val btnW = field_22793.method_1727("✎") + 4
            val btnX = dx + dw - btnW - 4
            val valW = (btnX - chipX - 2).coerceAtLeast(10)
            // An empty list, such as an expedition without loot_table, shows a blank value.
            val displayValue = row.values.firstOrNull() ?: ""
            val prettyValue = if (row.key == "loot_table") prettyLootTableLabel(displayValue) else displayValue
            val valHover = mx in chipX..(chipX + valW) && my in dy..(dy + 12)
            if (valHover) ctx.method_25294(chipX - 1, dy, chipX + valW, dy + 12, 0x33334466)
            ctx.method_51433(field_22793, field_22793.method_27523(prettyValue, valW - 2), chipX, dy + 2, 0xAAAAFF, false)
            val btnHover = mx in btnX..(btnX + btnW) && my in dy..(dy + 12)
            ctx.method_25294(btnX, dy, btnX + btnW, dy + 12, if (btnHover) 0xFF335533.toInt() else 0xFF223322.toInt())
            ctx.method_49601(btnX, dy, btnW, 12, 0xFF55AA55.toInt())
            ctx.method_51433(field_22793, "✎", btnX + 2, dy + 2, 0x55FF55, false)
            return
        }

        // multi-select chip list
        var cx = chipX
        // Chips stop at the first one that would pass dx + dw - 14, so the rest are hidden without
        // an ellipsis.
        for (value in row.values) {
            val chipColor = getTagColor(value)
            val chipW = field_22793.method_1727(value) + 4
            if (cx + chipW > dx + dw - 14) break
            // The tag colour's RGB gets an alpha of 0xCC, so chips are slightly translucent.
            ctx.method_25294(cx, dy + 1, cx + chipW, dy + 11, (0xCC000000 or chipColor.toLong()).toInt())
            ctx.method_51433(field_22793, value, cx + 2, dy + 2, 0xFFFFFF, true)
            cx += chipW + 2
        }
        // pencil at right
        val btnW = field_22793.method_1727("✎") + 4
        val btnX = dx + dw - btnW - 4
        val btnHover = mx in btnX..(btnX + btnW) && my in dy..(dy + 12)
        ctx.method_25294(btnX, dy, btnX + btnW, dy + 12, if (btnHover) 0xFF335533.toInt() else 0xFF223322.toInt())
        ctx.method_49601(btnX, dy, btnW, 12, 0xFF55AA55.toInt())
        ctx.method_51433(field_22793, "✎", btnX + 2, dy + 2, 0x55FF55, false)
    }

    /**
     * Two fixed 24 px boxes for min and max, split by " - ". handleDetailClick splits clicks at
     * the start of the max box.
     */
    private fun drawNumericPairRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.NumericPair, mx: Int, my: Int) {
        val labelStr = "${row.label}: "
        val labelW = field_22793.method_1727(labelStr)
        ctx.method_51433(field_22793, labelStr, dx + 4, dy + 2, 0xAAAAFF, false)

        var x = dx + 4 + labelW
        if (row.tooltipKey != null) {
            val iconX = x - 2
            val iconHover = mx in (iconX - 2)..(iconX + 6) && my in dy..(dy + 12)
            ctx.method_51433(field_22793, "?", iconX, dy + 2, if (iconHover) 0xFFFF55 else 0x777777, false)
            if (iconHover) hoveredTooltipKey = row.tooltipKey
            x += 8
        }

        val minX = dx + 6 + (x - dx - 4)
        val minFW = 24
        val isEditMin = editingKey == "${row.key}.min"
        if (isEditMin) {
            ctx.method_25294(minX, dy, minX + minFW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(minX, dy, minFW, 12, 0xFFAAAAFF.toInt())
            // The edit box shows the raw buffer plus a cursor with no trimming, so long input runs
            // past the 24 px box.
            ctx.method_51433(field_22793, "$editBuffer▌", minX + 2, dy + 2, 0xFFFFFF, false)
        } else {
            val hMin = mx in minX..(minX + minFW) && my in dy..(dy + 12)
            if (hMin) ctx.method_25294(minX, dy, minX + minFW, dy + 12, 0x44444466)
            ctx.method_51433(field_22793, "${row.min}", minX + 2, dy + 2, 0xFFFF55, false)
        }

        ctx.method_51433(field_22793, " - ", minX + minFW, dy + 2, 0x888888, false)
        val maxX = minX + minFW + field_22793.method_1727(" - ")
        val maxFW = 24
        val isEditMax = editingKey == "${row.key}.max"
        if (isEditMax) {
            ctx.method_25294(maxX, dy, maxX + maxFW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(maxX, dy, maxFW, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, "$editBuffer▌", maxX + 2, dy + 2, 0xFFFFFF, false)
        } else {
            val hMax = mx in maxX..(maxX + maxFW) && my in dy..(dy + 12)
            if (hMax) ctx.method_25294(maxX, dy, maxX + maxFW, dy + 12, 0x44444466)
            ctx.method_51433(field_22793, "${row.max}", maxX + 2, dy + 2, 0xFFFF55, false)
        }
    }

    /**
     * Columns: name (38% of width), weight bar (22%), count (40 px), item picker button (14 px, 42
     * px after the count start) and a remove button at the right edge. handleDetailClick
     * recomputes the same column edges.
     */
    private fun drawLootItemRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.LootItem, mx: Int, my: Int) {
        val isHover = mx in dx..dx + dw && my in dy..dy + row.height
        if (isHover) {
            ctx.method_25294(dx + 2, dy, dx + dw - 2, dy + row.height, 0x33FFFFFF)
        }
        // Commands show "/ " plus their display text, or the command if the display is blank.
        // Items show the id path with spaces, so "minecraft:gold_ingot" becomes "gold ingot".
        val shortItem = if (row.isCommand) {
            "/ " + row.display.ifBlank { row.command }
        } else {
            row.itemId.substringAfter(":").replace('_', ' ')
        }
        val nameW = (dw * 0.38).toInt()
        val weightKey = "${row.poolName}.${row.index}.weight"
        val countKey = "${row.poolName}.${row.index}.count"
        // On command rows the first-line box edits "display", on item rows it edits "item". This
        // matches the keys set in handleDetailClick.
        val itemKey = "${row.poolName}.${row.index}." + (if (row.isCommand) "display" else "item")
        if (editingKey == itemKey) {
            ctx.method_25294(dx + 4, dy, dx + 4 + nameW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(dx + 4, dy, nameW, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, cursorTrim(editBuffer, nameW - 4), dx + 6, dy + 2, 0xFFFFFF, false)
        } else {
            val nameColor = if (row.isCommand) 0xFFDD88 else if (isHover) 0xFFFFFF else 0xCCCCCC
            ctx.method_51433(field_22793, field_22793.method_27523(shortItem, nameW - 4), dx + 6, dy + 2, nameColor, false)
        }
        // Command entries get a second line showing the command itself
        if (row.isCommand) {
            val cmdKey = "${row.poolName}.${row.index}.command"
            val cmdY = dy + 12
            val cmdW = dw - 16
            if (editingKey == cmdKey) {
                ctx.method_25294(dx + 4, cmdY, dx + 4 + cmdW, cmdY + 11, 0xFF333355.toInt())
                ctx.method_49601(dx + 4, cmdY, cmdW, 11, 0xFFAAAAFF.toInt())
                ctx.method_51433(field_22793, cursorTrim(editBuffer, cmdW - 4), dx + 6, cmdY + 2, 0xFFFFFF, false)
            } else {
                ctx.method_51433(field_22793, field_22793.method_27523("\u21b3 /" + row.command, cmdW - 4), dx + 6, cmdY + 2, 0x999999, false)
            }
        }
        // Weight bar, scaled to the entry's share of the pool's total weight
        val barX = dx + 6 + nameW
        val barMaxW = (dw * 0.22).toInt()
        // Example: weights 20, 15 and 5 give a total of 40, so the rows take 0.5, 0.375 and 0.125
        // of barMaxW.
        val pct = if (row.totalWeight > 0) row.weight.toFloat() / row.totalWeight else 0f
        // A 2 px floor keeps a zero-weight entry visible.
        val barW = (barMaxW * pct).toInt().coerceAtLeast(2)
        // Over 15% is green, over 5% is yellow, anything else is red. In the 40-weight example,
        // 0.125 is yellow and a weight of 1 (0.025) is red.
        val barColor = if (pct > 0.15) 0xFF44AA44.toInt() else if (pct > 0.05) 0xFFAAAA44.toInt() else 0xFFAA4444.toInt()
        ctx.method_25294(barX, dy + 2, barX + barMaxW, dy + 10, 0x44444444)
        ctx.method_25294(barX, dy + 2, barX + barW, dy + 10, barColor)
        if (editingKey == weightKey) {
            ctx.method_25294(barX, dy, barX + barMaxW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(barX, dy, barMaxW, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, editBuffer + "\u258c", barX + 2, dy + 2, 0xFFFFFF, false)
        } else {
            val wtStr = row.weight.toString()
            ctx.method_51433(field_22793, wtStr, barX + (barMaxW - field_22793.method_1727(wtStr)) / 2, dy + 2, 0xFFFFFF, true)
        }
        val countX = barX + barMaxW + 4
        if (editingKey == countKey) {
            ctx.method_25294(countX, dy, countX + 40, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(countX, dy, 40, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, editBuffer + "\u258c", countX + 2, dy + 2, 0xFFFFFF, false)
        } else {
            ctx.method_51433(field_22793, "${row.minCount}-${row.maxCount}", countX, dy + 2, 0xAAAAFF, false)
        }
        // Item picker button
        val pickX = countX + 42
        val pickW = 14
        val pickH = mx in pickX..pickX + pickW && my in dy..dy + 12
        ctx.method_25294(pickX, dy, pickX + pickW, dy + 12, if (pickH) 0xFF333355.toInt() else 0xFF222233.toInt())
        ctx.method_49601(pickX, dy, pickW, 12, 0xFF5588CC.toInt())
        val iconStr = "Q"
        val iconW = field_22793.method_1727(iconStr)
        ctx.method_51433(field_22793, iconStr, pickX + (pickW - iconW) / 2, dy + 2, 0x88CCFF, false)
        // Remove button
        val xBtnX = dx + dw - 14
        val xH = mx in xBtnX..xBtnX + 10 && my in dy..dy + 12
        ctx.method_25294(xBtnX, dy + 1, xBtnX + 10, dy + 11, if (xH) 0xFFFF4444.toInt() else 0xFF884444.toInt())
        ctx.method_51433(field_22793, "x", xBtnX + 2, dy + 2, 0xFFFFFF, true)
    }

    /**
     * The label carries its own padding spaces from buildLootTableRows. The click handler
     * dispatches on the row's y range alone.
     */
    private fun drawAddButton(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.AddButton, mx: Int, my: Int) {
        val label = row.label
        val btnW = field_22793.method_1727(label) + 8
        val btnX = dx + 6
        val isH = mx in btnX..btnX + btnW && my in dy..dy + 12
        ctx.method_25294(btnX, dy, btnX + btnW, dy + 12, if (isH) 0xFF335533.toInt() else 0xFF223322.toInt())
        ctx.method_49601(btnX, dy, btnW, 12, 0xFF55AA55.toInt())
        ctx.method_51433(field_22793, label, btnX + 4, dy + 2, 0x55FF55, false)
    }

    /**
     * The value is drawn 6 px in like the label, with the optional "?" taking 8 px. The picker
     * button sits 20 px from the right edge, where handleDetailClick also looks for it.
     */
    private fun drawItemFieldRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.ItemField, mx: Int, my: Int) {
        val labelStr = row.label + ": "
        val labelW = field_22793.method_1727(labelStr)
        ctx.method_51433(field_22793, labelStr, dx + 6, dy + 2, 0x999999, false)
        val tooltipOffset = if (row.tooltipKey != null) 8 else 0
        if (row.tooltipKey != null) {
            val qX = dx + 6 + labelW
            val isQH = mx in qX - 2..qX + 6 && my in dy..dy + 12
            ctx.method_51433(field_22793, "?", qX, dy + 2, if (isQH) 0xFFFF55 else 0x777777, false)
            if (isQH) {
                hoveredTooltipKey = row.tooltipKey
            }
        }
        val valueX = dx + 6 + labelW + tooltipOffset
        // An empty item id means the global default is used
        val displayItem = if (row.itemId.isEmpty()) "(global default)" else row.itemId.substringAfter(":")
        if (editingKey == row.key) {
            val editW = dw - labelW - tooltipOffset - 30
            ctx.method_25294(valueX, dy, valueX + editW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(valueX, dy, editW, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, editBuffer + "\u258c", valueX + 2, dy + 2, 0xFFFFFF, false)
        } else {
            ctx.method_51433(field_22793, displayItem, valueX, dy + 2, 0xFFCC44, false)
        }
        // Item picker button
        val pickX = dx + dw - 20
        val pickW = 14
        val pickH = mx in pickX..pickX + pickW && my in dy..dy + 12
        ctx.method_25294(pickX, dy, pickX + pickW, dy + 12, if (pickH) 0xFF333355.toInt() else 0xFF222233.toInt())
        ctx.method_49601(pickX, dy, pickW, 12, 0xFF5588CC.toInt())
        val iconStr = "Q"
        val iconW = field_22793.method_1727(iconStr)
        ctx.method_51433(field_22793, iconStr, pickX + (pickW - iconW) / 2, dy + 2, 0x88CCFF, false)
    }

    private fun drawHazardsPanel(ctx: class_332, dx: Int, dy: Int, dw: Int, dh: Int, mx: Int, my: Int) {
        val headerText = tr("gui.cobblemon_expeditions.admin.tab.hazards")
        ctx.method_25294(dx + 2, dy + 2, dx + dw - 2, dy + 14, 0xAA553333.toInt())
        ctx.method_51433(field_22793, headerText, dx + 5, dy + 3, 0xFFFFFF, true)
        val keys = getHazardKeys()
        val rowH = 50
        // 32 px is reserved for the header and the add button. With contentH 193, (193 - 32) / 50
        // = 3 hazards are visible.
        val maxVisible = (dh - 32) / rowH
        var drawY = dy + 18
        for (i in hazardScrollOffset until (hazardScrollOffset + maxVisible).coerceAtMost(keys.size)) {
            val hazardId = keys[i]
            // A block that would cross dy + dh - 14 is not drawn, so the add button stays clear.
            if (drawY + rowH > dy + dh - 14) break
            val obj = hazards[hazardId] ?: continue
            // A missing penalty is shown as -15%.
            val penalty = obj.get("penalty")?.asDouble ?: -0.15
            val mitTypes = obj.getAsJsonArray("mitigating_types")?.map { it.asString } ?: emptyList()
            val mitSpecies = obj.getAsJsonArray("mitigating_species")?.map { it.asString } ?: emptyList()
            val mitEggs = obj.getAsJsonArray("mitigating_egg_groups")?.map { it.asString } ?: emptyList()
            val color = getHazardColor(hazardId)
            ctx.method_25294(dx + 4, drawY, dx + dw - 4, drawY + rowH - 2, 0x44000000)

            // Hazard name (click to rename)
            val hazardLabel = hazardId.replace('_', ' ')
            val labelW = field_22793.method_1727(hazardLabel) + 6
            val renameKey = "hazard_rename_$hazardId"
            // Renaming widens the box to at least 50 px so that short ids still give room to type.
            if (editingKey == renameKey) {
                ctx.method_25294(dx + 4, drawY, dx + 4 + labelW.coerceAtLeast(50), drawY + 12, 0xFF333355.toInt())
                ctx.method_49601(dx + 4, drawY, labelW.coerceAtLeast(50), 12, 0xFFAAAAFF.toInt())
                ctx.method_51433(field_22793, editBuffer + "\u258c", dx + 7, drawY + 2, 0xFFFFFF, false)
            } else {
                val nameHover = mx in dx + 4..dx + 4 + labelW && my in drawY..drawY + 12
                ctx.method_25294(
                    dx + 4, drawY, dx + 4 + labelW, drawY + 12,
                    if (nameHover) (0xEE000000L or color.toLong()).toInt() else (0xCC000000L or color.toLong()).toInt()
                )
                ctx.method_51433(field_22793, hazardLabel, dx + 7, drawY + 2, 0xFFFFFF, true)
            }

            // Penalty value, shown as a percentage
            val penKey = "hazard_penalty_$hazardId"
            // Penalties are stored as fractions. -0.2 * 100 formats with "%.0f%%" to "-20%", and
            // -0.125 rounds to "-13%".
            val penStr = "%.0f%%".format(penalty * 100)
            val penLabel = tr("gui.cobblemon_expeditions.admin.hazard.penalty_label") + ": "
            val penLabelW = field_22793.method_1727(penLabel)
            ctx.method_51433(field_22793, penLabel, dx + 6 + labelW + 4, drawY + 2, 0xAAAAAA, false)
            val penValX = dx + 6 + labelW + 4 + penLabelW
            if (editingKey == penKey) {
                ctx.method_25294(penValX, drawY, penValX + 30, drawY + 12, 0xFF333355.toInt())
                ctx.method_49601(penValX, drawY, 30, 12, 0xFFAAAAFF.toInt())
                ctx.method_51433(field_22793, editBuffer + "\u258c", penValX + 2, drawY + 2, 0xFFFFFF, false)
            } else {
                val penHover = mx in penValX..penValX + 30 && my in drawY..drawY + 12
                if (penHover) {
                    ctx.method_25294(penValX, drawY, penValX + 30, drawY + 12, 0x44444466)
                }
                ctx.method_51433(field_22793, penStr, penValX + 2, drawY + 2, 0xFF8888, false)
            }

            // Colour swatch button
            val colorBtnX = dx + dw - 34
            val colorHover = mx in colorBtnX..colorBtnX + 14 && my in drawY..drawY + 12
            ctx.method_25294(colorBtnX, drawY, colorBtnX + 14, drawY + 12, if (colorHover) 0xFF333355.toInt() else 0xFF222233.toInt())
            ctx.method_49601(colorBtnX, drawY, 14, 12, 0xFFAAAAFF.toInt())
            // The inner swatch is drawn with a forced 0xFF alpha, so the stored colour shows fully
            // opaque.
            ctx.method_25294(colorBtnX + 3, drawY + 2, colorBtnX + 11, drawY + 10, (0xFF000000L or color.toLong()).toInt())
            ctx.method_49601(colorBtnX + 3, drawY + 2, 8, 8, 0xFFEEEEEE.toInt())

            // Remove button
            val xBtnX = dx + dw - 16
            val xH = mx in xBtnX..xBtnX + 10 && my in drawY..drawY + 12
            ctx.method_25294(xBtnX, drawY + 1, xBtnX + 10, drawY + 11, if (xH) 0xFFFF4444.toInt() else 0xFF884444.toInt())
            ctx.method_51433(field_22793, "x", xBtnX + 2, drawY + 2, 0xFFFFFF, true)

            // Mitigator rows: types, species, egg groups
            drawMitigatorChipRow(
                ctx, dx, dw, drawY + 13, tr("gui.cobblemon_expeditions.admin.hazard.types_label"),
                mitTypes, { 0x88CCFF }, mx, my
            )
            // A hazard_species edit key swaps the species chip row for a text field that shows
            // editBuffer.
            if (editingKey == "hazard_species_$hazardId") {
                drawMitigatorEditField(ctx, dx, dw, drawY + 25, tr("gui.cobblemon_expeditions.admin.hazard.species_label"))
            } else {
                drawMitigatorChipRow(
                    ctx, dx, dw, drawY + 25, tr("gui.cobblemon_expeditions.admin.hazard.species_label"),
                    mitSpecies.map { it.substringAfter(":") }, { 0x88EE88 }, mx, my
                )
            }
            drawMitigatorChipRow(
                ctx, dx, dw, drawY + 37, tr("gui.cobblemon_expeditions.admin.hazard.eggs_label"),
                mitEggs, { 0xFFCC55 }, mx, my
            )
            drawY += rowH
        }
        // The arrows show whenever hazard blocks lie above or below the visible window.
        if (hazardScrollOffset > 0) {
            ctx.method_51433(field_22793, "\u25b2", dx + dw - 12, dy + 16, 0xAAAAFF, false)
        }
        if (hazardScrollOffset + maxVisible < keys.size) {
            ctx.method_51433(field_22793, "\u25bc", dx + dw - 12, dy + dh - 22, 0xAAAAFF, false)
        }

        // New hazard button
        val addY = dy + dh - 12
        val addLabel = tr("gui.cobblemon_expeditions.admin.hazard.new")
        val addW = field_22793.method_1727(addLabel) + 10
        val addX = dx + 6
        val addH = mx in addX..addX + addW && my in addY..addY + 12
        ctx.method_25294(addX, addY, addX + addW, addY + 12, if (addH) 0xFF335533.toInt() else 0xFF223322.toInt())
        ctx.method_49601(addX, addY, addW, 12, 0xFF55AA55.toInt())
        ctx.method_51433(field_22793, addLabel, addX + 5, addY + 2, 0x55FF55, false)
    }

	// ---- Mitigator edit: display chip row ----
	private fun drawMitigatorChipRow(ctx: class_332, dx: Int, dw: Int, y: Int, label: String, items: List<String>, colorOf: (String) -> Int, mx: Int, my: Int) {
		// Chips are laid out after "label: ". When the next chip would pass dx + dw - 24, "..." is
		// drawn and the loop stops, which keeps the edit button at dx + dw - 20 clear.
		ctx.method_51433(field_22793, "$label:", dx + 6, y, 0x88CCFF, false)
		var chipX = dx + 6 + field_22793.method_1727("$label: ")
		for (item in items) {
			val c = colorOf(item)
			val w = field_22793.method_1727(item) + 4
			if (chipX + w > dx + dw - 24) {
				ctx.method_51433(field_22793, "...", chipX, y, 0xAAAAAA, false)
				break
			}
			// The plain RGB colour from colorOf gets an alpha of 0xCC.
			ctx.method_25294(chipX, y, chipX + w, y + 10, 0xCC000000.toInt() or c)
			ctx.method_51433(field_22793, item, chipX + 2, y + 1, 0xFFFFFF, true)
			chipX += w + 2
		}
		// The 14x10 pen button at dx + dw - 20 is the target handleHazardsPanelClick checks for
		// the types, species and egg lines.
		val editBtnX = dx + dw - 20
		val hover = mx in editBtnX..(editBtnX + 14) && my in y..(y + 10)
		ctx.method_25294(editBtnX, y, editBtnX + 14, y + 10, if (hover) 0xFF335533.toInt() else 0xFF223322.toInt())
		ctx.method_49601(editBtnX, y, 14, 10, 0xFF55AA55.toInt())
		ctx.method_51433(field_22793, "\u270e", editBtnX + 3, y + 1, 0x55FF55, false)
	}

	// ---- Mitigator edit: display edit field ----
	private fun drawMitigatorEditField(ctx: class_332, dx: Int, dw: Int, y: Int, label: String) {
		// The field spans from the label to 4 px short of the panel edge.
		ctx.method_51433(field_22793, "$label:", dx + 6, y, 0x88CCFF, false)
		val fx = dx + 6 + field_22793.method_1727("$label: ")
		val fw = dx + dw - 4 - fx
		ctx.method_25294(fx, y - 1, fx + fw, y + 10, 0xFF333355.toInt())
		ctx.method_49601(fx, y - 1, fw, 11, 0xFFAAAAFF.toInt())
		val text = editBuffer + "\u258C"
		// When too wide, the field shows "..." plus the last fw / 5 characters. Example: fw = 200
		// keeps the last 40 characters, cursor included.
		val shown = if (field_22793.method_1727(text) <= fw - 4) text else "..." + text.takeLast(fw / 5)
		ctx.method_51433(field_22793, shown, fx + 2, y + 1, 0xFFFFFF, false)
	}

	// ---- Dropdown overlay ----
	private fun drawDropdownOverlay(ctx: class_332, mx: Int, my: Int) {
		// Width is the widest option label plus 28, plus 12 more for the swatch in colour
		// dropdowns. With no options it is 88. handleDropdownClick repeats this arithmetic so that
		// clicks line up.
		val ddW = (dropdownOptions.maxOfOrNull { field_22793.method_1727(dropdownDisplayLabel(it)) + if (dropdownKey?.startsWith("hazard_color_") == true) 12 else 0 } ?: 60) + 28
		// 12 px per option plus 4 px padding, capped at 180. Example: 18 type options need 220, so
		// they get 180 px and (180 - 4) / 12 = 14 visible rows.
		val maxH = (dropdownOptions.size * 12 + 4).coerceAtMost(180)
		var ddX = dropdownAnchorX
		var ddY = dropdownAnchorY
		// Clamped to stay inside the frame's 4 px margin. The vertical shift reserves 18 px under
		// the list for the Done button, and the top limit guiTop + 16 keeps the title bar visible.
		if (ddX + ddW > guiLeft + guiWidth - 4) ddX = guiLeft + guiWidth - 4 - ddW
		if (ddX < guiLeft + 4) ddX = guiLeft + 4
		// Shift upward if it would overflow the bottom of the panel
		if (ddY + maxH + 18 > guiTop + guiHeight - 4) ddY = guiTop + guiHeight - 4 - maxH - 18
		if (ddY < guiTop + 16) ddY = guiTop + 16

		// Render on top of everything (above widgets)
		ctx.method_51448().method_22903()
		ctx.method_51448().method_46416(0f, 0f, 200f)

		ctx.method_25294(ddX - 2, ddY - 2, ddX + ddW + 2, ddY + maxH + 18, 0xFF111122.toInt())
		ctx.method_25294(ddX, ddY, ddX + ddW, ddY + maxH, 0xFF1A1A2E.toInt())
		drawBorder(ctx, ddX, ddY, ddW, maxH, 0xFFAAAAFF.toInt(), 1)

		val maxVisible = (maxH - 4) / 12
		var dy = ddY + 2
		val endIdx = (dropdownScroll + maxVisible).coerceAtMost(dropdownOptions.size)
		for (i in dropdownScroll until endIdx) {
			val opt = dropdownOptions[i]
			val label = dropdownDisplayLabel(opt)
			// Selection is checked against dropdownSelected, the working copy, so ticks show
			// pending toggles before they are applied.
			val selected = opt in dropdownSelected
			val isHover = mx in ddX..(ddX + ddW) && my in dy..(dy + 12)

			// Color swatch for hazard effect colors
			val optColor = dropdownOptionColor(opt)
			if (selected) {
				// Selected rows are tinted with the option's colour at alpha 0x88.
				val bgColor = 0x88000000.toInt() or optColor
				ctx.method_25294(ddX + 1, dy, ddX + ddW - 1, dy + 12, bgColor)
			}
			if (isHover) ctx.method_25294(ddX + 1, dy, ddX + ddW - 1, dy + 12, 0x44FFFFFF)

			val prefix = if (selected) "\u2713 " else "  "
			if (dropdownKey?.startsWith("hazard_color_") == true) {
				// Draw swatch + label for color dropdowns
				ctx.method_25294(ddX + 4, dy + 2, ddX + 12, dy + 10, 0xFF000000.toInt() or optColor)
				ctx.method_49601(ddX + 4, dy + 2, 8, 8, 0xFFCCCCCC.toInt())
				ctx.method_51433(field_22793, prefix + label, ddX + 15, dy + 2, if (selected) 0xFFFFFF else 0xCCCCCC, false)
			} else {
				ctx.method_51433(field_22793, prefix + label, ddX + 4, dy + 2, if (selected) 0xFFFFFF else 0xCCCCCC, false)
			}
			dy += 12
		}
		// Done button
		val doneLabel = tr("gui.cobblemon_expeditions.admin.dropdown.done")
		val doneW = field_22793.method_1727(doneLabel) + 8
		val doneX = ddX + (ddW - doneW) / 2
		// The Done button sits 3 px under the list, inside the 18 px reserved by the vertical
		// clamp.
		val doneY = ddY + maxH + 3
		val doneHover = mx in doneX..(doneX + doneW) && my in doneY..(doneY + 12)
		ctx.method_25294(doneX, doneY, doneX + doneW, doneY + 12, if (doneHover) 0xFF335533.toInt() else 0xFF223322.toInt())
		ctx.method_49601(doneX, doneY, doneW, 12, 0xFF55AA55.toInt())
		ctx.method_51433(field_22793, doneLabel, doneX + 4, doneY + 2, 0x55FF55, false)

		ctx.method_51448().method_22909()
	}

	// ---- Item picker overlay ----
	private fun drawItemPickerOverlay(ctx: class_332, mx: Int, my: Int) {
		// The picker is 85% of the frame, clamped to 200..480 by 150..340. With guiWidth 422 and
		// guiHeight 237 it is 358 by 201.
		val pw = (guiWidth * 0.85).toInt().coerceIn(200, 480)
		val ph = (guiHeight * 0.85).toInt().coerceIn(150, 340)
		val px = guiLeft + (guiWidth - pw) / 2
		val py = guiTop + (guiHeight - ph) / 2

		ctx.method_51448().method_22903()
		ctx.method_51448().method_46416(0f, 0f, 200f)

		// Background
		ctx.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFF111122.toInt())
		ctx.method_25294(px, py, px + pw, py + ph, 0xFF1A1A2E.toInt())
		drawBorder(ctx, px, py, pw, ph, 0xFF5588CC.toInt(), 2)

		// Title
		val pickerTitle = tr("gui.cobblemon_expeditions.admin.item_picker.title")
		ctx.method_51433(field_22793, pickerTitle, px + (pw - field_22793.method_1727(pickerTitle)) / 2, py + 3, 0x88CCFF, true)

		// Search bar
		val searchY = py + 14
		ctx.method_25294(px + 4, searchY, px + pw - 4, searchY + 12, 0xFF222244.toInt())
		ctx.method_49601(px + 4, searchY, pw - 8, 12, 0xFF5588CC.toInt())
		val searchDisplay = if (itemPickerSearch.isEmpty()) tr("gui.cobblemon_expeditions.search") else itemPickerSearch + "\u258C"
		ctx.method_51433(field_22793, field_22793.method_27523(searchDisplay, pw - 16), px + 6, searchY + 2, if (itemPickerSearch.isEmpty()) 0x666666 else 0xFFFFFF, false)

		// Grid area
		val gridY = searchY + 14
		val gridH = ph - 42  // leave room for the title and search bar
		val colW = 18
		// 18 px cells. A 358 px picker gives (358 - 8) / 18 = 19 columns.
		val cols = ((pw - 8) / colW).coerceAtLeast(1)
		val visibleRows = (gridH / colW).coerceAtLeast(1)
		// itemPickerScroll counts rows, so the first drawn item is scroll * cols. Example: scroll
		// 3 with 19 columns starts at item 57.
		val startIdx = itemPickerScroll * cols

		var idx = startIdx
		for (row in 0 until visibleRows) {
			for (col in 0 until cols) {
				if (idx >= itemPickerResults.size) break
				val item = itemPickerResults[idx]
				val ix = px + 4 + col * colW
				val iy = gridY + row * colW
				val isH = mx in ix..(ix + 16) && my in iy..(iy + 16)
				if (isH) ctx.method_25294(ix, iy, ix + 16, iy + 16, 0x44FFFFFF)
				// Each cell draws a fresh stack of the item. The hovered cell also draws its name
				// and id tooltip at once, inside this raised layer.
				ctx.method_51427(class_1799(item), ix, iy)
				if (isH) {
					val itemId = class_7923.field_41178.method_10221(item).toString()
					val styled = listOf(
						class_2561.method_43470(item.method_7848().string)
							.method_27694 { it.method_10982(true) },
						class_2561.method_43470(itemId).method_27694 { it.method_36139(0x888888) }
					)
					ctx.method_51434(field_22793, styled, mx, my)
				}
				idx++
			}
		}

		// Close hint
		val closeX = px + pw - 14
		val closeY = py + 2
		val closeH = mx in closeX..(closeX + 10) && my in closeY..(closeY + 10)
		ctx.method_51433(field_22793, "X", closeX, closeY, if (closeH) 0xFF5555 else 0xAAAAAA, true)

		// Scroll arrows
		if (itemPickerScroll > 0) ctx.method_51433(field_22793, "\u25B2", px + pw - 12, gridY, 0xAAAAFF, false)
		// Ceiling division: 1000 items in 19 columns need 53 rows. The down arrow shows while
		// scroll is below totalRows - visibleRows.
		val totalRows = (itemPickerResults.size + cols - 1) / cols
		val maxScroll = (totalRows - visibleRows).coerceAtLeast(0)
		if (itemPickerScroll < maxScroll) ctx.method_51433(field_22793, "\u25BC", px + pw - 12, gridY + gridH - 10, 0xAAAAFF, false)

		ctx.method_51448().method_22909()
	}

	// ---- Loot table item hover tooltip ----
	private fun drawLootTooltip(ctx: class_332, mx: Int, my: Int) {
		// Re-walks detailRows with the same bounds as drawDetailPanel and shows a tooltip only for
		// a LootItem row under the mouse.
		if (selectedEntry == null) return
		if (detailRows.isEmpty()) return
		val dx = if (activeTab == 3) guiLeft + 4 else detailX
		val dw = if (activeTab == 3) guiWidth - 8 else detailW
		var drawY = contentY + 2
		var rowIdx = detailScrollOffset
		while (rowIdx < detailRows.size && drawY < contentY + contentH - 2) {
			val row = detailRows[rowIdx]
			val rh = row.height
			if (drawY + rh > contentY + contentH - 2) break
			if (mx in dx..(dx + dw) && my in drawY..(drawY + rh)) {
				if (row is DetailRow.LootItem) {
					// The chance is the weight's share of its pool. Weight 5 in a pool of 40 gives
					// 12.5, shown as "12.5". An empty total gives 0.
					val pct = if (row.totalWeight > 0) row.weight.toDouble() / row.totalWeight * 100 else 0.0
					val lines = mutableListOf<class_2561>()
					if (row.isCommand) {
						lines.add(class_2561.method_43470("/${row.command}").method_27694 { it.method_36139(0xFFDD88) })
					} else {
						lines.add(class_2561.method_43470(tr("gui.cobblemon_expeditions.admin.item", row.itemId)).method_27694 { it.method_36139(0xDDDDFF) })
					}
					lines.add(class_2561.method_43470(tr("gui.cobblemon_expeditions.admin.weight", row.weight)).method_27694 { it.method_36139(0xDDDDFF) })
					lines.add(class_2561.method_43470(tr("gui.cobblemon_expeditions.admin.chance", "%.1f".format(pct))).method_27694 { it.method_36139(0xDDDDFF) })
					lines.add(class_2561.method_43470(tr("gui.cobblemon_expeditions.admin.count", row.minCount, row.maxCount)).method_27694 { it.method_36139(0xDDDDFF) })
					if (row.isCommand) {
						// The command hint is wrapped to 200 px and added in grey italics.
						val hintLines = wrapText(tr("gui.cobblemon_expeditions.admin.command_hint"), 200)
						for (hl in hintLines) {
							lines.add(class_2561.method_43470(hl).method_27694 { it.method_36139(0x999999).method_10978(true) })
						}
					}
					ctx.method_51434(field_22793, lines, mx, my)
				}
			}
			drawY += rh
			rowIdx++
		}
	}

	// ---- Field label hover tooltip ----
	private fun drawFieldTooltip(ctx: class_332, mx: Int, my: Int) {
		// Nothing is shown when the key has no translation, which tr reports by returning the key,
		// or when the translation is blank.
		val key = hoveredTooltipKey ?: return
		val tooltipText = tr(key)
		if (tooltipText == key || tooltipText.isBlank()) return
		val lines = wrapText(tooltipText, 180).map {
			class_2561.method_43470(it).method_27694 { s -> s.method_36139(0xDDDDDD) }
		}
		ctx.method_51434(field_22793, lines, mx, my)
	}

	// ---- Bottom buttons ----
	private fun drawBottomButtons(ctx: class_332, bx: Int, by: Int, mx: Int, my: Int) {
		var btnX = bx

		// New button (hidden on tabs 3 and 5)
		if (activeTab != 3 && activeTab != 5) {
			val newLabel = tr("gui.cobblemon_expeditions.admin.new")
			val newW = field_22793.method_1727(newLabel) + 10
			val newH = mx in btnX..(btnX + newW) && my in by..(by + 12)
			ctx.method_25294(btnX, by, btnX + newW, by + 12, if (newH) 0xFF333355.toInt() else 0xFF222233.toInt())
			ctx.method_49601(btnX, by, newW, 12, 0xFF5555AA.toInt())
			ctx.method_51433(field_22793, newLabel, btnX + 5, by + 2, 0x5555FF, false)
			btnX += newW + 4

			// Duplicate button
			if (selectedEntry != null) {
				val dupLabel = tr("gui.cobblemon_expeditions.admin.duplicate")
				val dupW = field_22793.method_1727(dupLabel) + 10
				val dupH = mx in btnX..(btnX + dupW) && my in by..(by + 12)
				ctx.method_25294(btnX, by, btnX + dupW, by + 12, if (dupH) 0xFF335544.toInt() else 0xFF223333.toInt())
				ctx.method_49601(btnX, by, dupW, 12, 0xFF55AAAA.toInt())
				ctx.method_51433(field_22793, dupLabel, btnX + 5, by + 2, 0x55FFFF, false)
				btnX += dupW + 4
			}

			// Delete button
			if (selectedEntry != null) {
				// The second stage shows a different label, which changes the button width.
				// handleButtonClick measures the same label.
				val delLabel = if (confirmDelete) tr("gui.cobblemon_expeditions.admin.confirm_delete") else tr("gui.cobblemon_expeditions.admin.delete")
				val delW = field_22793.method_1727(delLabel) + 10
				val delH = mx in btnX..(btnX + delW) && my in by..(by + 12)
				val delBg = if (confirmDelete) { if (delH) 0xFFAA2222.toInt() else 0xFF882222.toInt() } else { if (delH) 0xFF553333.toInt() else 0xFF332222.toInt() }
				ctx.method_25294(btnX, by, btnX + delW, by + 12, delBg)
				ctx.method_49601(btnX, by, delW, 12, 0xFFAA5555.toInt())
				ctx.method_51433(field_22793, delLabel, btnX + 5, by + 2, 0xFF5555, false)
			}
		}

		// Save All button
		val saveAllLabel = if (dirty) tr("gui.cobblemon_expeditions.admin.save_all") + " *" else tr("gui.cobblemon_expeditions.admin.save_all")
		val saveAllW = field_22793.method_1727(saveAllLabel) + 12
		val saveAllX = guiLeft + guiWidth - 4 - saveAllW
		val saveAllH = mx in saveAllX..(saveAllX + saveAllW) && my in by..(by + 12)
		val bg = if (dirty) { if (saveAllH) 0xFFCC8800.toInt() else 0xFF885500.toInt() } else { if (saveAllH) 0xFF335533.toInt() else 0xFF223322.toInt() }
		val border = if (dirty) 0xFFFFCC00.toInt() else 0xFF55AA55.toInt()
		val fg = if (dirty) 0xFFFFCC else 0x55FF55
		ctx.method_25294(saveAllX, by, saveAllX + saveAllW, by + 12, bg)
		ctx.method_49601(saveAllX, by, saveAllW, 12, border)
		ctx.method_51433(field_22793, saveAllLabel, saveAllX + 6, by + 2, fg, true)
	}

    /**
     * Missing keys show defaults such as tier "1" or duration "1800". These are only written to
     * JSON once the field is edited.
     */
    private fun buildExpeditionRows(json: JsonObject): List<DetailRow> {
        val rows = mutableListOf<DetailRow>()

        val title = selectedEntry?.let { getEntryListLabel(it, json) } ?: ""
        rows.add(
            DetailRow.Header(
                title,
                0xAA333355.toInt()
            )
        )

        // asString also reads JSON numbers, so a stored 3 shows as "3".
        val tierVal = json["tier"]?.asString ?: "1"
        rows.add(
            DetailRow.Field(
                key = "tier",
                label = tr("gui.cobblemon_expeditions.admin.tier"),
                value = tierVal,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.tier"
            )
        )
        val durVal = json["duration_seconds"]?.asString ?: "1800"
        rows.add(
            DetailRow.Field(
                key = "duration_seconds",
                label = tr("gui.cobblemon_expeditions.admin.duration"),
                value = durVal,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.duration"
            )
        )
        val reqPowerVal = json["required_power"]?.asString ?: "60"
        rows.add(
            DetailRow.Field(
                key = "required_power",
                label = tr("gui.cobblemon_expeditions.admin.required_power"),
                value = reqPowerVal,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.required_power"
            )
        )

        val types = json.getAsJsonArray("preferred_types")?.map { it.asString } ?: emptyList()
        rows.add(
            DetailRow.SelectField(
                key = "preferred_types",
                label = tr("gui.cobblemon_expeditions.admin.types"),
                values = types,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.types"
            )
        )

        val hazards = json.getAsJsonArray("hazards")?.map { it.asString } ?: emptyList()
        rows.add(
            DetailRow.SelectField(
                key = "hazards",
                label = tr("gui.cobblemon_expeditions.admin.hazards"),
                values = hazards,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.hazards"
            )
        )

        val minParty = json["min_party_size"]?.asInt ?: 1
        val maxParty = json["max_party_size"]?.asInt ?: 6
        rows.add(
            DetailRow.NumericPair(
                key = "party_size",
                label = tr("gui.cobblemon_expeditions.admin.party_size"),
                min = minParty,
                max = maxParty,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.party_size"
            )
        )

        // A blank loot_table gives an empty values list, which the single-select row shows as an
        // empty value.
        val lootTable = json["loot_table"]?.asString ?: ""
        rows.add(
            DetailRow.SelectField(
                key = "loot_table",
                label = tr("gui.cobblemon_expeditions.admin.loot_table"),
                values = if (lootTable.isNotBlank()) listOf(lootTable) else emptyList(),
                false,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.loot_table"
            )
        )

        rows.add(DetailRow.Spacer())

        // The budget header and rows appear only when the loot_budget object exists.
        // commitExpeditionEdit creates the object if it is missing.
        val lootBudget = json.getAsJsonObject("loot_budget")
        if (lootBudget != null) {
            rows.add(
                DetailRow.Header(
                    tr("gui.cobblemon_expeditions.admin.loot_budget"),
                    0xAA335533.toInt()
                )
            )
            val commonVal = lootBudget["common"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "loot_budget.common",
                    label = tr("gui.cobblemon_expeditions.admin.pool.common"),
                    value = commonVal,
                    color = 0x55FF55,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.loot_budget"
                )
            )
            val uncommonVal = lootBudget["uncommon"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "loot_budget.uncommon",
                    label = tr("gui.cobblemon_expeditions.admin.pool.uncommon"),
                    value = uncommonVal,
                    color = 0x5555FF
                )
            )
            val rareVal = lootBudget["rare"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "loot_budget.rare",
                    label = tr("gui.cobblemon_expeditions.admin.pool.rare"),
                    value = rareVal,
                    color = 0xAA55FF
                )
            )
        }

        rows.add(DetailRow.Spacer())

        val rankXp = json["rank_xp"]?.asString ?: "5"
        rows.add(
            DetailRow.Field(
                key = "rank_xp",
                label = tr("gui.cobblemon_expeditions.admin.rank_xp"),
                value = rankXp,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.rank_xp"
            )
        )
        val dollars = json["poke_dollars"]?.asString ?: "0"
        rows.add(
            DetailRow.Field(
                key = "poke_dollars",
                label = tr("gui.cobblemon_expeditions.admin.poke_dollars"),
                value = dollars,
                color = 0xFFCC00,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.poke_dollars"
            )
        )
        val cooldown = json["cooldown_seconds"]?.asString ?: "0"
        rows.add(
            DetailRow.Field(
                key = "cooldown_seconds",
                label = tr("gui.cobblemon_expeditions.admin.cooldown"),
                value = cooldown,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.cooldown"
            )
        )

        // The boolean fields are edited as text, and commitExpeditionEdit stores true only for the
        // exact string "true".
        val repeatable = json["repeatable"]?.asBoolean ?: true
        rows.add(
            DetailRow.Field(
                key = "repeatable",
                label = tr("gui.cobblemon_expeditions.admin.repeatable"),
                value = repeatable.toString(),
                color = if (repeatable) 0x55FF55 else 0xFF5555,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.repeatable"
            )
        )
        val minTep = json["min_tep"]?.asString ?: "0"
        rows.add(
            DetailRow.Field(
                key = "min_tep",
                label = tr("gui.cobblemon_expeditions.admin.min_tep"),
                value = minTep,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.min_tep"
            )
        )
        val isBoss = json["is_boss"]?.asBoolean ?: false
        rows.add(
            DetailRow.Field(
                key = "is_boss",
                label = tr("gui.cobblemon_expeditions.admin.is_boss"),
                value = isBoss.toString(),
                color = if (isBoss) 0xFFAA00 else 0x888888,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.is_boss"
            )
        )

        // The entry cost rows are built only when is_boss is true, so turning it off hides them
        // while the stored values stay.
        if (isBoss) {
            val entryCostItem = json["entry_cost_item"]?.asString ?: ""
            rows.add(
                DetailRow.ItemField(
                    key = "entry_cost_item",
                    label = tr("gui.cobblemon_expeditions.admin.entry_cost_item"),
                    itemId = entryCostItem,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.entry_cost_item"
                )
            )
            val entryCostCount = json["entry_cost_count"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "entry_cost_count",
                    label = tr("gui.cobblemon_expeditions.admin.entry_cost_count"),
                    value = entryCostCount,
                    color = 0xFFCC44,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.entry_cost_count"
                )
            )
        }

        return rows
    }

    // -----------------------------------------------------------------------
    // Loot Table Editor
    // -----------------------------------------------------------------------

    private fun buildLootTableRows(json: JsonObject): List<DetailRow> {
        // Only the "common", "uncommon" and "rare" pools are listed, in that order. Other pool
        // names are ignored, and an entry without "pools" yields no rows.
        val rows = mutableListOf<DetailRow>()
        val pools = json.getAsJsonObject("pools") ?: return rows

        val poolColors = mapOf(
            "common" to 0xAA336633.toInt(),
            "uncommon" to 0xAA335566.toInt(),
            "rare" to 0xAA553366.toInt()
        )
        val poolLabelKeys = mapOf(
            "common" to "gui.cobblemon_expeditions.admin.pool.common",
            "uncommon" to "gui.cobblemon_expeditions.admin.pool.uncommon",
            "rare" to "gui.cobblemon_expeditions.admin.pool.rare"
        )

        for (poolName in listOf("common", "uncommon", "rare")) {
            // A missing pool or a pool without "entries" is skipped with no header.
            val poolObj = pools.getAsJsonObject(poolName) ?: continue
            val arr = poolObj.getAsJsonArray("entries") ?: continue
            val labelKey = poolLabelKeys[poolName] ?: poolName
            rows.add(
                DetailRow.Header(
                    tr(labelKey),
                    poolColors[poolName] ?: 0xAA333333.toInt()
                )
            )

            // A missing weight counts as 1, matching the per-entry default below, so the bar
            // shares add up.
            var totalWeight = 0
            for (e in arr) totalWeight += (e.asJsonObject["weight"]?.asInt ?: 1)

            for ((idx, el) in arr.withIndex()) {
                val entry = el.asJsonObject
                val command = entry["command"]?.asString ?: ""
                // A non-blank "command" marks a command entry. Its icon falls back to a command
                // block, and a plain entry's item falls back to stone.
                val iconItem = if (command.isNotBlank()) entry["icon"]?.asString ?: "minecraft:command_block"
                              else entry["item"]?.asString ?: "minecraft:stone"
                val weight = entry["weight"]?.asInt ?: 1
                val counts = entry.getAsJsonArray("count")
                val minC = counts?.get(0)?.asInt ?: 1
                val maxC = counts?.get(1)?.asInt ?: 1
                val display = entry["display"]?.asString ?: ""
                rows.add(
                    DetailRow.LootItem(
                        poolName = poolName,
                        index = idx,
                        itemId = iconItem,
                        weight = weight,
                        totalWeight = totalWeight,
                        minCount = minC,
                        maxCount = maxC,
                        command = command,
                        display = display
                    )
                )
            }
            // The action keys carry the pool name, which handleDetailClick strips off again to
            // call addLootItem or addCommandLootEntry.
            rows.add(
                DetailRow.AddButton(
                    "  + ${tr("gui.cobblemon_expeditions.admin.add_item")}  ",
                    actionKey = "add_loot_$poolName"
                )
            )
            rows.add(
                DetailRow.AddButton(
                    "  + ${tr("gui.cobblemon_expeditions.admin.add_command")}  ",
                    actionKey = "add_cmd_$poolName"
                )
            )
            rows.add(DetailRow.Spacer())
        }

        return rows
    }

    // -----------------------------------------------------------------------
    // Mode Editor
    // -----------------------------------------------------------------------

    private fun buildModeRows(json: JsonObject): List<DetailRow> {
        // Builds a header, the read-only ID, editable name and description rows, and one numeric
        // row per field in the fixed order below.
        val rows = mutableListOf<DetailRow>()

        val translationKey = json["translation_key"]?.asString ?: ""
        val rawName = json["name"]?.asString ?: ""
        // The header prefers an explicit name, then the translation key resolved by
        // resolveDisplayString, then the raw id.
        val displayName = if (rawName.isNotBlank()) rawName
        else resolveDisplayString(translationKey.ifBlank { json["id"]?.asString ?: "" })

        rows.add(
            DetailRow.Header(
                displayName,
                0xAA335533.toInt()
            )
        )

        rows.add(
            DetailRow.Field(
                key = "id",
                label = "ID",
                value = json["id"]?.asString ?: "",
                editable = false,
                color = 0xAAAAFF
            )
        )
        rows.add(
            DetailRow.Field(
                key = "name",
                label = "Name",
                value = displayName,
                editable = true,
                color = 0xAAFFAA,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.mode_name"
            )
        )
        val description = json["description"]?.asString ?: ""
        // A blank description falls back to the translation of "<translation_key>.desc". An
        // untranslated key, which tr returns unchanged, gives "".
        val resolvedDescription = if (description.isNotBlank()) description
        else if (translationKey.isNotBlank()) {
            val descKey = "$translationKey.desc"
            val translated = tr(descKey)
            if (translated != descKey) translated else ""
        } else ""

        rows.add(
            DetailRow.Field(
                key = "description",
                label = "Description",
                value = resolvedDescription,
                editable = true,
                color = 0xCCCCCC,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.mode_description"
            )
        )

        // A linked map keeps the rows in this order. Each row's tooltip key is
        // "gui.cobblemon_expeditions.admin.tooltip.mode_" plus the JSON key.
        val fields = linkedMapOf(
            "duration_multiplier" to "Duration Mult",
            "loot_roll_multiplier" to "Loot Roll Mult",
            "rare_weight_multiplier" to "Rare Weight Mult",
            "success_cap_override" to "Success Cap",
            "great_chance_adjust" to "Great Chance Adj",
            "type_bonus_override" to "Type Bonus Override",
            "type_bonus_cap" to "Type Bonus Cap",
            "non_matching_penalty" to "Non-Match Penalty",
            "slot_bonus" to "Slot Bonus",
            "hazard_multiplier" to "Hazard Mult",
            "exhaustion_multiplier" to "Exhaustion Mult",
            "pokemon_xp_multiplier" to "Pokemon XP Mult"
        )

        for ((key, label) in fields) {
            // Absent values show "0". commitModeEdit writes back whatever the field holds when it
            // is committed.
            val value = json[key]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = key,
                    label = label,
                    value = value,
                    editable = true,
                    color = 0xFFFF55,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.mode_$key"
                )
            )
        }

        return rows
    }

    private fun buildAugmentRows(json: JsonObject): List<DetailRow> {
        val rows = mutableListOf<DetailRow>()
        // The header falls back to the selected id's path, then to "augment", when "id" is absent.
        val augId = json["id"]?.asString ?: (selectedEntry?.substringAfter(":")) ?: "augment"
        val nameKey = json["name"]?.asString ?: ""
        // Try the lang key first; if untranslated it comes back as-is, so detect that and
        // derive a readable name from the id instead.
        val translated = if (nameKey.isNotBlank()) tr(nameKey) else ""
        // Example: no name key and id "swift_boots" gives "Swift boots". A name key with a
        // translation uses it. An untranslated value containing a space and no dot is shown as
        // typed.
        val name = when {
            nameKey.isBlank() -> augId.replace('_', ' ').replace('-', ' ')
                .replaceFirstChar { it.uppercaseChar() }
            translated != nameKey -> translated                            // real translation found
            nameKey.contains(' ') && !nameKey.contains('.') -> nameKey      // already a readable inline name
            else -> augId.replace('_', ' ').replace('-', ' ')
                .replaceFirstChar { it.uppercaseChar() }
        }
        rows.add(DetailRow.Header("✦ $name", 0xAA553355.toInt()))

        rows.add(DetailRow.Field("id", "ID", json["id"]?.asString ?: "", editable = true, color = 0xAAAAFF))
        rows.add(DetailRow.Field("name", "Name Key", json["name"]?.asString ?: "", editable = true))
        rows.add(DetailRow.Field("description", "Desc Key", json["description"]?.asString ?: "", editable = true))
        rows.add(DetailRow.Field("icon", "Icon", json["icon"]?.asString ?: "✦", editable = true))
        // The colour is shown as uppercase hex, so a stored 13421772 reads "0xCCCCCC".
        // commitAugmentEdit parses this form back.
        rows.add(DetailRow.Field("color", "Color (hex)", json["color"]?.let { "0x${Integer.toHexString(it.asInt).uppercase()}" } ?: "0xCCCCCC", editable = true))
        rows.add(DetailRow.Spacer())

        rows.add(DetailRow.Header("Cost", 0xAA335544.toInt()))
        // The item field falls back to "minecraft:stone" for display only. The JSON is changed
        // only by a picker choice or a typed edit.
        rows.add(DetailRow.ItemField("required_item", "Required Item", json["required_item"]?.asString ?: "minecraft:stone"))
        rows.add(DetailRow.Field("required_count", "Required Count", json["required_count"]?.asString ?: "1", editable = true))
        rows.add(DetailRow.Spacer())

        rows.add(DetailRow.Header("Effects", 0xAA334455.toInt()))
        rows.add(DetailRow.Field("speed_multiplier", "Speed Mult", json["speed_multiplier"]?.asString ?: "1.0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.speed_multiplier"))
        rows.add(DetailRow.Field("loot_quantity_multiplier", "Loot Qty Mult", json["loot_quantity_multiplier"]?.asString ?: "1.0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.loot_qty_mult"))
        rows.add(DetailRow.Field("loot_quality_bonus", "Loot Quality", json["loot_quality_bonus"]?.asString ?: "0.0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.loot_quality"))
        rows.add(DetailRow.Field("tep_bonus", "TEP Bonus", json["tep_bonus"]?.asString ?: "0.0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.tep_bonus"))
        rows.add(DetailRow.Field("success_bonus", "Success Bonus", json["success_bonus"]?.asString ?: "0.0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.success_bonus"))
        rows.add(DetailRow.Field("fatigue_reduction", "Fatigue Reduction", json["fatigue_reduction"]?.asString ?: "0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.fatigue_reduction"))
        rows.add(DetailRow.Field("xp_multiplier", "XP Multiplier", json["xp_multiplier"]?.asString ?: "1.0", editable = true,
            tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.xp_multiplier"))

        return rows
    }

    /**
     * Order matters: an open overlay takes the click first, then any pending edit is committed,
     * then the tabs, bottom buttons, tab-specific panels, list and detail panel are tested in
     * turn.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        if (itemPickerOpen) return handleItemPickerClick(mx, my)
        if (speciesPickerOpen) return handleSpeciesPickerClick(mx, my)
        if (dropdownKey != null) return handleDropdownClick(mx, my)

        // Committing first means clicking anywhere, including another row, keeps the text being
        // typed.
        if (editingKey != null) commitEdit()

        // Tab bar
        val tabY = guiTop + 16
        if (my in tabY..(tabY + 12)) {
            val tabKeys = listOf(
                "gui.cobblemon_expeditions.admin.tab.expeditions",
                "gui.cobblemon_expeditions.admin.tab.loot_tables",
                "gui.cobblemon_expeditions.admin.tab.modes",
                "gui.cobblemon_expeditions.admin.tab.hazards",
                "gui.cobblemon_expeditions.admin.tab.augments",
                "gui.cobblemon_expeditions.admin.tab.boards"
            )
            var tx = guiLeft + 4
            for ((i, tabKey) in tabKeys.withIndex()) {
                val lbl = tr(tabKey)
                val tw = field_22793.method_1727(lbl) + 8
                if (mx in tx..(tx + tw)) {
                    // A tab switch clears selection, scroll offsets, the pending delete and
                    // detailRows, because ids and rows from one tab mean nothing on another.
                    confirmDelete = false; activeTab = i; selectedEntry = null
                    listScrollOffset = 0; detailScrollOffset = 0; hazardScrollOffset = 0
                    detailRows = emptyList(); playSound(class_3417.field_15015.comp_349(), 0.4f, 1.0f); return true
                }
                tx += tw + 2
            }
        }

        // Action button bar
        val btnY = guiTop + guiHeight - 12
        // The button bar is tested before the panels. A click there that misses every button falls
        // through to the tab-specific handlers below.
        if (my in btnY..(btnY+12)) { if (handleButtonClick(mx, btnY)) return true }

        // Hazard panel click
        if (activeTab == 3) { confirmDelete = false; return handleHazardsPanelClick(mx, my) }

        // POI boards panel click
        if (activeTab == 5) { confirmDelete = false; return handleBoardsPanelClick(mx, my) }

        // List panel
        val listX = guiLeft + 4
        if (mx in listX..(listX + listW) && my in contentY..(contentY + contentH)) {
            val entries = getCurrentEntryList()
            // Example: a click 27 px below contentY maps to row (27 - 2) / 12 = 2, which is entry
            // listScrollOffset + 2.
            val idx = listScrollOffset + (my - contentY - 2) / 12
            if (idx in entries.indices) {
                // The clicked row's top, used to test the pen button's 12 px height.
                val ry = contentY + 2 + (idx - listScrollOffset) * 12
                val clickedId = entries[idx].first
                // Quick-rename pen on the row: selects the row and opens its rename box.
                // Only offered where renameable.
                if (supportsListRename()) {
                    val penW = field_22793.method_1727("✎") + 4
                    val penX = guiLeft + 4 + listW - penW - 3
                    // The pen's x range matches drawEntryList, since lx there is guiLeft + 4.
                    if (mx in penX..(penX + penW) && my in ry..(ry + 12)) {
                        confirmDelete = false
                        selectedEntry = clickedId
                        detailScrollOffset = 0; detailRows = emptyList()
                        editingKey = listRenameKey(clickedId)
                        // Titles are edited in resolved form on tabs 0 and 4. Ids are edited as
                        // the bare path after the colon on the other tabs.
                        editBuffer = if (renameEditsTitle()) currentTitleFor(clickedId)
                                     else clickedId.substringAfter(":")
                        playSound(class_3417.field_15015.comp_349(), 0.3f, 1.25f)
                        return true
                    }
                }
                confirmDelete = false
                selectedEntry = clickedId
                detailScrollOffset = 0; detailRows = emptyList()
                playSound(class_3417.field_15015.comp_349(), 0.3f, 1.2f)
            }
            // Clicks on blank list space are consumed without changing the selection.
            return true
        }

        // Detail panel
        if (mx in detailX..(detailX + detailW) && my in contentY..(contentY + contentH)) {
            return handleDetailClick(mx, my, detailX, detailW)
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Repeats drawDetailPanel's walk over detailRows to find the row under the mouse, then
     * dispatches on the row type and the x position. It returns false when detailRows is empty,
     * for example right after an edit before the next frame.
     */
    private fun handleDetailClick(mx: Int, my: Int, dx: Int, dw: Int): Boolean {
        if (detailRows.isEmpty()) return false

        // Walk the visible rows from the scroll offset
        var ry = contentY + 2
        for (idx in detailScrollOffset until detailRows.size) {
            if (ry >= contentY + contentH - 2) break
            val row = detailRows[idx]; val rh = row.height
            // Stop at the first row that doesn't fit
            if (ry + rh > contentY + contentH - 2) break

            // Rows are matched by y alone. Each branch below then decides from x which part of the
            // row was hit.
            val mayHit = my in ry..(ry + rh)
            if (mayHit) {
                when (row) {
                    is DetailRow.Field -> {
                        // A click on a read-only field does not return, so the walk moves on to
                        // the next row.
                        if (row.editable) { editingKey = row.key; editBuffer = row.value; return true }
                    }
                    is DetailRow.SelectField -> {
                        // "✎" button at right of value area
                        val btnLabel = "✎"; val btnW = field_22793.method_1727(btnLabel) + 4
                        val btnX = dx + dw - btnW - 4
                        if (mx in btnX..(btnX + btnW)) {
                            // Dropdown options depend on which select field was clicked
                            val options = when (row.key) {
                                "preferred_types" -> POKEMON_TYPES
                                "loot_table" -> lootTables.keys.sorted()
                                "hazards"    -> getHazardKeys()
                                else -> emptyList()
                            }
                            // The dropdown anchors just right of the pen button at the row's top.
                            // The values list is copied, so toggling does not touch the row.
                            openDropdown(row.key, options,
                                row.values.toMutableSet(), row.multiSelect, btnX + btnW + 2, ry); return true
                        }
                    }
                    is DetailRow.NumericPair -> {
                        // Split the click by x position: left of the separator edits min, right edits max
                        val lbl = "${row.label}: "; val lblW = field_22793.method_1727(lbl)
                        val minStartX = dx + 6 + lblW + (if (row.tooltipKey != null) 8 else 0)
                        val arrowW = field_22793.method_1727(" - ")
                        val minEndX = minStartX + 24; val maxStartX = minEndX + arrowW
                        // Example: with lblW 60 and no tooltip, the min box spans dx + 66 to dx +
                        // 90, and any click left of dx + 90 plus the separator width edits min.
                        if (mx < maxStartX) { editingKey = "${row.key}.min"; editBuffer = row.min.toString() }
                        else                { editingKey = "${row.key}.max"; editBuffer = row.max.toString() }
                        return true
                    }
                    is DetailRow.LootItem -> {
                        // On a command row, a click below the first 12 px edits the command line
                        // itself.
                        if (row.isCommand && my > ry + 12) { editingKey = "${row.poolName}.${row.index}.command"; editBuffer = row.command; return true }
                        // "✕" delete button
                        val delX = dx + dw - 14
                        if (mx in delX..(delX + 10)) { removeLootItem(row.poolName, row.index); return true }
                        // Item picker button sits right of the count column
                        val colNameW   = (dw * 0.38).toInt(); val maxBarW = (dw * 0.22).toInt()
                        // Matches countX in drawLootItemRow: name column, bar column and a 4 px
                        // gap.
                        val countStartX = dx + 6 + colNameW + maxBarW + 4
                        val btnX = countStartX + 42
                        val btnW = 12
                        // Command rows pick their "icon", item rows pick their "item".
                        if (mx in btnX..(btnX + btnW)) { openItemPicker("${row.poolName}.${row.index}.${if (row.isCommand) "icon" else "item"}"); return true }
                        // Field edits
                        val nameStartX = dx + 6; val barStartX = nameStartX + colNameW
                        if (mx < barStartX) {
                            if (row.isCommand) { editingKey = "${row.poolName}.${row.index}.display"; editBuffer = row.display }
                            else              { editingKey = "${row.poolName}.${row.index}.item";    editBuffer = row.itemId  }
                        } else if (mx < countStartX) {
                            editingKey = "${row.poolName}.${row.index}.weight"; editBuffer = row.weight.toString()
                        } else if (mx < btnX) {
                            editingKey = "${row.poolName}.${row.index}.count";  editBuffer = "${row.minCount}-${row.maxCount}"
                        }
                        return true
                    }
                    is DetailRow.AddButton -> {
                        // The pool name is recovered by stripping the action prefix, so
                        // "add_loot_rare" adds to "rare".
                        if (row.actionKey.startsWith("add_loot_")) { addLootItem(row.actionKey.removePrefix("add_loot_")); return true }
                        if (row.actionKey.startsWith("add_cmd_")) { addCommandLootEntry(row.actionKey.removePrefix("add_cmd_")); return true }
                    }
                    is DetailRow.ItemField -> {
                        val btnX = dx + dw - 20; val btnW = 14
                        if (mx in btnX..(btnX+btnW)) { openItemPicker(row.key); return true }
                        editingKey = row.key; editBuffer = row.itemId; return true
                    }
                    else -> {}
                }
            }
            ry += rh
        }
        return false
    }

    // ── Hazard panel click handler ────────────────────────────────────────────

    private fun handleHazardsPanelClick(mx: Int, my: Int): Boolean {
        // Uses the same layout as drawHazardsPanel: a 50 px block per hazard starting at dy + 18,
        // with the delete, colour, name and penalty targets on the top line and three pen buttons
        // at +13, +25 and +37.
        val dx = guiLeft + 4; val dw = guiWidth - 8
        val dy = contentY;    val dh = contentH
        val keys = getHazardKeys()
        val rowH = 50; val maxVisible = (dh - 32) / rowH
        var drawY = dy + 18

        for (i in hazardScrollOffset until minOf(hazardScrollOffset + maxVisible, keys.size)) {
            val hid = keys[i]
            if (drawY + rowH > dy + dh - 14) break
            val hObj = hazards[hid] ?: continue
            val hTypes   = hObj.getAsJsonArray("mitigating_types")?.map { it.asString }  ?: emptyList()
            val hSpecies = hObj.getAsJsonArray("mitigating_species")?.map { it.asString } ?: emptyList()
            val hEggs    = hObj.getAsJsonArray("mitigating_egg_groups")?.map { it.asString } ?: emptyList()

            val rowTop = drawY
            val hazColor = getHazardColor(hid)

            // X = delete hazard
            val delBtnW = 10
            val delBtnX = dx + dw - delBtnW - 6
            if (mx in delBtnX..delBtnX + delBtnW && my in rowTop..rowTop + 12) {
                // The hazard is removed at once with no confirmation step. The whole-file flag
                // then sends the shrunken map on flush.
                hazards.remove(hid); hazardsDirty = true
                return true
            }

            // Color dot → open swatch dropdown
            val colDotBtnX = dx + dw - 34
            if (mx in colDotBtnX..colDotBtnX + 14 && my in rowTop..rowTop + 12) {
                val currentHex = formatHexColor(hazColor)
                dropdownKey = "hazard_color_$hid"; dropdownTarget = hid
                // The current colour is listed first, and distinct() drops its duplicate when it
                // already matches a palette entry.
                dropdownOptions = (listOf(currentHex) + HAZARD_COLOR_PALETTE).distinct()
                dropdownSelected = mutableSetOf(currentHex); dropdownScroll = 0
                // The anchor is 40 px left of the swatch. The dropdown clamp then keeps the list
                // inside the frame.
                dropdownAnchorX = colDotBtnX - 40; dropdownAnchorY = rowTop
                dropdownMultiSelect = false
                return true
            }

            // Rename
            val hNameW = field_22793.method_1727(hid.replace('_', ' ')) + 6
            // The hit area uses the same width as the drawn name badge: the id with spaces, plus 6
            // px.
            if (mx in (dx + 4)..(dx + 4 + hNameW) && my in rowTop..rowTop + 12) {
                editingKey = "hazard_rename_$hid"; editBuffer = hid; return true
            }

            // Penalty %
            val pLabel = tr("gui.cobblemon_expeditions.admin.hazard.penalty_label") + ": "
            val pValX  = dx + 6 + hNameW + 4 + field_22793.method_1727(pLabel)
            if (mx in pValX..pValX + 30 && my in rowTop..rowTop + 12) {
                editingKey = "hazard_penalty_$hid"
                val curPct = (hObj.get("penalty")?.asDouble ?: -0.15) * 100
                // The buffer holds whole percent, so a stored -0.2 is edited as "-20". commitEdit
                // divides by 100 again.
                editBuffer = "%.0f".format(curPct); return true
            }

            // Line 2: mitigating types
            val btnX2 = dx + dw - 20
            val row2Y = rowTop + 13
            // The mitigating types dropdown is multi-select. applyDropdownSelection routes on the
            // "hazard_mit_" prefix.
            if (mx in btnX2..btnX2 + 14 && my in row2Y..row2Y + 10) {
                dropdownKey = "hazard_mit_$hid"; dropdownTarget = hid
                dropdownOptions = POKEMON_TYPES; dropdownSelected = hTypes.toMutableSet()
                dropdownScroll = 0; dropdownAnchorX = btnX2 + 16; dropdownAnchorY = row2Y
                dropdownMultiSelect = true
                return true
            }
            // Line 3: mitigating species
            val row3Y = rowTop + 25
            if (mx in btnX2..btnX2 + 14 && my in row3Y..row3Y + 10) {
                // Species get a searchable card grid instead of a dropdown.
                openSpeciesPicker(hid); return true
            }
            // Line 4: egg groups
            val row4Y = rowTop + 37
            if (mx in btnX2..btnX2 + 14 && my in row4Y..row4Y + 10) {
                dropdownKey = "hazard_egg_$hid"; dropdownTarget = hid
                dropdownOptions = EGG_GROUPS; dropdownSelected = hEggs.toMutableSet()
                dropdownScroll = 0; dropdownAnchorX = btnX2 + 16; dropdownAnchorY = row4Y
                dropdownMultiSelect = true
                return true
            }

            drawY += rowH
        }

        // New hazard button
        val nhY = dy + dh - 12
        val nhStr = tr("gui.cobblemon_expeditions.admin.hazard.new")
        val nhW = field_22793.method_1727(nhStr) + 10; val nhX = dx + 6
        if (mx in nhX..nhX + nhW && my in nhY..nhY + 12) {
            createNewHazard()
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.3f)
            return true
        }
        // Clicks anywhere on the hazards tab are consumed, even when they hit nothing.
        return true
    }

    // ── Button row click handler ──────────────────────────────────────────────

    private fun handleButtonClick(mx: Int, btnY: Int): Boolean {
        // Save All — valid on any tab, checked first.
        val saveAllStr = if (dirty) tr("gui.cobblemon_expeditions.admin.save_all") + " *"
                         else              tr("gui.cobblemon_expeditions.admin.save_all")
        val svaW = field_22793.method_1727(saveAllStr) + 12
        val svaX = guiLeft + guiWidth - 4 - svaW
        // Save All is checked first because it exists on every tab. Its x range sits right-aligned
        // from the frame edge.
        if (mx in svaX..svaX + svaW) {
            confirmDelete = false
            val saved = flushAllPendingSaves()
            playSound(class_3417.field_14622.comp_349(), 0.6f, 1.2f)
            showStatus(tr("gui.cobblemon_expeditions.admin.saved_all", saved))
            return true
        }

        // Tabs 3 and 5 have no New/Duplicate/Delete buttons
        if (activeTab == 3 || activeTab == 5) return false

        var bx = guiLeft + 4
        val nW = field_22793.method_1727(tr("gui.cobblemon_expeditions.admin.new")) + 10
        // New creates an entry for the active tab and selects it.
        if (mx in bx..bx + nW) { confirmDelete = false; createNewEntry(); playSound(class_3417.field_15015.comp_349(), 0.5f, 1.3f); return true }
        bx += nW + 4

        if (selectedEntry != null) {
            val dW = field_22793.method_1727(tr("gui.cobblemon_expeditions.admin.duplicate")) + 10
            if (mx in bx..bx + dW) { confirmDelete = false; duplicateCurrentEntry(); playSound(class_3417.field_15015.comp_349(), 0.5f, 1.1f); return true }
            bx += dW + 4
        }

        if (selectedEntry != null) {
            val delStr = if (confirmDelete) tr("gui.cobblemon_expeditions.admin.confirm_delete")
                         else                tr("gui.cobblemon_expeditions.admin.delete")
            val dW = field_22793.method_1727(delStr) + 10
            // The first click on Delete only arms it. The second click deletes and resets the
            // flag.
            if (mx in bx..bx + dW) {
                if (confirmDelete) {
                    deleteCurrentEntry(); confirmDelete = false
                    playSound(class_3417.field_15152.comp_349(), 0.4f, 1.2f)
                } else {
                    confirmDelete = true
                    playSound(class_3417.field_14624.comp_349(), 0.5f, 0.7f)
                }
                return true
            }
        }
        return false
    }

    // ── Multi-select dropdown ─────────────────────────────────────────────────

    private fun openDropdown(key: String, options: List<String>, selected: MutableSet<String>,
        multi: Boolean, anchorX: Int = guiLeft + guiWidth / 2, anchorY: Int = guiTop + guiHeight / 2) {
        // By default the dropdown is anchored at the frame centre. dropdownTarget takes the
        // current selection, so a generic selection is written to the entry that was open when the
        // dropdown opened.
        dropdownKey = key; dropdownOptions = options; dropdownSelected = selected
        dropdownScroll = 0; dropdownMultiSelect = multi
        dropdownTarget = selectedEntry; dropdownAnchorX = anchorX; dropdownAnchorY = anchorY
    }

    private fun handleDropdownClick(mx: Int, my: Int): Boolean {
        // Uses the same width, height and clamp arithmetic as drawDropdownOverlay, so the
        // hit-tested boxes match the drawn ones.
        val colorBonus = if (dropdownKey?.startsWith("hazard_color_") == true) 12 else 0
        val ddW = (dropdownOptions.maxOfOrNull { field_22793.method_1727(dropdownDisplayLabel(it)) + colorBonus } ?: 60) + 28
        val rowH = 12
        val ddH = minOf(dropdownOptions.size * rowH + 4, 180)

        var ddX = dropdownAnchorX
        var ddY = dropdownAnchorY
        if (ddX + ddW > guiLeft + guiWidth - 4) ddX = guiLeft + guiWidth - 4 - ddW
        if (ddX < guiLeft + 4) ddX = guiLeft + 4
        if (ddY + ddH + 18 > guiTop + guiHeight - 4) ddY = guiTop + guiHeight - 4 - ddH - 18
        if (ddY < guiTop + 16) ddY = guiTop + 16

        // Done button
        val doneStr = tr("gui.cobblemon_expeditions.admin.dropdown.done")
        val doneW = field_22793.method_1727(doneStr) + 8
        val doneX = ddX + (ddW - doneW) / 2; val doneY = ddY + ddH + 3
        // Done applies the working selection for both modes.
        if (mx in doneX..doneX + doneW && my in doneY..doneY + 12) { applyDropdownSelection(); return true }

        // Option click
        if (mx !in ddX..ddX + ddW || my !in ddY..ddY + ddH) { dropdownKey = null; return true }
        val relY = my - ddY - 2
        // Example: a click 32 px below ddY gives relY 30 and row 30 / 12 = 2, which is option
        // dropdownScroll + 2.
        val optIdx = dropdownScroll + relY / rowH

        if (optIdx in dropdownOptions.indices) {
            val opt = dropdownOptions[optIdx]
            if (dropdownMultiSelect) {
                if (opt in dropdownSelected) dropdownSelected.remove(opt) else dropdownSelected.add(opt)
                // stays open for multi-select
            } else {
                dropdownSelected.clear(); dropdownSelected.add(opt)
                applyDropdownSelection()
            }
            return true
        }
        // A click in the list's bottom padding, past the last option, closes the dropdown without
        // applying it.
        dropdownKey = null; return true
    }

    // ── Data ───────────────────────────────────────────────────────────────────

    private fun applyDropdownSelection() {
        // Hazard keys write into the hazard named after the prefix. Every other key writes to
        // dropdownTarget's JSON, as one string for single-select or as an array for multi-select.
        val key = dropdownKey ?: return

        // special routing for hazard mitigating_types / egg_groups / color modal
        if (key.startsWith("hazard_mit_")) {
            val hazardId = key.removePrefix("hazard_mit_")
            val hz = hazards[hazardId] ?: return
            val newArr = JsonArray()
            // Rebuilding from POKEMON_TYPES makes the saved order follow that list, not the click
            // order. Ticks of "water" then "fire" save as ["fire","water"].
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
            // Single-select leaves exactly one selected option. parseHexColor turns the "#RRGGBB"
            // string into the int that is stored.
            val chosen = dropdownOptions.firstOrNull { dropdownSelected.contains(it) } ?: return
            val argb = parseHexColor(chosen) ?: return
            hz.addProperty("color", argb)
        } else {
            val target = dropdownTarget ?: return
            val json   = getCurrentJson(target) ?: return
            if (!dropdownMultiSelect) {
                val chosen = dropdownOptions.firstOrNull { dropdownSelected.contains(it) }
                if (chosen != null) json.addProperty(key, chosen)
            } else {
                val newArr = JsonArray()
                // Values that are not in dropdownOptions are dropped from the saved array.
                for (opt in dropdownOptions) if (dropdownSelected.contains(opt)) newArr.add(opt)
                json.add(key, newArr)
            }
            detailRows = emptyList()
        }

        // setChanged marks by activeTab, so hazard dropdowns, which open only on tab 3, raise
        // hazardsDirty.
        setChanged()
        dropdownKey = null
    }

    // ── Item picker ────────────────────────────────────────────────────────────

    private fun openItemPicker(key: String) {
        // Each open clears the search and scroll and shows all items again.
        itemPickerOpen    = true
        itemPickerKey     = key
        itemPickerSearch  = ""
        itemPickerScroll  = 0
        itemPickerResults = allItems
    }

    /**
     * Recomputes drawItemPickerOverlay's geometry. A grid click writes the item id and closes the
     * picker, and any click inside the modal is consumed.
     */
    private fun handleItemPickerClick(mx: Int, my: Int): Boolean {
        val pw = (guiWidth  * 0.85).toInt().coerceIn(200, 480)
        val ph = (guiHeight * 0.85).toInt().coerceIn(150, 340)
        val px = guiLeft + (guiWidth  - pw) / 2
        val py = guiTop  + (guiHeight - ph) / 2

        // Close button
        if (mx in (px + pw - 14)..(px + pw - 4) && my in (py + 2)..(py + 12)) {
            itemPickerOpen = false; return true
        }

        // This equals the drawn gridY, which is searchY + 14, or py + 28.
        val gridY = py + 28
        val gridH = ph - 42
        val cellSize = 18
        val cols = ((pw - 8) / cellSize).coerceAtLeast(1)
        val rows = (gridH / cellSize).coerceAtLeast(1)

        if (mx in (px + 4)..(px + pw - 4) && my in gridY..(gridY + gridH)) {
            val col = (mx - px - 4) / cellSize
            val row = (my - gridY) / cellSize
            // Example: with 19 columns, scroll 2, row 1 and col 4, idx is (2 + 1) * 19 + 4 = 61.
            val idx = (itemPickerScroll + row) * cols + col
            if (idx >= 0 && idx < itemPickerResults.size) {
                val itemId = class_7923.field_41178.method_10221(itemPickerResults[idx]).toString()
                val key    = itemPickerKey
                if (key != null) {
                    val json   = selectedEntry?.let { getCurrentJson(it) }
                    // Keys of the form "pool.index.field" point into a loot pool entry
                    if (json != null && key.contains(".") && key.split(".").size == 3) {
                        val parts   = key.split(".")
                        // The third key part picks the JSON field, and anything but "icon" writes
                        // "item".
                        val field   = if (parts[2] == "icon") "icon" else "item"
                        val entries = json.getAsJsonObject("pools")
                            ?.getAsJsonObject(parts[0])
                            ?.getAsJsonArray("entries")
                        val ei = parts[1].toIntOrNull()
                        // An out-of-range entry index writes nothing, but the picker still closes
                        // and the entry is still marked changed.
                        if (entries != null && ei != null && ei in 0 until entries.size())
                            entries[ei].asJsonObject.addProperty(field, itemId)
                        detailRows = emptyList(); setChanged()
                        itemPickerOpen = false; return true
                    }
                    // Non-loot keys such as entry_cost_item or required_item become top-level
                    // properties of the selected entry.
                    if (json != null) {
                        json.addProperty(key, itemId)
                        detailRows = emptyList(); setChanged()
                    }
                }
                itemPickerOpen = false; return true
            }
        }
        return true
    }

    /**
     * Matches the lowercase query as a substring of either the registry id or the lowercased
     * display name, then resets scroll to the top.
     */
    private fun filterItemPicker() {
        val q = itemPickerSearch.lowercase()
        itemPickerResults = if (q.isEmpty()) allItems else allItems.filter { item ->
            val id = class_7923.field_41178.method_10221(item).toString()
            id.contains(q) || item.method_7848().string.lowercase().contains(q)
        }
        itemPickerScroll = 0
    }

    // ── Species picker ─────────────────────────────────────────────────────────

    /** Loads all Cobblemon species from PokemonSpecies unless they are already loaded. */
    private fun loadAllSpeciesIfNeeded() {
        // Runs only until a load succeeds with at least one species. A failed load leaves the
        // lists empty, and the next open tries again.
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
        // The hazard's current ids are preselected. An id that is not in allSpeciesList stays
        // selected here but is dropped on confirm, since confirm iterates that list.
        speciesPickerSelected = existing.toMutableSet()
        speciesPickerSearch   = ""
        speciesPickerScroll   = 0
        speciesPickerResults  = allSpeciesList
        speciesPickerOpen     = true
    }

    private fun filterSpeciesPicker() {
        val q = speciesPickerSearch.lowercase()
        // The id is matched as given and the name in lowercase, both as substrings of the
        // lowercase query.
        speciesPickerResults = if (q.isEmpty()) allSpeciesList
        else allSpeciesList.filter { (id, name) ->
            id.contains(q) || name.lowercase().contains(q)
        }
        speciesPickerScroll = 0
    }

    /** Write the selected species set back into the hazard's JSON and close the picker. */
    private fun confirmSpeciesPicker() {
        // A hazard deleted while the picker was open just closes the picker and writes nothing.
        val hazardId = speciesPickerHazardId ?: run { speciesPickerOpen = false; return }
        val hz       = hazards[hazardId]     ?: run { speciesPickerOpen = false; return }
        val arr      = JsonArray()
        // Iterate allSpeciesList so the saved array follows its order
        for ((id, _) in allSpeciesList) if (speciesPickerSelected.contains(id)) arr.add(id)
        hz.add("mitigating_species", arr)
        hazardsDirty  = true
        speciesPickerOpen = false
        // The status message reports how many species were stored, not how many were ticked.
        showStatus(tr("gui.cobblemon_expeditions.admin.species_picker.done", arr.size()))
    }

    // ── Species picker layout ──────────────────────────────────────────────────

    private fun speciesPickerLayout(): SpeciesPickerLayout {
        // Example: guiWidth 422 gives pw 388, gridW 380 and 380 / 50 = 7 columns. guiHeight 237
        // gives ph 218, gridH 174 and 174 / 58 = 3 rows.
        val pw   = (guiWidth  * 0.92).toInt().coerceIn(280, 560)
        val ph   = (guiHeight * 0.92).toInt().coerceIn(180, 380)
        val px   = guiLeft + (guiWidth  - pw) / 2
        val py   = guiTop  + (guiHeight - ph) / 2
        val gridX = px + 4
        val gridY = py + 28
        val gridW = pw - 8
        // 28 px are kept for the title and search bar, 16 px for the confirm button.
        val gridH = ph - 28 - 16
        val cols  = (gridW / (SPECIES_CARD_W + SPECIES_CARD_GAP)).coerceAtLeast(1)
        val rows  = (gridH / (SPECIES_CARD_H + SPECIES_CARD_GAP)).coerceAtLeast(1)
        return SpeciesPickerLayout(px, py, pw, ph, gridX, gridY, cols, rows)
    }

    private fun handleSpeciesPickerClick(mx: Int, my: Int): Boolean {
        val L = speciesPickerLayout()

        // Close button (top-right X)
        val closeX = L.px + L.pw - 14
        if (mx in closeX..closeX + 10 && my in L.py + 2..L.py + 12) {
            speciesPickerOpen = false
            return true
        }

        // Confirm button (bottom centre)
        val confirmLabel = tr("gui.cobblemon_expeditions.admin.species_picker.confirm", speciesPickerSelected.size)
        val confirmW = field_22793.method_1727(confirmLabel) + 12
        val confirmX = L.px + (L.pw - confirmW) / 2
        val confirmY = L.py + L.ph - 14
        if (mx in confirmX..confirmX + confirmW && my in confirmY..confirmY + 12) {
            confirmSpeciesPicker()
            return true
        }

        // Grid card clicks
        val cellStep = SPECIES_CARD_W + SPECIES_CARD_GAP
        val rowStep = SPECIES_CARD_H + SPECIES_CARD_GAP
        val gridRight = L.gridX + L.cols * cellStep
        val gridBottom = L.gridY + L.rowsVisible * rowStep
        // The hit box covers only the whole visible cells, so clicks in spare space right of or
        // below the grid do nothing.
        if (mx in L.gridX..gridRight && my in L.gridY..gridBottom) {
            val col = (mx - L.gridX) / cellStep
            val row = (my - L.gridY) / rowStep
            // Reject clicks that fall in an inter-cell gap rather than on the card itself
            val inGapX = (mx - L.gridX) % cellStep >= SPECIES_CARD_W
            val inGapY = (my - L.gridY) % rowStep >= SPECIES_CARD_H
            if (!inGapX && !inGapY && col in 0 until L.cols && row in 0 until L.rowsVisible) {
                // Example: 7 columns, scroll 4, row 1 and col 2 give (4 + 1) * 7 + 2 = 37.
                val idx = (speciesPickerScroll + row) * L.cols + col
                if (idx in speciesPickerResults.indices) {
                    val (id, _) = speciesPickerResults[idx]
                    if (id in speciesPickerSelected) speciesPickerSelected.remove(id)
                    else speciesPickerSelected.add(id)
                }
            }
        }

        return true
    }

    /**
     * Draws the picker at z 200 with a title showing the selected and total counts, a close box,
     * the search bar, one card per visible species and a confirm button at the bottom.
     */
    private fun drawSpeciesPickerOverlay(ctx: class_332, mx: Int, my: Int) {
        val L = speciesPickerLayout()
        val pw = L.pw; val ph = L.ph; val px = L.px; val py = L.py
        val pad = 4; val searchH = 14
        val confirmLabel = tr("gui.cobblemon_expeditions.admin.species_picker.confirm", speciesPickerSelected.size)

        // Draw the overlay above the rest of the screen
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)

        // Panel background
        ctx.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFF111122.toInt())
        ctx.method_25294(px, py, px + pw, py + ph, 0xFF1A1A2E.toInt())
        drawBorder(ctx, px, py, pw, ph, 0xFF55AAFF.toInt(), 2)

        // Title bar
        val title = tr("gui.cobblemon_expeditions.admin.species_picker.title", speciesPickerSelected.size, allSpeciesList.size)
        ctx.method_51433(field_22793, title, px + (pw - field_22793.method_1727(title)) / 2, py + 3, 0x88CCFF, true)

        // Close button (top-right X)
        val closeX = px + pw - 14
        val closeHover = mx in closeX..closeX + 10 && my in py + 2..py + 12
        ctx.method_25294(closeX, py + 2, closeX + 10, py + 12, if (closeHover) 0xFFAA2222.toInt() else 0xFF552222.toInt())
        ctx.method_51433(field_22793, "X", closeX + 2, py + 3, 0xFFFFFF, true)

        // Search bar
        val searchY = py + searchH
        ctx.method_25294(px + pad, searchY, px + pw - pad, searchY + 12, 0xFF222244.toInt())
        ctx.method_49601(px + pad, searchY, pw - pad * 2, 12, 0xFF55AAFF.toInt())
        val searchDisplay = if (speciesPickerSearch.isEmpty()) tr("gui.cobblemon_expeditions.search") else speciesPickerSearch + "▌"
        val searchColor = if (speciesPickerSearch.isEmpty()) 0x666666 else 0xFFFFFF
        ctx.method_51433(field_22793, field_22793.method_27523(searchDisplay, pw - 16), px + pad + 2, searchY + 2, searchColor, false)

        // Species card grid
        val cellStep = SPECIES_CARD_W + SPECIES_CARD_GAP
        val rowStep = SPECIES_CARD_H + SPECIES_CARD_GAP
        val startIdx = speciesPickerScroll * L.cols
        // Only cols * rowsVisible cards from the scrolled row are drawn, fewer on the last page.
        val endIdx = (startIdx + L.cols * L.rowsVisible).coerceAtMost(speciesPickerResults.size)
        for (idx in startIdx until endIdx) {
            val col = (idx - startIdx) % L.cols
            val row = (idx - startIdx) / L.cols
            val cx = L.gridX + col * cellStep
            val cy = L.gridY + row * rowStep
            drawSpeciesCard(ctx, mx, my, cx, cy, speciesPickerResults[idx])
        }

        // Scroll arrows
        val totalRows = (speciesPickerResults.size + L.cols - 1) / L.cols
        if (speciesPickerScroll > 0)
            ctx.method_51433(field_22793, "▲", px + pw - 14, L.gridY, 0xAAAAFF, false)
        if (speciesPickerScroll + L.rowsVisible < totalRows)
            ctx.method_51433(field_22793, "▼", px + pw - 14, L.gridY + L.rowsVisible * rowStep - 10, 0xAAAAFF, false)

        // Confirm button
        val confirmW = field_22793.method_1727(confirmLabel) + 12
        val confirmX = px + (pw - confirmW) / 2
        val confirmY = py + ph - 14
        val confirmHover = mx in confirmX..confirmX + confirmW && my in confirmY..confirmY + 12
        ctx.method_25294(confirmX, confirmY, confirmX + confirmW, confirmY + 12, if (confirmHover) 0xFF335533.toInt() else 0xFF223322.toInt())
        ctx.method_49601(confirmX, confirmY, confirmW, 12, 0xFF55AA55.toInt())
        ctx.method_51433(field_22793, confirmLabel, confirmX + 6, confirmY + 2, 0x55FF55, true)


        ctx.method_51448().method_22909()
    }

    /**
     * Each card shows a 3D model in its upper 46 px, or failing that the first six letters of the
     * name, then a tick when selected and the clipped name in a dark strip along the bottom.
     */
    private fun drawSpeciesCard(ctx: class_332, mx: Int, my: Int, cx: Int, cy: Int, entry: Pair<String, String>) {
        val (id, name) = entry
        val cw = SPECIES_CARD_W
        val ch = SPECIES_CARD_H
        val isSelected = id in speciesPickerSelected
        val isHovered = mx in cx..cx + cw && my in cy..cy + ch

        // Card background
        val cardBg = when {
            isSelected -> 0xCC224422.toInt()
            isHovered  -> 0xAA333355.toInt()
            else       -> 0x88222233.toInt()
        }
        ctx.method_25294(cx, cy, cx + cw, cy + ch, cardBg)

        // Border
        val borderColor = when {
            isSelected -> 0xFF55FF55.toInt()
            isHovered  -> 0xFF88AAFF.toInt()
            else       -> 0xFF555577.toInt()
        }
        ctx.method_49601(cx, cy, cw, ch, borderColor)


        // Model preview (upper portion of card)
        val modelH = ch - 10
        // The model area is the card height minus the 10 px name strip.
        val rendered = tryRenderSpeciesModel(ctx, id, cx, cy, cw, modelH)
        if (!rendered) {
            val initial = name.take(6)
            ctx.method_51433(field_22793, initial, cx + (cw - field_22793.method_1727(initial)) / 2, cy + modelH / 2 - 4, 0xCCCCCC, false)
        }

        // Selected checkmark at top-left
        if (isSelected) {
            ctx.method_51448().method_22903()
            // The tick is lifted above the model so the render does not cover it.
            ctx.method_51448().method_22904(0.0, 0.0, 50.0)
            ctx.method_51433(field_22793, "✓", cx + 2, cy + 2, 0x55FF55, true)
            ctx.method_51448().method_22909()
        }

        // Name at the bottom (dark strip)
        val displayName = field_22793.method_27523(name, cw - 2)
        val nameX = cx + (cw - field_22793.method_1727(displayName)) / 2
        ctx.method_25294(cx + 1, cy + ch - 10, cx + cw - 1, cy + ch - 1, 0xCC000000.toInt())
        ctx.method_51433(field_22793, displayName, nameX, cy + ch - 9, if (isSelected) 0x55FF55 else 0xFFFFFF, false)
    }

    /**
     * Attempts to render a 3D floating model for [speciesId] at the given card bounds.
     * Returns the renderer's result, or false if the species can't be resolved or rendering fails.
     */
    private fun tryRenderSpeciesModel(ctx: class_332, speciesId: String, cx: Int, cy: Int, cw: Int, ch: Int): Boolean {
        // Returns false when the id does not parse, the species is unknown, or any step throws.
        // Otherwise it returns ProfilePokemonRenderer.draw's result.
        return try {
            val identifier = class_2960.method_12829(speciesId) ?: return false
            val species = PokemonSpecies.getByIdentifier(identifier) ?: return false
            val renderable = RenderablePokemon(species, emptySet())

            // One FloatingState is kept per species id across frames, so each preview keeps its
            // own animation state.
            val state = speciesRenderStates.getOrPut(speciesId) { FloatingState() }
            val matrices = ctx.method_51448()
            matrices.method_22903()
            // Drawing is clipped to the card, inset by 1 px, so a large model stays inside it.
            ctx.method_44379(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1)
            return try {
                // The model is centred horizontally. For a 46 px area it is placed (46 - 4) * 0.3
                // = 12.6 px below the card top, then scaled 2.6 times.
                matrices.method_22904(cx + cw / 2.0, cy + (ch - 4) * 0.3, 0.0)
                matrices.method_22905(2.6f, 2.6f, 1f)
                val rotation = Quaternionf().rotationXYZ(Math.toRadians(13.0).toFloat(), Math.toRadians(35.0).toFloat(), 0f)
                ProfilePokemonRenderer.draw(renderable, matrices, rotation, state, 0f, 4.5f)
            } finally {
                matrices.method_22909()
                ctx.method_44380()
            }
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * The wheel scrolls whatever is on top: item picker, species picker, dropdown, hazard list,
     * then the list or detail panel under the cursor. Positive vAmt moves up, since it is
     * subtracted.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        if (itemPickerOpen) {
            val pw = (guiWidth * 0.85).toInt().coerceIn(200, 480)
            val ph = (guiHeight * 0.85).toInt().coerceIn(150, 340)
            val colW = 18
            val cols = ((pw - 8) / colW).coerceAtLeast(1)
            val visR = ((ph - 42) / colW).coerceAtLeast(1)
            val maxS = ((itemPickerResults.size + cols - 1) / cols - visR).coerceAtLeast(0)
            // The scroll is clamped to 0..maxS, where maxS is total rows minus visible rows, so
            // the last page stays full.
            itemPickerScroll = (itemPickerScroll - vAmt.toInt()).coerceIn(0, maxS)
            return true
        }
        if (speciesPickerOpen) {
            val L = speciesPickerLayout()
            val totalRows = (speciesPickerResults.size + L.cols - 1) / L.cols
            val maxS = (totalRows - L.rowsVisible).coerceAtLeast(0)
            speciesPickerScroll = (speciesPickerScroll - vAmt.toInt()).coerceIn(0, maxS)
            return true
        }
        if (dropdownKey != null) {
            val maxH = (dropdownOptions.size * 12 + 4).coerceAtMost(180); val maxV = (maxH - 4) / 12
            // Clamped so the final window still shows maxV options, or to 0 when all of them fit.
            dropdownScroll = (dropdownScroll - vAmt.toInt()).coerceIn(0, (dropdownOptions.size - maxV).coerceAtLeast(0))
            return true
        }
        if (activeTab == 3) {
            // Hazards tab: scroll the row list
            val keys = getHazardKeys(); val dh = contentH; val rowH = 50; val maxV = (dh - 32) / rowH
            // Uses the same (contentH - 32) / 50 capacity as drawHazardsPanel.
            hazardScrollOffset = (hazardScrollOffset - vAmt.toInt()).coerceIn(0, (keys.size - maxV).coerceAtLeast(0))
            return true
        }
        // Mouse inside list panel?
        if (mx in (guiLeft + 4)..(guiLeft + 4 + listW) && my in contentY..contentY + contentH) {
            val entries = getCurrentEntryList(); val maxV = (contentH - 4) / 12
            listScrollOffset = (listScrollOffset - vAmt.toInt()).coerceIn(0, (entries.size - maxV).coerceAtLeast(0))
            return true
        }
        // Mouse inside detail panel?
        if (mx in detailX..detailX + detailW && my in contentY..contentY + contentH) {
            // The detail scroll stops five rows short of the end, whatever the panel height.
            detailScrollOffset = (detailScrollOffset - vAmt.toInt()).coerceIn(0, (detailRows.size - 5).coerceAtLeast(0))
            return true
        }
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }

    /**
     * Keys go to the item picker, species picker or active edit first, and each of these consumes
     * every key while active. With none active, only Escape reaches the super call, and every
     * other key is consumed.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (itemPickerOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) itemPickerOpen = false
            else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (itemPickerSearch.isNotEmpty()) { itemPickerSearch = itemPickerSearch.dropLast(1); filterItemPicker() }
            } else if (class_437.method_25441() && keyCode == GLFW.GLFW_KEY_A) {
                itemPickerSelectAll = true
            }
            return true
        }
        if (speciesPickerOpen) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE    -> { speciesPickerOpen = false }
                // Enter confirms the species selection, like the confirm button.
                GLFW.GLFW_KEY_ENTER     -> confirmSpeciesPicker()
                GLFW.GLFW_KEY_BACKSPACE -> {
                    if (speciesPickerSearch.isNotEmpty()) { speciesPickerSearch = speciesPickerSearch.dropLast(1); filterSpeciesPicker() }
                }
            }
            return true
        }
        if (editingKey != null) {
            when (keyCode) {
                // Escape drops the edit without commitEdit, so nothing is written or marked dirty.
                GLFW.GLFW_KEY_ESCAPE    -> { editingKey = null; editBuffer = "" }
                GLFW.GLFW_KEY_ENTER     -> commitEdit()
                GLFW.GLFW_KEY_BACKSPACE -> { if (editBuffer.isNotEmpty()) editBuffer = editBuffer.dropLast(1) }
            }
            return true
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return super.method_25404(keyCode, scanCode, modifiers)
        return true
    }

    /**
     * Typed characters go to the item picker search, the species picker search or the edit buffer,
     * in that order, and each search re-filters at once. With none active the character is
     * consumed.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (itemPickerOpen) {
            if (itemPickerSelectAll) { itemPickerSearch = chr.toString(); itemPickerSelectAll = false }
            else itemPickerSearch += chr
            filterItemPicker()
            return true
        }
        if (speciesPickerOpen) {
            speciesPickerSearch += chr
            filterSpeciesPicker()
            return true
        }
        if (editingKey != null) {
            editBuffer += chr
            return true
        }
        return true
    }

    // ── Entry List ──

    private fun getCurrentEntryList(): List<Pair<String, JsonObject>> = when (activeTab) {
        // A sorted copy is rebuilt on every call. Draw and click code index into it with the same
        // scroll offset, so both see the same order.
        0 -> expeditions.entries.sortedBy { it.key }.map { it.key to it.value }
        1 -> lootTables.entries.sortedBy { it.key }.map { it.key to it.value }
        2 -> modes.entries.sortedBy { it.key }.map { it.key to it.value }
        4 -> augments.entries.sortedBy { it.key }.map { it.key to it.value }
        else -> emptyList()
    }

    /**
     * Tabs 3 and 5 have no per-entry JSON and return null.
     */
    private fun getCurrentJson(id: String): JsonObject? = when (activeTab) {
        0 -> expeditions[id]; 1 -> lootTables[id]; 2 -> modes[id]
        4 -> augments[id]; else -> null
    }

    // ── Editing ──

    private fun commitEdit() {
        // Routes the buffered value by key prefix, and otherwise to the active tab's editor for
        // the selected entry. Any exception becomes a status message, and the edit state is
        // cleared afterwards in every case.
        val key = editingKey ?: return
        // The value is trimmed before routing, so surrounding spaces never reach JSON.
        val value = editBuffer.trim()
        try {
            // Entry-level rename
            if (key.startsWith("entry_rename_")) {
                commitEntryRename(key.removePrefix("entry_rename_"), value)
            } else if (key.startsWith("hazard_rename_")) {
                // Hazard rename
                val oldId = key.removePrefix("hazard_rename_")
                // Example: "Sand Storm!" becomes "sand_storm". Characters outside a-z, 0-9 and
                // underscore are dropped after lowercasing.
                val newId = value.lowercase().replace(' ','_').replace(Regex("[^a-z0-9_]"),"")
                // An empty result or an unchanged id leaves the hazard as it was.
                if (newId.isNotEmpty() && newId != oldId) { hazards[newId] = hazards.remove(oldId) ?: return }
            } else if (key.startsWith("hazard_species_")) {
                val hazardId = key.removePrefix("hazard_species_"); val json = hazards[hazardId] ?: return
                val arr = JsonArray(); value.split(',').forEach { raw ->
                    val sid = raw.trim().lowercase().replace(' ','_').replace(Regex("[^a-z0-9_:./-]"), "")
                    if (sid.isNotEmpty()) arr.add(if (':' in sid) sid else "cobblemon:$sid")
                }; json.add("mitigating_species", arr)
            } else if (key.startsWith("hazard_penalty_")) {
                val hazardId = key.removePrefix("hazard_penalty_"); val json = hazards[hazardId] ?: return
                val num = value.toDoubleOrNull() ?: return
                // Whole percent goes back to a fraction, so "-25" is stored as -0.25. Non-numeric
                // input writes nothing.
                json.addProperty("penalty", num / 100.0)
            } else if (key.startsWith("board_rank_")) {
                val idx = key.removePrefix("board_rank_").toIntOrNull() ?: return
                // Ranks are clamped to 0..25, so "30" stores 25. An index outside the list is
                // ignored.
                val rank = value.toIntOrNull()?.coerceIn(0,25) ?: return
                if (idx in boardTierUnlockRanks.indices) boardTierUnlockRanks[idx] = rank
            } else {
                val entryId = selectedEntry ?: return
                val json = getCurrentJson(entryId) ?: return
                when (activeTab) {
                    0 -> commitExpeditionEdit(json, key, value)
                    1 -> commitLootEdit(json, key, value)
                    2 -> commitModeEdit(json, key, value)
                    4 -> commitAugmentEdit(json, key, value)
                }
            }
        } catch (e: Exception) { showStatus(tr("gui.cobblemon_expeditions.admin.error_msg", e.message ?: "unknown")) }
        // These steps run even after an early return inside the try. setChanged marks by
        // activeTab, so an entry with an invalid value is still marked dirty.
        editingKey = null; editBuffer = ""; detailRows = emptyList(); setChanged()
    }

    /** Dispatch to the title rename or the id rename, depending on the current tab. */
    private fun commitEntryRename(oldId: String, value: String) {
        // On tabs 0 and 4 the list pen edits the title, on tabs 1 and 2 it changes the id.
        if (renameEditsTitle())
            commitTitleRename(oldId, value)
        else
            commitIdRename(oldId, value)
    }

    /** Tab 0 (Expeditions) / Tab 4 (Augments): the pencil sets the entry's
     *  display title. Expeditions keep it under `display.name`, Augments in
     *  the root `name` field. */
    private fun commitTitleRename(entryId: String, rawValue: String) {
        // The map is chosen by tab. On any other tab the call does nothing.
        val map = when (activeTab) {
            0 -> expeditions; 4 -> augments
            else -> return
        }
        val json = map[entryId] ?: return
        val newTitle = rawValue.trim()
        // A blank title is refused with a message and nothing changes.
        if (newTitle.isBlank()) { showStatus("Rename failed: empty title"); return }
        // The comparison uses the resolved stored title. A stored key that already resolves to the
        // typed text counts as unchanged.
        val current = rawTitleFor(entryId)
        // Short-circuit if the user didn't actually change anything. Compare
        // against the resolved display so a translate-key `name` that already
        // resolves to newTitle is treated as no-op.
        if (current.isNotBlank() && resolveDisplayString(current) == newTitle) return

        when (activeTab) {
            0 -> {
                // Expeditions keep the title in a nested "display" object, which is created here
                // if it is missing.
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
        // Only loot tables and modes are re-keyed. Other tabs return at once.
        val map = when (activeTab) {
            1 -> lootTables
            2 -> modes
            else -> return
        }
        val json = map[oldId] ?: return
        // The old namespace is kept, and an id without a colon falls back to
        // "cobblemon_expeditions".
        val namespace = oldId.substringBefore(':', "cobblemon_expeditions")
        val newPath = sanitizeEntryPath(value)
        // An input that sanitizeEntryPath reduces to blank is refused with a message.
        if (newPath.isBlank()) { showStatus("Rename failed: invalid name"); return }
        val newId = "$namespace:$newPath"
        if (newId == oldId) return
        // A rename onto an id that already exists in the same map is refused, so no entry is
        // overwritten.
        if (newId in map) { showStatus("Rename failed: '$newPath' already exists"); return }
        // Re-point the map entry; renamedFrom records the original id.
        map.remove(oldId)
        map[newId] = json
        // The detail panel follows the renamed entry when it was the one open.
        if (selectedEntry == oldId) selectedEntry = newId

        when (activeTab) {
            // A renamed loot table is saved under the new id; one never saved under the old id
            // only needs its unsaved marker moved, otherwise the old id is queued for deletion.
            1 -> {
                if (oldId in unsavedLootTables) { unsavedLootTables.remove(oldId); unsavedLootTables.add(newId) }
                else deletedLootTables.add(oldId)
                markLootTableDirty(newId)
            }
            2 -> {
                // Example: renaming to path "brutal" sets id "cobblemon_expeditions:brutal" and
                // translation_key "mode.cobblemon_expeditions.brutal".
                json.addProperty("id", newId)
                json.addProperty("translation_key", "mode.$namespace.$newPath")
                // A mode never saved under the old id only needs its unsaved
                // marker moved; otherwise the old id is queued for deletion.
                if (oldId in unsavedModes) { unsavedModes.remove(oldId); unsavedModes.add(newId) }
                else deletedModes.add(oldId)
                markModeDirty(newId)
            }
        }
        renamedFrom[newId] = oldId
        showStatus("Renamed to ${newId.substringAfter(":")} (queued)")
    }

    private fun commitExpeditionEdit(json: JsonObject, key: String, value: String) {
        when {
            // A loot budget value that is not a number is stored as 0, and the budget object is
            // created if it is missing.
            key.startsWith("loot_budget.") -> {
                val subKey = key.removePrefix("loot_budget.")
                val budget = json.getAsJsonObject("loot_budget") ?: JsonObject().also { json.add("loot_budget", it) }
                budget.addProperty(subKey, value.toIntOrNull() ?: 0)
            }
            // Party sizes are clamped to 1..100. Bad input stores 1 for the minimum and 6 for the
            // maximum.
            key == "party_size.min" -> json.addProperty("min_party_size", value.toIntOrNull()?.coerceIn(1,100) ?: 1)
            key == "party_size.max" -> json.addProperty("max_party_size", value.toIntOrNull()?.coerceIn(1,100) ?: 6)
            // Only the exact lowercase text "true" stores true, so "True" or "yes" store false.
            key == "repeatable" -> json.addProperty(key, value == "true")
            key == "is_boss" -> json.addProperty(key, value == "true")
            key == "entry_cost_item" -> json.addProperty(key, value)
            // Negative cost counts become 0, as does non-numeric input.
            key == "entry_cost_count" -> json.addProperty(key, value.toIntOrNull()?.coerceAtLeast(0) ?: 0)
            else -> {
                // Numeric text is stored as an int, else as a double;
                // anything else stays a string.
                val asInt = value.toIntOrNull()
                // Example: "1800" is stored as an int, "1.5" as a double, and "abc" as a string.
                val asDouble = value.toDoubleOrNull()
                when {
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
        // A key that does not have exactly three parts is ignored.
        if (parts.size != 3) return
        val (poolName, idxStr, field) = parts
        val idx = idxStr.toIntOrNull() ?: return
        val pools = json.getAsJsonObject("pools") ?: return
        val pool = pools.getAsJsonObject(poolName) ?: return
        val entries = pool.getAsJsonArray("entries") ?: return
        // Indexes past the end of the pool are ignored, so nothing is written.
        if (idx !in 0 until entries.size()) return
        val entry = entries[idx].asJsonObject
        when (field) {
            "weight" -> entry.addProperty("weight", value.toIntOrNull()?.coerceAtLeast(1) ?: 1)
            "item" -> entry.addProperty("item", value)
            "icon" -> entry.addProperty("icon", value)
            "count" -> {
                // Example: "2-5" stores [2,5] and "3" stores [3,3]. Parts that do not parse, or
                // are below 1, become 1, so "0-x" stores [1,1].
                val counts = value.split("-").map { it.trim().toIntOrNull()?.coerceAtLeast(1) ?: 1 }
                entry.add("count", JsonArray().apply { add(counts.getOrElse(0){1}); add(counts.getOrElse(1){counts.getOrElse(0){1}}) })
            }
            "display" -> entry.addProperty("display", value)
            "command" -> {
                // A leading "/" is dropped. A blank value keeps the old command, or "say {player}"
                // if there was none.
                val normalized = value.removePrefix("/").ifBlank { entry.get("command")?.asString ?: "say {player}" }
                entry.addProperty("command", normalized)
            }
        }
    }

    private fun commitModeEdit(json: JsonObject, key: String, value: String) {
        val tKey = json.get("translation_key")?.asString ?: ""
        // The text fields keep only a real override. slot_bonus is an int, exhaustion_multiplier
        // is an int of at least 0, non_matching_penalty is clamped to 0..1, and other fields
        // default to 0.0 on bad input.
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
        // The text is stored only when it is non-blank and differs from the lang-key translation.
        // Otherwise the property is removed, so that the translation shows again.
        val v = value.trim()
        // A missing translation, which tr reports by returning the key, counts as an empty
        // built-in.
        val builtin = if (langKey.isBlank()) "" else tr(langKey).takeIf { it != langKey } ?: ""
        if (v.isNotBlank() && v != builtin) json.addProperty(key, v)
        else json.remove(key)
    }

    private fun commitAugmentEdit(json: JsonObject, key: String, value: String) {
        // An edit to the id field goes through commitEntryRename, the same path as the list's pen
        // button.
        if (key == "id") {
            val oldId = selectedEntry ?: return
            commitEntryRename(oldId, value)
            return
        }
        when (key) {
            "name", "description", "required_item", "icon" -> json.addProperty(key, value)
            "required_count", "fatigue_reduction" -> json.addProperty(key, value.toIntOrNull() ?: 0)
            "color" -> {
                // Example: "0xFF8800" or "#FF8800" parses as hex. Text that is neither valid hex
                // nor a decimal Int leaves the colour unchanged.
                val cleaned = value.removePrefix("0x").removePrefix("0X").removePrefix("#")
                val colorVal = cleaned.toIntOrNull(16) ?: value.toIntOrNull()
                if (colorVal != null) json.addProperty(key, colorVal)
            }
            "xp_multiplier", "tep_bonus", "loot_quality_bonus", "loot_quantity_multiplier",
            "success_bonus", "speed_multiplier" -> json.addProperty(key, value.toDoubleOrNull() ?: 0.0)
            else -> json.addProperty(key, value)
        }
    }

    /**
     * Appends a default item entry to the named pool of the selected loot table. A missing pool or
     * entries array means no change.
     */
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
        detailRows = emptyList()
        setChanged()
    }

    /**
     * Appends a command entry with placeholder text and a command-block icon. buildLootTableRows
     * treats it as a command because "command" is non-blank.
     */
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

    /**
     * Removes by index. Later entries shift down, and their rows are rebuilt on the next frame.
     */
    private fun removeLootItem(poolName: String, index: Int) {
        val entryId = selectedEntry ?: return
        val json = getCurrentJson(entryId) ?: return
        val poolJson = json.getAsJsonObject("pools")?.getAsJsonObject(poolName) ?: return
        val entries = poolJson.getAsJsonArray("entries") ?: return
        if (index in 0 until entries.size()) {
            entries.remove(index)
            detailRows = emptyList()
            setChanged()
        }
    }

    /**
     * Marks the current entry dirty and reports it as queued. No payload is sent here.
     */
    private fun saveCurrentEntry() {
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.queued"))
    }

    /**
     * Generates a path unique within the active map, stores a default object under PREFIX plus
     * that path, marks it dirty and unsaved, and selects it.
     */
    private fun createNewEntry() {
        val category = when (activeTab) {
            0 -> "expedition" to expeditions.keys
            1 -> "loot_table" to lootTables.keys
            2 -> "mode" to modes.keys
            4 -> "augment" to augments.keys
            else -> return
        }
        // IdCounter.nextPath gets the category label and the current key set, so it can avoid ids
        // already in use.
        val name = IdCounter.nextPath(category.first, category.second)
        val id = "$PREFIX$name"
        val json = when (activeTab) {
            0 -> createDefaultExpedition()
            1 -> createDefaultLootTable()
            // Modes receive the full namespaced id, while augments receive only the bare path.
            2 -> createDefaultMode(id)
            4 -> createDefaultAugment(name)
            else -> return
        }
        when (activeTab) {
            // New ids also go into the unsaved set, so deleting one before a save sends no delete
            // payload.
            0 -> { expeditions[id] = json; markExpeditionDirty(id); unsavedExpeditions.add(id) }
            1 -> { lootTables[id] = json; markLootTableDirty(id); unsavedLootTables.add(id) }
            2 -> { modes[id] = json; markModeDirty(id); unsavedModes.add(id) }
            4 -> { augments[id] = json; markAugmentDirty(id); unsavedAugments.add(id) }
        }
        selectedEntry = id
        detailRows = emptyList()
        showStatus(tr("gui.cobblemon_expeditions.admin.created", name))
    }

    /**
     * Removes the entry and its pending save. Only an entry that existed before this session is
     * queued for a server delete.
     */
    private fun deleteCurrentEntry() {
        val id = selectedEntry ?: return
        when (activeTab) {
            // unsavedExpeditions.remove returns true for an id created here, and the delete
            // payload is then skipped.
            0 -> { expeditions.remove(id); dirtyExpeditionIds.remove(id); if (!unsavedExpeditions.remove(id)) { deletedExpeditions.add(id) } }
            1 -> { lootTables.remove(id); dirtyLootTableIds.remove(id); if (!unsavedLootTables.remove(id)) { deletedLootTables.add(id) } }
            2 -> { modes.remove(id); dirtyModeIds.remove(id); if (!unsavedModes.remove(id)) { deletedModes.add(id) } }
            4 -> { augments.remove(id); dirtyAugmentIds.remove(id); if (!unsavedAugments.remove(id)) { deletedAugments.add(id) } }
            else -> return
        }
        selectedEntry = null
        detailRows = emptyList()
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.deleted", id.substringAfter(":")))
    }

    /**
     * Deep-copies the selected entry under a unique "_copy" path, appends " COPY" to its title,
     * and marks it dirty and unsaved.
     */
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
        // The deep copy keeps later edits to the copy out of the source object.
        val copy = src.deepCopy()

        when (activeTab) {
            0 -> {
                val disp = copy.getAsJsonObject("display") ?: JsonObject().also { copy.add("display", it) }
                val rawName = disp.get("name")?.asString
                val baseName = if (rawName.isNullOrBlank())
                    humanizeEntryPath(srcId).let { it.replaceFirstChar { c -> c.uppercaseChar() } }
                else resolveDisplayString(rawName)
                // Example: a source titled "Cave Delve" gives a copy titled "Cave Delve COPY".
                disp.addProperty("name", "$baseName COPY")
                expeditions[newId] = copy; markExpeditionDirty(newId)
            }
            1 -> { lootTables[newId] = copy; markLootTableDirty(newId) }
            2 -> {
                // The copy gets its own id and translation_key, matching the new map key.
                copy.addProperty("id", newId)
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
                // Augments store the bare path as "id", consistent with createDefaultAugment.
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
        // The copy becomes the selection, so the detail panel opens on it.
        selectedEntry = newId
        detailRows = emptyList()
        showStatus(tr("gui.cobblemon_expeditions.admin.duplicated", newName))
    }

    /** Derive a unique "…_copyN" path from [srcPath], avoiding collisions with [existing] full ids. */
    private fun uniqueCopyPath(srcPath: String, existing: Set<String>): String {
        // Existing copy suffixes are stripped first, so copies of copies do not stack.
        // "cave_copy2" gives base "cave", then the first free name among "cave_copy",
        // "cave_copy2", "cave_copy3" and so on.
        val base = srcPath.removeSuffix("_copy").replace(Regex("_copy\\d+$"), "")
        // Only paths are compared, so a copy counts as clashing with an existing entry of the same
        // path in any namespace.
        val paths = existing.map { it.substringAfter(':') }.toSet()
        var candidate = "${base}_copy"
        var i = 2
        while (candidate in paths) { candidate = "${base}_copy$i"; i++ }
        return candidate
    }

    private fun createNewHazard() {
        // Example: with 7 hazards, the new id is "custom_hazard_8" and its colour is palette entry
        // 7 % 18 = 7.
        val newId = "custom_hazard_${hazards.size + 1}"
        val obj = JsonObject()
        obj.addProperty("penalty", -0.1)
        obj.addProperty("color", parseHexColor(HAZARD_COLOR_PALETTE[hazards.size % HAZARD_COLOR_PALETTE.size]) ?: 0x888888)
        obj.add("mitigating_types", JsonArray())
        obj.add("mitigating_species", JsonArray())
        obj.add("mitigating_egg_groups", JsonArray())
        hazards[newId] = obj
        hazardsDirty = true
        showStatus(tr("gui.cobblemon_expeditions.admin.created", newId))
    }

    /**
     * Marks the active tab changed and reports it as queued. Nothing is sent here.
     */
    private fun saveHazards() {
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.queued"))
    }

    // ── Board Editor Panel ────────────────────────────────────────────────────

    private fun drawBoardsPanel(ctx: class_332, dx: Int, dy: Int, dw: Int, dh: Int, mx: Int, my: Int) {
        // Draws up to five tier rows, each with a coloured badge, the editable required rank, and
        // the total rank XP that rank needs.
        val title = tr("gui.cobblemon_expeditions.admin.tab.boards")
        ctx.method_25294(dx + 2, dy + 2, dx + dw - 2, dy + 14, 0xAA333355.toInt())
        ctx.method_51433(field_22793, title, dx + 5, dy + 3, 0xFFFFFF, true)

        // Description
        val desc = "Set the rank required to unlock each board tier"
        ctx.method_51433(field_22793, desc, dx + 6, dy + 18, 0x888888, false)

        // Draw each tier row
        val rowH = 24
        var drawY = dy + 32
        // take(5) limits the rows to five even when the list holds more ranks.
        for (tier in boardTierUnlockRanks.indices.take(5)) {
            val boardName = BOARD_NAMES.getOrElse(tier) { "Tier ${tier+1}" }
            val boardColor = BOARD_COLORS.getOrElse(tier) { 0xFF888888.toInt() }
            val rank = boardTierUnlockRanks[tier]

            if (drawY + rowH > dy + dh - 14) break

            // Row background
            ctx.method_25294(dx + 4, drawY, dx + dw - 4, drawY + rowH - 2, 0x44000000)

            // Colored board name badge
            val nameW = field_22793.method_1727("$boardName Board") + 8
            // Only the colour's RGB bits are kept, under an alpha of 0xCC.
            ctx.method_25294(dx + 6, drawY + 2, dx + 6 + nameW, drawY + 14, (0xCC000000L or (boardColor.toLong() and 0xFFFFFFL)).toInt())
            ctx.method_51433(field_22793, "$boardName Board", dx + 10, drawY + 4, 0xFFFFFF, true)

            val labelX = dx + 10 + nameW + 8
            ctx.method_51433(field_22793, "Required Rank: ", labelX, drawY + 4, 0xAAAAAA, false)
            
            val rankKey = "board_rank_$tier"
            val rankValX = labelX + field_22793.method_1727("Required Rank: ")
            if (editingKey == rankKey) {
                ctx.method_25294(rankValX, drawY + 2, rankValX + 30, drawY + 14, 0xFF333355.toInt())
                ctx.method_49601(rankValX, drawY + 2, 30, 12, 0xFFAAAAFF.toInt())
                ctx.method_51433(field_22793, "$editBuffer\u258c", rankValX + 2, drawY + 4, 0xFFFFFF, false)
            } else {
                val rankStr = rank.toString()
                val isHov = mx in rankValX..(rankValX + 30) && my in (drawY+2)..(drawY+14)
                if (isHov) ctx.method_25294(rankValX, drawY + 2, rankValX + 30, drawY + 14, 0x44444466)
                ctx.method_51433(field_22793, rankStr, rankValX + 2, drawY + 4, 0xFFFF55, false)
            }

            // While the rank is being edited, the XP column previews the typed number. Unparsable
            // text falls back to the stored rank.
            val reqRank = if (editingKey == rankKey) editBuffer.toIntOrNull()?.coerceAtLeast(0) ?: rank else rank
            val xpNeeded = totalXpToReachRank(reqRank)
            val xpDisplay = if (reqRank <= 0) {
                tr("gui.cobblemon_expeditions.admin.boards.no_xp_required")
            } else {
                tr("gui.cobblemon_expeditions.admin.boards.xp_required", xpNeeded)
            }
            ctx.method_51433(field_22793, xpDisplay, rankValX + 38, drawY + 4, 0x88FF88, false)
            
            drawY += rowH
        }
    }

    /**
     * Sums RankProgression.getXPForNextRank(i) for i from 0 below targetRank. Example: rank 4 sums
     * the steps for ranks 0, 1, 2 and 3. A rank of 0 or less needs 0.
     */
    private fun totalXpToReachRank(targetRank: Int): Int {
        if (targetRank <= 0) return 0
        var total = 0
        for (i in 0 until targetRank) {
            total += RankProgression.getXPForNextRank(i)
        }
        return total
    }

    /**
     * Uses the same row geometry as drawBoardsPanel. A click on a rank value starts editing it,
     * and any other click returns false.
     */
    private fun handleBoardsPanelClick(mx: Int, my: Int): Boolean {
        val dx = guiLeft + 4; val dw = guiWidth - 8; val dy = contentY; val dh = contentH
        val rowH = 24
        var drawY = dy + 32
        for (tier in boardTierUnlockRanks.indices.take(5)) {
            if (drawY + rowH > dy + dh - 14) break
            val boardName = BOARD_NAMES.getOrElse(tier) { "Tier ${tier+1}" }
            val nameW = field_22793.method_1727("$boardName Board") + 8
            val labelX = dx + 10 + nameW + 8
            val rankValX = labelX + field_22793.method_1727("Required Rank: ")

            if (mx in rankValX..(rankValX + 30) && my in (drawY+2)..(drawY+14)) {
                editingKey = "board_rank_$tier"
                editBuffer = boardTierUnlockRanks[tier].toString()
                playSound(class_3417.field_15015.comp_349(), 0.3f, 1.2f)
                return true
            }
            
            drawY += rowH
        }
        return false
    }

    /**
     * Marks the active tab changed and reports it as queued. Nothing is sent here.
     */
    private fun saveBoards() {
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.queued"))
    }

    // ── Flush all pending saves to server ─────────────────────────────────────

    private fun flushAllPendingSaves(): Int {
        // Sends saves and deletes in order (expeditions, loot tables, augments, modes, then the
        // whole hazard and board files) and returns the number of payloads sent.
        var ops = 0
        // Dirty expeditions — send save payload
        for (id in dirtyExpeditionIds) {
            // A dirty id whose entry was removed is skipped and not counted.
            val obj = expeditions[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("expedition", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted expeditions — send delete payload
        for (id in deletedExpeditions) {
            // Deletes carry an empty body. The server is told the category, the id and the action.
            ClientPlatforms.get().sendToServer(AdminSavePayload("expedition", id, "", "delete"))
            ops++
        }
        // Dirty loot tables
        for (id in dirtyLootTableIds) {
            val obj = lootTables[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("loot_table", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted loot tables
        for (id in deletedLootTables) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("loot_table", id, "", "delete"))
            ops++
        }
        // Dirty augments
        for (id in dirtyAugmentIds) {
            val obj = augments[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("augment", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted augments
        for (id in deletedAugments) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("augment", id, "", "delete"))
            ops++
        }
        // Dirty modes
        for (id in dirtyModeIds) {
            val obj = modes[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("mode", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted modes
        for (id in deletedModes) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("mode", id, "", "delete"))
            ops++
        }
        // Hazards
        if (hazardsDirty) {
            // Every hazard goes out in one object under the fixed id
            // "cobblemon_expeditions:hazards".
            val arr = JsonObject()
            hazards.forEach { (k, v) -> arr.add(k, v) }
            ClientPlatforms.get().sendToServer(AdminSavePayload("hazard", "cobblemon_expeditions:hazards", GSON.toJson(arr), "save"))
            ops++
        }
        // Boards
        if (boardsDirty) {
            val obj = JsonObject()
            val arr = JsonArray()
            boardTierUnlockRanks.forEach { arr.add(it) }
            obj.add("tierUnlockRanks", arr)
            // Boards are sent under a fixed id, in the same "tierUnlockRanks" shape that
            // parseBoardsJson reads.
            ClientPlatforms.get().sendToServer(AdminSavePayload("boards", "cobblemon_expeditions:boards", GSON.toJson(obj), "save"))
            ops++
        }
        // All tracking is cleared after sending, so a later flush sends only changes made since
        // this one.
        dirtyExpeditionIds.clear()
        dirtyLootTableIds.clear()
        dirtyAugmentIds.clear()
        dirtyModeIds.clear()
        deletedExpeditions.clear()
        deletedLootTables.clear()
        deletedAugments.clear()
        deletedModes.clear()
        unsavedExpeditions.clear()
        unsavedLootTables.clear()
        unsavedAugments.clear()
        unsavedModes.clear()
        renamedFrom.clear()
        hazardsDirty = false
        boardsDirty  = false
        return ops
    }

    // ── Expedition / Loot table defaults ──────────────────────────────────────

    private fun createDefaultExpedition(): JsonObject {
        // Every field that buildExpeditionRows shows is filled in here, so a new expedition shows
        // stored values rather than display fallbacks.
        val obj = JsonObject()
        obj.addProperty("tier", 1)
        obj.addProperty("duration_seconds", 1800)
        obj.addProperty("required_power", 60)
        val types = JsonArray(); types.add("normal"); obj.add("preferred_types", types)
        val hazs = JsonArray(); obj.add("hazards", hazs)
        obj.addProperty("max_party_size", 6)
        obj.addProperty("min_party_size", 1)
        // The default loot table id is written whether or not such a table exists in lootTables.
        obj.addProperty("loot_table", "cobblemon_expeditions:cave_delve")
        val budget = JsonObject()
        budget.addProperty("common", 2); budget.addProperty("uncommon", 1); budget.addProperty("rare", 0)
        obj.add("loot_budget", budget)
        obj.addProperty("rank_xp", 5)
        obj.addProperty("poke_dollars", 0)
        val display = JsonObject()
        display.addProperty("name", "New Expedition")
        display.addProperty("description", "A new expedition.")
        display.addProperty("icon", "minecraft:paper")
        obj.add("display", display)
        obj.addProperty("cooldown_seconds", 0)
        obj.addProperty("repeatable", true)
        obj.addProperty("min_tep", 0)
        obj.addProperty("is_boss", false)
        obj.addProperty("entry_cost_item", "")
        obj.addProperty("entry_cost_count", 0)
        return obj
    }

    /**
     * Builds all three pools so that each gets a header and add buttons. Only "common" starts with
     * an entry: a poke ball at weight 20, count 1-3.
     */
    private fun createDefaultLootTable(): JsonObject {
        val obj = JsonObject()
        val pools = JsonObject()
        for (poolName in listOf("common", "uncommon", "rare")) {
            val pool = JsonObject()
            val entries = JsonArray()
            if (poolName == "common") {
                val e = JsonObject()
                e.addProperty("item", "cobblemon:poke_ball")
                e.addProperty("weight", 20)
                val count = JsonArray(); count.add(1); count.add(3)
                e.add("count", count)
                entries.add(e)
            }
            pool.add("entries", entries)
            pools.add(poolName, pool)
        }
        obj.add("pools", pools)
        return obj
    }

    // ── Mode / Augment defaults ───────────────────────────────────────────────

    private fun createDefaultMode(fullId: String): JsonObject {
        // The namespace and path come from the full id, with the same fallback namespace as
        // commitIdRename, so the translation key follows the "mode.<ns>.<path>" pattern.
        val ns   = fullId.substringBefore(':', "cobblemon_expeditions")
        val path = fullId.substringAfter(':')
        val obj  = JsonObject()
        obj.addProperty("id",                    fullId)
        obj.addProperty("translation_key",       "mode.$ns.$path")
        obj.addProperty("name",                  "")
        obj.addProperty("description",           "")
        obj.addProperty("duration_multiplier",   1.0)
        obj.addProperty("loot_roll_multiplier",  1.0)
        obj.addProperty("rare_weight_multiplier", 1.0)
        obj.addProperty("success_cap_override",  -1.0)
        obj.addProperty("great_chance_adjust",   0.0)
        obj.addProperty("type_bonus_override",   -1.0)
        obj.addProperty("type_bonus_cap",        -1.0)
        obj.addProperty("non_matching_penalty",  0.0)
        obj.addProperty("slot_bonus",            0)
        obj.addProperty("hazard_multiplier",     1.0)
        obj.addProperty("exhaustion_multiplier", 1)
        obj.addProperty("pokemon_xp_multiplier", 1.0)
        return obj
    }

    /**
     * The name and description are lang keys built from the bare path. buildAugmentRows falls back
     * to the id when no translation exists.
     */
    private fun createDefaultAugment(name: String): JsonObject {
        val obj = JsonObject()
        obj.addProperty("id",           name)
        obj.addProperty("name",         "augment.cobblemon_expeditions.$name")
        obj.addProperty("description",  "augment.cobblemon_expeditions.$name.desc")
        obj.addProperty("icon",         "✦")
        obj.addProperty("color",        0xCCCCCC)
        obj.addProperty("required_item", "minecraft:diamond")
        obj.addProperty("required_count", 1)
        obj.addProperty("speed_multiplier",        1.0)
        obj.addProperty("loot_quantity_multiplier", 1.0)
        obj.addProperty("loot_quality_bonus",       0.0)
        obj.addProperty("tep_bonus",               0.0)
        obj.addProperty("success_bonus",            0.0)
        obj.addProperty("fatigue_reduction",        0)
        obj.addProperty("xp_multiplier",            1.0)
        return obj
    }

    // ── Status + helpers ──────────────────────────────────────────────────────

    fun showStatus(msg: String) {
        // Each call replaces the current message and restarts the 3000 ms display window.
        statusMessage = msg
        statusTimer = System.currentTimeMillis() + 3000
    }

    /**
     * Appends a cursor glyph. If the result is wider than maxWidth, field_22793.method_27524 with
     * the true flag cuts it, and that result is returned.
     */
    private fun cursorTrim(buffer: String, maxWidth: Int): String {
        val full = "$buffer\u258c"
        if (field_22793.method_1727(full) <= maxWidth) return full
        return field_22793.method_27524(full, maxWidth, true)
    }

    // ── Sound + rendering helpers ─────────────────────────────────────────────

    private fun playSound(sound: class_3414, volume: Float, pitch: Float) {
        // Plays nothing when field_1724 is null.
        class_310.method_1551().field_1724?.method_5783(sound, volume, pitch)
    }

    /**
     * Draws t outlines, each inset 1 px more on every side, so t = 2 gives a 2 px frame.
     */
    private fun drawBorder(ctx: class_332, bx: Int, by: Int, bw: Int, bh: Int, color: Int, t: Int) {
        for (i in 0 until t) {
            ctx.method_49601(bx + i, by + i, bw - i * 2, bh - i * 2, color)
        }
    }

    private fun typeBadgeColor(type: String): Int {
        // Types missing from TYPE_COLORS get 0x888888.
        return TYPE_COLORS.getOrDefault(type, 0x888888)
    }

    private fun speciesBadgeColor(species: String): Int {
        return 0x55AAFF
    }

    private fun eggGroupBadgeColor(group: String): Int {
        return 0xCC9966

    }

    // ── Detail Row Types ──
    sealed class DetailRow(val height: Int = 12) {
        /**
         * actionKey is "add_loot_" or "add_cmd_" plus the pool name, and handleDetailClick
         * dispatches on that prefix.
         */
        class AddButton(val label: String, val actionKey: String) : DetailRow()

        /**
         * color defaults to 0xCCCCCC, plain RGB with a zero alpha byte.
         */
        class Field(
            val key: String, val label: String, val value: String,
            val editable: Boolean = true,
            val color: Int = 0xCCCCCC,
            val tooltipKey: String? = null
        ) : DetailRow()

        /**
         * A 26 px row type that both draw loops step over without drawing anything.
         */
        class HazardEntry(val hazardId: String, val penalty: Double, val mitigatingTypes: List<String>) : DetailRow(26)

        /**
         * Headers default to 14 px, 2 px taller than ordinary rows.
         */
        class Header(val label: String, val color: Int, h: Int = 14) : DetailRow(h)

        /**
         * An empty itemId is drawn as "(global default)". The picker or a typed edit writes the
         * key named by key.
         */
        class ItemField(val key: String, val label: String, val itemId: String, val tooltipKey: String? = null) : DetailRow()

        // Command entries take two lines, plain items one.
        class LootItem(
            val poolName: String, val index: Int, val itemId: String,
            val weight: Int, val totalWeight: Int,
            val minCount: Int, val maxCount: Int,
            val command: String = "", val display: String = ""
        ) : DetailRow(if (command.isNotBlank()) 24 else 12) {
            /**
             * A non-blank command is what selects the two-line layout and the command edit keys.
             */
            val isCommand: Boolean get() = command.isNotBlank()
        }

        /**
         * The min and max edit keys are key plus ".min" or ".max", which commitExpeditionEdit maps
         * to min_party_size and max_party_size.
         */
        class NumericPair(val key: String, val label: String, val min: Int, val max: Int, val tooltipKey: String? = null) : DetailRow()

        /**
         * multiSelect decides whether the row draws chips and whether its dropdown stays open for
         * toggling.
         */
        class SelectField(
            val key: String, val label: String, val values: List<String>,
            val multiSelect: Boolean = true,
            val tooltipKey: String? = null
        ) : DetailRow()

        /**
         * A 6 px gap that takes up height in every row walk.
         */
        class Spacer : DetailRow(6)
    }

    /**
     * The species picker geometry, shared by drawing, clicking and scrolling so the three agree.
     * rowsVisible counts whole card rows.
     */
    private data class SpeciesPickerLayout(val px:Int, val py:Int, val pw:Int, val ph:Int, val gridX:Int, val gridY:Int, val cols:Int, val rowsVisible:Int)

    companion object {
        /**
         * The option list for type dropdowns. Its order is the order in which selected types are
         * saved.
         */
        private val POKEMON_TYPES = listOf(
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
        )

        /**
         * The seven hazards created when hazard parsing yields nothing.
         */
        private val DEFAULT_HAZARD_TYPES = listOf(
            "heat", "cold", "toxic", "cave_in", "aquatic", "electric", "dark"
        )

        /**
         * Egg group options. Selected groups are saved in this order.
         */
        private val EGG_GROUPS = listOf(
            "monster", "water 1", "bug", "flying", "field", "fairy", "grass", "human-like",
            "water 3", "mineral", "amorphous", "water 2", "ditto", "dragon", "undiscovered"
        )

        /**
         * RGB colours for type chips. getTagColor checks them before hazard colours.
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
         * Built-in RGB colours for the default hazards. They fill a missing colour on load and on
         * default creation.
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

        /**
         * "#RRGGBB" strings offered by the colour dropdown. createNewHazard cycles through them by
         * hazard count.
         */
        private val HAZARD_COLOR_PALETTE = listOf(
            "#FF6600", "#66CCFF", "#AA44AA", "#BB8833", "#3388FF", "#FFDD33",
            "#665577", "#55CC55", "#FF5555", "#FFAA00", "#AA88FF", "#44CCCC",
            "#CC6666", "#888888", "#CCAA55", "#55AACC", "#77AA44", "#CC44CC"
        )

        /**
         * The namespace and colon that prefix every id made by createNewEntry and
         * duplicateCurrentEntry.
         */
        private const val PREFIX = "cobblemon_expeditions:"
    }

}
