package com.solsavia.gui

import com.google.gson.JsonObject
import net.minecraft.class_3417
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(null) {
    private var guiLeft = 0
    private var guiTop  = 0
    private var guiHeight = 0
    private var listW       = 0
    private var detailX     = 0
    private var detailW     = 0
    private var contentY    = 0
    private var contentH    = 0

    private var lootTables: Map<String, JsonObject> = emptyMap()

    /**
     * Index into the tab list in method_25402: 0 expeditions, 1 loot tables, 2 modes, 3 hazards, 4
     * augments, 5 boards.
     */
    private var activeTab = 0

    private var selectedEntry: String? = null
    private var listScrollOffset  = 0
    private var detailScrollOffset = 0
    private var confirmDelete = false

    private var editingKey: String? = null
    private var editBuffer: String  = ""
    private var dropdownKey:        String? = null
    private var itemPickerOpen      = false
    private var speciesPickerOpen   = false

    /**
     * While empty, handleDetailClick ignores every click in the detail panel.
     */
    private var detailRows: List<DetailRow> = emptyList()
    private var hazardScrollOffset = 0

    private fun buildAugmentRows(json: JsonObject): List<DetailRow> {
        val rows = mutableListOf<DetailRow>()
        // Fallback chain: the JSON id, then the selected entry's part after ':' (the whole entry
        // if it has no colon), then "augment".
        val augId = json["id"]?.asString ?: (selectedEntry?.substringAfter(":")) ?: "augment"
        val nameKey = json["name"]?.asString ?: ""
        // Try the lang key first; if untranslated it comes back as-is, so detect that and
        // derive a readable name from the id instead.
        val translated = if (nameKey.isNotBlank()) tr(nameKey) else ""
        val name = when {
            nameKey.isBlank() -> augId.replace('_', ' ').replace('-', ' ')
                .replaceFirstChar { it.uppercaseChar() }
            translated != nameKey -> translated                            // real translation found
            // A key with a space and no dot is treated as an inline display name, not a lang key.
            nameKey.contains(' ') && !nameKey.contains('.') -> nameKey      // already a readable inline name
            else -> augId.replace('_', ' ').replace('-', ' ')
                .replaceFirstChar { it.uppercaseChar() }
        }
        // The ARGB literal overflows Int, so Kotlin types it as Long and it must be narrowed.
        rows.add(DetailRow.Header("✦ $name", 0xAA553355.toInt()))

        rows.add(DetailRow.Field("id", "ID", json["id"]?.asString ?: "", editable = true, color = 0xAAAAFF))
        rows.add(DetailRow.Field("name", "Name Key", json["name"]?.asString ?: "", editable = true))
        rows.add(DetailRow.Field("description", "Desc Key", json["description"]?.asString ?: "", editable = true))
        rows.add(DetailRow.Field("icon", "Icon", json["icon"]?.asString ?: "✦", editable = true))
        // toHexString is unsigned, so 0xCCCCCC shows as "0xCCCCCC" but -1 shows as "0xFFFFFFFF".
        // The defaults here are display-only, not written back.
        rows.add(DetailRow.Field("color", "Color (hex)", json["color"]?.let { "0x${Integer.toHexString(it.asInt).uppercase()}" } ?: "0xCCCCCC", editable = true))
        rows.add(DetailRow.Spacer())

        rows.add(DetailRow.Header("Cost", 0xAA335544.toInt()))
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

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        // Open pickers and dropdowns take every click, so nothing underneath reacts while they are
        // shown.
        if (itemPickerOpen) return handleItemPickerClick(mx, my)
        if (speciesPickerOpen) return handleSpeciesPickerClick(mx, my)
        if (dropdownKey != null) return handleDropdownClick(mx, my)

        // A pending edit is committed before the click is routed, so switching field, row or tab
        // keeps the typed text.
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
                // Tab width is the label plus 8px, with 2px gaps: a 40px label spans 48px and the
                // next tab starts 50px later.
                val tw = field_22793.method_1727(lbl) + 8
                if (mx in tx..(tx + tw)) {
                    // Switching tabs clears the selection and all scroll offsets, so no stale rows
                    // or offsets carry over.
                    confirmDelete = false; activeTab = i; selectedEntry = null
                    listScrollOffset = 0; detailScrollOffset = 0; hazardScrollOffset = 0
                    detailRows = emptyList(); playSound(class_3417.field_15015.comp_349(), 0.4f, 1.0f); return true
                }
                tx += tw + 2
            }
        }

        // Action button bar
        val btnY = guiTop + guiHeight - 12
        // Only a handled button click is consumed; otherwise the click falls through to the panels
        // below.
        if (my in btnY..(btnY+12)) { if (handleButtonClick(mx, btnY)) return true }

        // Hazard panel click
        if (activeTab == 3) { confirmDelete = false; return handleHazardsPanelClick(mx, my) }

        // POI boards panel click
        if (activeTab == 5) { confirmDelete = false; return handleBoardsPanelClick(mx, my) }

        // List panel
        val listX = guiLeft + 4
        if (mx in listX..(listX + listW) && my in contentY..(contentY + contentH)) {
            val entries = getCurrentEntryList()
            // Rows are 12px under 2px of padding, e.g. my = contentY+26 gives offset+2. Division
            // truncates toward zero, so the padding maps to the first visible row.
            val idx = listScrollOffset + (my - contentY - 2) / 12
            if (idx in entries.indices) {
                val ry = contentY + 2 + (idx - listScrollOffset) * 12
                val clickedId = entries[idx].first
                // Quick-rename pen on the row: selects the row and opens its rename box.
                // Only offered where renameable.
                if (supportsListRename()) {
                    // The pen sits 3px inside the row's right edge and must be tested before the
                    // plain row select.
                    val penW = field_22793.method_1727("✎") + 4
                    val penX = guiLeft + 4 + listW - penW - 3
                    if (mx in penX..(penX + penW) && my in ry..(ry + 12)) {
                        confirmDelete = false
                        selectedEntry = clickedId
                        detailScrollOffset = 0; detailRows = emptyList()
                        editingKey = listRenameKey(clickedId)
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
            // A click anywhere in the list panel is consumed, even below the last row.
            return true
        }

        // Detail panel
        val detX = detailX; val detW2 = detailW
        if (mx in detX..(detX + detW2) && my in contentY..(contentY + contentH)) {
            return handleDetailClick(mx, my, detX, detW2)
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * These offsets and widths must match where the rows are drawn, or clicks hit the wrong row or
     * column.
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

            // The range is inclusive, so the pixel shared by two rows goes to the upper one.
            val mayHit = my in ry..(ry + rh)
            if (mayHit) {
                when (row) {
                    is DetailRow.Field -> {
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
                            // The values are copied into a new set, so dropdown changes don't
                            // touch the row. An unknown key opens an empty list.
                            openDropdown(row.key, options,
                                row.values.toMutableSet(), row.multiSelect, btnX + btnW + 2, ry); return true
                        }
                    }
                    is DetailRow.NumericPair -> {
                        // Split the click by x position: left of the separator edits min, right edits max
                        val lbl = "${row.label}: "; val lblW = field_22793.method_1727(lbl)
                        // The tooltip marker shifts the min value by 8px. With lblW=50 and dx=100,
                        // min spans 156..180, and anything left of 180+arrowW, label included,
                        // edits min.
                        val minStartX = dx + 6 + lblW + (if (row.tooltipKey != null) 8 else 0)
                        val arrowW = field_22793.method_1727(" - ")
                        val minEndX = minStartX + 24; val maxStartX = minEndX + arrowW
                        if (mx < maxStartX) { editingKey = "${row.key}.min"; editBuffer = row.min.toString() }
                        else                { editingKey = "${row.key}.max"; editBuffer = row.max.toString() }
                        return true
                    }
                    is DetailRow.LootItem -> {
                        // A command entry has a second line below its first 12px, and clicks there
                        // edit the command.
                        if (row.isCommand && my > ry + 12) { editingKey = "${row.poolName}.${row.index}.command"; editBuffer = row.command; return true }
                        // "✕" delete button
                        val delX = dx + dw - 14
                        // Delete is tested before the column edits.
                        if (mx in delX..(delX + 10)) { removeLootItem(row.poolName, row.index); return true }
                        // Item picker button sits right of the count column
                        val colNameW   = (dw * 0.38).toInt(); val maxBarW = (dw * 0.22).toInt()
                        val countStartX = dx + 6 + colNameW + maxBarW + 4
                        val btnX = countStartX + 42
                        val btnW = 12
                        // Command rows pick an icon and item rows pick the item.
                        if (mx in btnX..(btnX + btnW)) { openItemPicker("${row.poolName}.${row.index}.${if (row.isCommand) "icon" else "item"}"); return true }
                        // Field edits
                        val nameStartX = dx + 6; val smartBarStartX = nameStartX + colNameW
                        if (mx < smartBarStartX) {
                            if (row.isCommand) { editingKey = "${row.poolName}.${row.index}.display"; editBuffer = row.display }
                            else              { editingKey = "${row.poolName}.${row.index}.item";    editBuffer = row.itemId  }
                        } else if (mx < countStartX) {
                            editingKey = "${row.poolName}.${row.index}.weight"; editBuffer = row.weight.toString()
                        } else if (mx < btnX) {
                            // The count is edited as one "min-max" string.
                            editingKey = "${row.poolName}.${row.index}.count";  editBuffer = "${row.minCount}-${row.maxCount}"
                        }
                        return true
                    }
                    is DetailRow.AddButton -> {
                        // The pool name is the action key minus its prefix.
                        if (row.actionKey.startsWith("add_loot_")) { addLootItem(row.actionKey.removePrefix("add_loot_")); return true }
                        if (row.actionKey.startsWith("add_cmd_")) { addCommandLootEntry(row.actionKey.removePrefix("add_cmd_")); return true }
                    }
                    is DetailRow.ItemField -> {
                        val btnX = dx + dw - 20; val btnW = 14
                        if (mx in btnX..(btnX+btnW)) { openItemPicker(row.key); return true }
                        // Outside the picker button, the item id is edited as plain text.
                        editingKey = row.key; editBuffer = row.itemId; return true
                    }
                    else -> {}
                }
            }
            ry += rh
        }
        return false
    }

}
