package com.solsavia.gui

import com.solsavia.util.ScreenInputUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

class ExpeditionAdminScreen(
    private val hazardsJson: String,
    private val boardsJson: String
) : class_437(class_2561.method_43471("gui.cobblemon_expeditions.admin.title")) {

    // ══════════════════════════════════════════════════════════════════════════
    // STATE
    // ══════════════════════════════════════════════════════════════════════════

    private val GSON = Gson()

    /**
     * Built once when the screen is constructed. Malformed JSON, or JSON with no object entries,
     * yields the seven default hazards.
     */
    private var hazards: MutableMap<String, JsonObject> = parseHazardsJson()

    private var activeTab = 0
    private var statusMessage = ""
    /**
     * Wall-clock deadline in milliseconds; the status message shows only while
     * System.currentTimeMillis() is below it.
     */
    private var statusTimer = 0L
    /**
     * Null means no dropdown is open. "loot_table" and the "hazard_color_" prefix change how
     * options are labelled and coloured.
     */
    private var dropdownKey: String? = null

    private var itemPickerOpen = false
    private var speciesPickerOpen = false

    // Layout, computed on init
    private var guiLeft = 0
    private var guiTop = 0
    private var guiWidth = 0
    private var guiHeight = 0
    private var listW = 0
    private var detailX = 0
    private var detailW = 0
    private var contentY = 0
    private var contentH = 0


    // ══════════════════════════════════════════════════════════════════════════
    // INIT / CLOSE
    // ══════════════════════════════════════════════════════════════════════════

    override fun method_25421(): Boolean = false

    /**
     * Pending saves are flushed before super closes the screen. With no player present, the chat
     * notice is skipped but the flush still runs.
     */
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
        // Runs every tick, so movement keys stay suppressed for as long as this screen is open.
        ScreenInputUtil.suppressMovementKeys()
    }

    companion object {
        private val DEFAULT_HAZARD_TYPES = listOf("heat", "cold", "toxic", "cave_in", "aquatic", "electric", "dark")
        private val TYPE_COLORS: Map<String, Int> = mapOf(
            "fire" to 0xEF6C00, "poison" to 0x880E4F, "electric" to 0xF57F17,
            "water" to 0x01579B, "ground" to 0x4E342E, "psychic" to 0xAD1457,
            "flying" to 0x283593, "ice" to 0x006064, "bug" to 0x33691E,
            "rock" to 0x5D4037, "ghost" to 0x311B92, "dragon" to 0x1B5E20,
            "dark" to 0x212121, "steel" to 0x37474F, "fairy" to 0xC2185B,
            "normal" to 0x37474F, "fighting" to 0x6A1B9A
        )

        private val HAZARD_COLORS: Map<String, Int> = mapOf(
            "heat" to 0xD32F2F, "cold" to 0x1565C0, "toxic" to 0x7B1FA2,
            "cave_in" to 0x5D4037, "aquatic" to 0x00695C, "electric" to 0xF9A825,
            "dark" to 0x212121
        )
    }

    // ══════════════════════════════════════════════════════════════════════════
    // HAZARD HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private fun parseHazardsJson(): MutableMap<String, JsonObject> {
        val map = mutableMapOf<String, JsonObject>()
        if (hazardsJson.isNotEmpty()) {
            try {
                val obj = GSON.fromJson(hazardsJson, JsonObject::class.java) ?: return map
                for ((key, el) in obj.entrySet()) {
                    // Entries that are not objects are dropped silently.
                    if (el.isJsonObject) {
                        val hObj = el.asJsonObject
                        // Fill in a missing "color" from the defaults when one is known
                        if (!hObj.has("color")) {
                            // Only hazards listed in HAZARD_COLORS get a colour here. Others keep
                            // no "color", and getHazardColor later falls back to grey.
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
            val defaultPenalties = mapOf(
                "heat" to -0.20, "cold" to -0.20, "toxic" to -0.15, "cave_in" to -0.15,
                "aquatic" to -0.15, "electric" to -0.10, "dark" to -0.15)
            val defaultMit = mapOf(
                "heat" to listOf("fire", "water", "rock"), "cold" to listOf("ice", "fire", "steel"),
                "toxic" to listOf("poison", "steel"), "cave_in" to listOf("rock", "ground", "steel"),
                "aquatic" to listOf("water"), "electric" to listOf("electric", "ground"),
                "dark" to listOf("dark", "psychic", "fairy"))
            for (h in DEFAULT_HAZARD_TYPES) {
                val obj = JsonObject()
                // Every default hazard type has a penalty and a colour above, so these fallbacks
                // cover only a type added to the list without a matching entry.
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

    private fun parseBoardsJson(): MutableList<Int> {
        if (boardsJson.isNotEmpty()) {
            try {
                val obj = GSON.fromJson(boardsJson, JsonObject::class.java)
                val arr = obj?.getAsJsonArray("tierUnlockRanks")
                // A non-numeric element throws inside map and lands in the catch, so the default
                // ranks are used instead.
                if (arr != null && arr.size() > 0) return arr.map { it.asInt }.toMutableList()
            } catch (_: Exception) {}
        }
        // Used when the input is empty, malformed, or has no non-empty "tierUnlockRanks" array.
        return mutableListOf(0, 4, 9, 15, 18)
    }

    private fun tr(key: String): String = class_2561.method_43471(key).string

    private fun tr(key: String, vararg args: Any): String = class_2561.method_43469(key, *args).string

    private fun wrapText(text: String, maxWidth: Int): List<String> =
        BoardScreenText.multilineWrap(field_22793, text, maxWidth)

    private fun listRenameKey(entryId: String): String = "entry_rename_$entryId"

    /**
     * Tab indices follow the key order in drawTabs: 0 expeditions, 1 loot tables, 2 modes, 3
     * hazards, 4 augments, 5 boards.
     */
    private fun supportsListRename(): Boolean =
        activeTab == 0 || activeTab == 1 || activeTab == 2 || activeTab == 4

    /** Whether renaming from the list edits the entry's title rather than its id */
    private fun renameEditsTitle(): Boolean = activeTab == 0 || activeTab == 4

    /**
     * Expeditions keep their title under display.name and augments under name; every other tab
     * returns "".
     */
    private fun rawTitleFor(entryId: String): String {
        val json = getCurrentJson(entryId) ?: return ""
        return when (activeTab) {
            0 -> json.getAsJsonObject("display")?.get("name")?.asString
            4 -> json.get("name")?.asString
            else -> null
        }?.trim() ?: ""
    }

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

    private fun getHazardColor(hazardId: String): Int {
        // Precedence is the stored colour, then the built-in hazard colour, then grey 0x888888.
        return hazards[hazardId]?.get("color")?.asInt ?: HAZARD_COLORS[hazardId] ?: 0x888888
    }

    /** Get color for a tag — checks type colors first, then hazard colors */
    private fun getTagColor(tag: String): Int {
        // Type colours win on shared keys. For example, "electric" gives the type colour 0xF57F17,
        // not the hazard colour 0xF9A825.
        return TYPE_COLORS[tag] ?: if (hazards.containsKey(tag)) getHazardColor(tag) else 0x888888
    }

    private fun dropdownDisplayLabel(opt: String): String {
        // Only loot-table options are relabelled; every other option is shown as is.
        return if (dropdownKey == "loot_table") prettyLootTableLabel(opt) else if (dropdownKey?.startsWith("hazard_color_") == true) opt else opt
    }

    private fun dropdownOptionColor(opt: String): Int {
        return if (dropdownKey?.startsWith("hazard_color_") == true) {
            // Hazard colour options are hex strings; one that fails to parse is drawn grey.
            parseHexColor(opt) ?: 0x888888
        } else {
            if (dropdownKey == "loot_table") 0x5588CC else getTagColor(opt)
        }
    }

    private fun resolveDisplayString(raw: String): String = BoardScreenText.displayString(raw)

    private fun getEntryListLabel(entryId: String, json: JsonObject): String {
        val fromConfig = when (activeTab) {
            0 -> json.getAsJsonObject("display")?.get("name")?.asString
            4 -> json.get("name")?.asString
            else -> null
        }?.trim() ?: ""
        // "New Expedition" counts as an unset title, so the humanized id is shown instead.
        if (fromConfig.isNotBlank() && !fromConfig.equals("New Expedition", ignoreCase = true)) {
            return resolveDisplayString(fromConfig)
        }
        return humanizeEntryPath(entryId).replaceFirstChar { it.uppercaseChar() }
    }

    /**
     * Sorted so hazards keep a stable order regardless of map iteration.
     */
    private fun getHazardKeys(): List<String> = hazards.keys.toList().sorted()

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
        // Must use the same tab test as above so the detail panel and the entry list never
        // overlap.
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
        // Tooltips are skipped while the item picker or a dropdown is open, so they do not draw
        // over those overlays.
        if (!itemPickerOpen && dropdownKey == null) {
            drawLootTooltip(context, mouseX, mouseY)
            drawFieldTooltip(context, mouseX, mouseY)
        }
        // The status is drawn inside a push/pop pair with a z offset of 700, which keeps it above
        // the overlays drawn earlier. Once the deadline passes, the message is cleared.
        if (statusMessage.isNotEmpty() && System.currentTimeMillis() < statusTimer) {
            context.method_51448().method_22903()
            context.method_51448().method_22904(0.0, 0.0, 700.0)
            // 6 px of padding on each side; the text starts at msgX + 6 to match.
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

    private fun drawTabs(context: class_332, tx: Int, ty: Int, mx: Int, my: Int) {
        // This order defines the activeTab indices used throughout the screen.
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
            // Each tab is sized to its label plus 4 px padding per side, and tabs are spaced 2 px
            // apart.
            val tabW = field_22793.method_1727(label) + 8
            val isActive = i == activeTab
            // Both ends of the range are inclusive, so the right and bottom edge pixels also count
            // as hover.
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

}
