package com.solsavia.gui

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_3417
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(class_2561.method_43471("gui.cobblemon_expeditions.admin.title")) {

    // ── Layout ────────────────────────────────────────────────────────────────
    private var guiWidth = 440
    private var guiHeight = 300
    private var guiLeft = 0
    private var guiTop = 0

    private var contentY = 0
    private var contentH = 0

    // ── Data ──────────────────────────────────────────────────────────────────
    private var hazards: MutableMap<String, JsonObject>     = mutableMapOf()

    // ── State ─────────────────────────────────────────────────────────────────
    private var activeTab       = 0
    private var selectedEntry: String? = null
    private var confirmDelete   = false
    private var hazardsDirty    = false

    // ── Inline field editing ──────────────────────────────────────────────────
    private var editingKey: String? = null
    private var editBuffer    = ""

    // ── Type / multi-select dropdown ──────────────────────────────────────────
    private var dropdownKey:         String?      = null
    private var dropdownOptions:     List<String> = emptyList()
    private var dropdownSelected:    MutableSet<String> = mutableSetOf()
    private var dropdownScroll       = 0
    private var dropdownMultiSelect  = false
    private var dropdownTarget: String?  = null
    private var dropdownAnchorX: Int     = 0   // left edge of dropdown box
    private var dropdownAnchorY: Int     = 0   // top edge of dropdown box

    // ── Hazard scroll ─────────────────────────────────────────────────────────
    private var hazardScrollOffset = 0

    // ── Hazard panel click handler ────────────────────────────────────────────

    private fun handleHazardsPanelClick(mx: Int, my: Int): Boolean {
        val dx = guiLeft + 4; val dw = guiWidth - 8
        val dy = contentY;    val dh = contentH
        val keys = getHazardKeys()
        // Each hazard row is 50 px tall, and 32 px of the panel are kept for the header and the
        // New button. For example, contentH 250 gives (250 - 32) / 50 = 4 visible rows.
        val rowH = 50; val maxVisible = (dh - 32) / rowH
        var drawY = dy + 18

        for (i in hazardScrollOffset until minOf(hazardScrollOffset + maxVisible, keys.size)) {
            val hid = keys[i]
            // This second guard stops before a row would reach the 14 px strip at the bottom, even
            // when maxVisible would allow another row.
            if (drawY + rowH > dy + dh - 14) break
            // A key with no entry is skipped without advancing drawY, so the next row is
            // hit-tested at the same Y.
            val hObj = hazards[hid] ?: continue
            val hTypes   = hObj.getAsJsonArray("mitigating_types")?.map { it.asString }  ?: emptyList()
            val hSpecies = hObj.getAsJsonArray("mitigating_species")?.map { it.asString } ?: emptyList()
            val hEggs    = hObj.getAsJsonArray("mitigating_egg_groups")?.map { it.asString } ?: emptyList()

            // Every hit box in this row is measured from the row's top edge.
            val oldDrawY = drawY
            val hazColor = getHazardColor(hid)

            // X = delete hazard
            val hXW = 10
            val hXX = dx + dw - hXW - 6
            if (mx in hXX..hXX + hXW && my in oldDrawY..oldDrawY + 12) {
                // Return right away, because keys no longer matches hazards after the removal.
                hazards.remove(hid); hazardsDirty = true
                return true
            }

            // Color dot → open swatch dropdown
            val colDotBtnX = dx + dw - 34
            if (mx in colDotBtnX..colDotBtnX + 14 && my in oldDrawY..oldDrawY + 12) {
                val currentHex = formatHexColor(hazColor)
                dropdownKey = "hazard_color_$hid"; dropdownTarget = hid
                // The current colour goes first, and distinct() drops its palette copy, so it is
                // listed once and at the top.
                dropdownOptions = (listOf(currentHex) + HAZARD_COLOR_PALETTE).distinct()
                dropdownSelected = mutableSetOf(currentHex); dropdownScroll = 0
                // The anchor may fall outside the GUI; handleDropdownClick clamps the box back
                // inside.
                dropdownAnchorX = colDotBtnX - 40; dropdownAnchorY = oldDrawY
                dropdownMultiSelect = false
                return true
            }

            // Rename
            val hNameW = field_22793.method_1727(hid.replace('_', ' ')) + 6
            // The hit box is as wide as the name shown with spaces for underscores, but the edit
            // buffer starts from the raw id.
            if (mx in (dx + 4)..(dx + 4 + hNameW) && my in oldDrawY..oldDrawY + 12) {
                editingKey = "hazard_rename_$hid"; editBuffer = hid; return true
            }

            // Penalty %
            val pLabel = tr("gui.cobblemon_expeditions.admin.hazard.penalty_label") + ": "
            // The value's x follows the name width and the translated label width, so it shifts
            // with name length and language.
            val pValX  = dx + 6 + hNameW + 4 + field_22793.method_1727(pLabel)
            if (mx in pValX..pValX + 30 && my in oldDrawY..oldDrawY + 12) {
                editingKey = "hazard_penalty_$hid"
                // The penalty is stored as a fraction and edited as a percent. When it is absent,
                // -0.15 becomes "-15".
                val curPct = (hObj.get("penalty")?.asDouble ?: -0.15) * 100
                editBuffer = "%.0f".format(curPct); return true
            }

            // Line 2: mitigating types
            val btnX2 = dx + dw - 20
            val row2Y = oldDrawY + 13
            if (mx in btnX2..btnX2 + 14 && my in row2Y..row2Y + 10) {
                dropdownKey = "hazard_mit_$hid"; dropdownTarget = hid
                // toMutableSet gives a copy, so toggling options leaves the JSON unchanged until
                // the selection is applied.
                dropdownOptions = POKEMON_TYPES; dropdownSelected = hTypes.toMutableSet()
                dropdownScroll = 0; dropdownAnchorX = btnX2 + 16; dropdownAnchorY = row2Y
                dropdownMultiSelect = true
                return true
            }
            // Line 3: mitigating species
            val row3Y = oldDrawY + 25
            if (mx in btnX2..btnX2 + 14 && my in row3Y..row3Y + 10) {
                openSpeciesPicker(hid); return true
            }
            // Line 4: egg groups
            val row4Y = oldDrawY + 37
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
        // Clicks that hit nothing are still consumed by the panel.
        return true
    }

    // ── Button row click handler ──────────────────────────────────────────────

    private fun handleButtonClick(mx: Int, btnY: Int): Boolean {
        // Save All — valid on any tab, checked first.
        val saveAllStr = if (getDirty()) tr("gui.cobblemon_expeditions.admin.save_all") + " *"
                         else              tr("gui.cobblemon_expeditions.admin.save_all")
        val svaW = field_22793.method_1727(saveAllStr) + 12
        // The width depends on the dirty " *" suffix, so the hit box follows the current label.
        val svaX = guiLeft + guiWidth - 4 - svaW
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
        // Any button press disarms a pending delete.
        if (mx in bx..bx + nW) { confirmDelete = false; createNewEntry(); playSound(class_3417.field_15015.comp_349(), 0.5f, 1.3f); return true }
        bx += nW + 4

        // Duplicate and Delete exist only with a selection, and bx advances only past buttons that
        // are present.
        if (selectedEntry != null) {
            val dW = field_22793.method_1727(tr("gui.cobblemon_expeditions.admin.duplicate")) + 10
            if (mx in bx..bx + dW) { confirmDelete = false; duplicateCurrentEntry(); playSound(class_3417.field_15015.comp_349(), 0.5f, 1.1f); return true }
            bx += dW + 4
        }

        if (selectedEntry != null) {
            val delStr = if (confirmDelete) tr("gui.cobblemon_expeditions.admin.confirm_delete")
                         else                tr("gui.cobblemon_expeditions.admin.delete")
            val dW = field_22793.method_1727(delStr) + 10
            if (mx in bx..bx + dW) {
                // Delete needs two clicks: the first arms confirmDelete and changes the label (and
                // so its width), and the second deletes.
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
        dropdownKey = key; dropdownOptions = options; dropdownSelected = selected
        dropdownScroll = 0; dropdownMultiSelect = multi
        // This targets selectedEntry, whereas hazard pickers set the hazard id directly. The
        // passed set is kept by reference, so toggles change the caller's set.
        dropdownTarget = selectedEntry; dropdownAnchorX = anchorX; dropdownAnchorY = anchorY
    }

    private fun handleDropdownClick(mx: Int, my: Int): Boolean {
        // Colour options get 12 px extra width. The width is the widest label plus 28, or 88 when
        // there are no options.
        val colorBonus = if (dropdownKey?.startsWith("hazard_color_") == true) 12 else 0
        val ddW = (dropdownOptions.maxOfOrNull { field_22793.method_1727(dropdownDisplayLabel(it)) + colorBonus } ?: 60) + 28
        val rowH = 12
        // Each option takes 12 px plus 4 px padding, capped at 180. For example, 18 options give
        // 220, which is capped to 180.
        val ddH = minOf(dropdownOptions.size * rowH + 4, 180)

        var ddX = dropdownAnchorX
        var ddY = dropdownAnchorY
        // The right clamp runs before the left one, so the left edge wins if the box is wider than
        // the GUI. The same holds for the top edge vertically.
        if (ddX + ddW > guiLeft + guiWidth - 4) ddX = guiLeft + guiWidth - 4 - ddW
        if (ddX < guiLeft + 4) ddX = guiLeft + 4
        // 18 px are kept below the box for the Done button.
        if (ddY + ddH + 18 > guiTop + guiHeight - 4) ddY = guiTop + guiHeight - 4 - ddH - 18
        if (ddY < guiTop + 16) ddY = guiTop + 16

        // Done button
        val doneStr = tr("gui.cobblemon_expeditions.admin.dropdown.done")
        val doneW = field_22793.method_1727(doneStr) + 8
        val doneX = ddX + (ddW - doneW) / 2; val doneY = ddY + ddH + 3
        // Done is drawn below the box, so it must be tested before the outside-the-box check.
        if (mx in doneX..doneX + doneW && my in doneY..doneY + 12) { applyDropdownSelection(); return true }

        // Option click
        if (mx !in ddX..ddX + ddW || my !in ddY..ddY + ddH) { dropdownKey = null; return true }
        // Skip the 2 px top padding and add the scroll offset.
        val relY = my - ddY - 2
        val optIdx = dropdownScroll + relY / rowH

        if (optIdx in dropdownOptions.indices) {
            val opt = dropdownOptions[optIdx]
            if (dropdownMultiSelect) {
                if (opt in dropdownSelected) dropdownSelected.remove(opt) else dropdownSelected.add(opt)
                // stays open for multi-select
            } else {
                // Single-select applies on the first pick.
                dropdownSelected.clear(); dropdownSelected.add(opt)
                applyDropdownSelection()
            }
            return true
        }
        // A click in the padding or below the last option closes without applying.
        dropdownKey = null; return true
    }

    companion object {
        // Cobblemon's elemental type names, lowercased
        private val POKEMON_TYPES: List<String> = ElementalTypes.all().map { it.name.lowercase() }

        // Options for the mitigating egg groups dropdown
        private val EGG_GROUPS = listOf(
            "horse", "donkey", "mule", "llama", "trader_llama",
            "wolf", "ocelot", "cat",
            "sheep", "cow", "pig", "chicken", "mooshroom", "goat",
            "rabbit", "fox", "panda", "polar_bear", "bee", "strider", "hoglin",
            "sniffer", "camel", "armadillo", "frog",
            "axolotl", "turtle", "dolphin",
            "spider",
            "tropical_fish", "cod", "salmon", "pufferfish", "squid", "glow_squid", "glow_squid",
            "zombie_horse",
            "tameable_piglin",
        )

        // Hazard-color options for admins.
        private val HAZARD_COLOR_PALETTE = listOf(
            "#ff2a2a", "#00bfff", "#40ff80", "#ff8c00", "#ffd700",
            "#9b59b6", "#e74c3c", "#aabbcc", "#ffffff", "#111111",
            "#3b82f6", "#10b981", "#f59e0b", "#ef4444", "#8b5cf6",
            "#06b6d4", "#84cc16", "#f97316", "#ec4899", "#001888",
            "#00aa33", "#cc88ff", "#8b0000", "#cccccc", "#2d8b2d"
        )
    }
}
