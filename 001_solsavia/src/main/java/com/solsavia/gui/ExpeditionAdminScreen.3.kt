package com.solsavia.gui

import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class ExpeditionAdminScreen(private val parentVault: ExpeditionsVaultScreen?) : class_437(
    class_2561.method_43471("gui.cobblemon_expeditions.admin.title")
) {
    /**
     * Tab index picks the panel: 0, 1, 2 and 4 build detail rows from the selected entry's JSON,
     * while 3 and 5 draw their own panels.
     */
    private var activeTab = 0
    private var selectedEntry: String? = null

    // Left list scroll
    private var listScrollOffset = 0

    // Right detail scroll (row index)
    private var detailScrollOffset = 0

    // Inline editing
    private var editingKey: String? = null
    /**
     * One buffer serves whichever field editingKey names, so only one field, list rename or detail
     * value, can be edited at a time.
     */
    private var editBuffer = ""

    // Hovered tooltip key for current render
    private var hoveredTooltipKey: String? = null

    // Cache detail rows for the currently selected entry
    private var detailRows: List<DetailRow> = emptyList()

    // -------------------------------------------------------------------------
    // Left list rendering
    // -------------------------------------------------------------------------

    private fun drawEntryList(ctx: class_332, lx: Int, ly: Int, lw: Int, lh: Int, mx: Int, my: Int) {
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
        // Two pixels of padding sit above and below the rows; e.g. lh = 100 gives (100 - 4) / 12 =
        // 8 whole rows.
        val visibleRows = (lh - 4) / lineH
        val start = listScrollOffset
        // Only the end is clamped; if listScrollOffset is at or past entries.size, the range is
        // empty and no rows are drawn.
        val end = (listScrollOffset + visibleRows).coerceAtMost(entries.size)
        var rowY = ly + 2
        for (idx in start until end) {
            // Stops before a row that would run past the panel's bottom edge, so partial rows are
            // never drawn.
            if (rowY + lineH > ly + lh) break
            val (id, json) = entries[idx]
            val label = getEntryListLabel(id, json)
            val isSelected = id == selectedEntry
            val isHovered = mx in lx..(lx + lw) && my in rowY..(rowY + lineH)
            if (isSelected) {
                // The value overflows Int, so Kotlin reads it as a Long; toInt keeps the ARGB bit
                // pattern. The hover colour below fits Int and needs no conversion.
                ctx.method_25294(lx + 1, rowY, lx + lw - 1, rowY + lineH, 0x88446644.toInt())
            } else if (isHovered) {
                ctx.method_25294(lx + 1, rowY, lx + lw - 1, rowY + lineH, 0x44444466)
            }
            if (canRename) {
                // Pen button sits at the right edge of the row.
                val penX = lx + lw - penW - 3
                // List renames use listRenameKey(id) rather than the raw id, so they share
                // editingKey with detail fields without matching a field key.
                val isEditing = editingKey == listRenameKey(id)
                if (isEditing) {
                    val fx = lx + 3
                    // Keeps the edit box at least 20 px wide even when the pen button leaves less
                    // room.
                    val fw = (penX - fx - 1).coerceAtLeast(20)
                    ctx.method_25294(fx - 1, rowY, fx + fw, rowY + 12, 0xFF333355.toInt())
                    ctx.method_49601(fx - 1, rowY, fw + 1, 12, 0xFFAAAAFF.toInt())
                    ctx.method_51433(field_22793, cursorTrim(editBuffer, fw - 2), fx, rowY + 2, 0xFFFFFF, false)
                } else {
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
        if (listScrollOffset > 0) ctx.method_51433(field_22793, "▲", lx + lw - 10, ly + 2, 0xAAAAFF, false)
        if (listScrollOffset + visibleRows < entries.size) ctx.method_51433(field_22793, "▼", lx + lw - 10, ly + lh - 10, 0xAAAAFF, false)
    }

    // -------------------------------------------------------------------------
    // Right detail panel rendering
    // -------------------------------------------------------------------------

    private fun drawDetailPanel(ctx: class_332, dx: Int, dy: Int, dw: Int, dh: Int, mx: Int, my: Int) {
        // These tabs return before detailRows is rebuilt, so detailRows keeps whatever the last
        // entry-based tab built.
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

        // Rebuilt from the JSON on every render, so a change to the entry shows up on the next
        // frame.
        detailRows = when (activeTab) {
            0 -> buildExpeditionRows(json)
            1 -> buildLootTableRows(json)
            2 -> buildModeRows(json)
            4 -> buildAugmentRows(json)
            else -> emptyList()
        }

        // Cleared before the rows draw; each row drawer sets it only while its "?" icon is
        // hovered, so a stale tooltip never carries over.
        hoveredTooltipKey = null
        var rowY = dy + 2
        var rowIdx = detailScrollOffset
        // Rows vary in height, so the loop walks from the scroll offset until one no longer fits.
        // rowIdx ends on the first undrawn row, which decides the down arrow.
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
            rowY += row.height
            rowIdx++
        }

        if (detailScrollOffset > 0) ctx.method_51433(field_22793, "▲", dx + dw - 10, dy + 2, 0xAAAAFF, false)
        // More rows remain below when the loop stopped before the end of detailRows.
        if (rowIdx < detailRows.size) ctx.method_51433(field_22793, "▼", dx + dw - 10, dy + dh - 10, 0xAAAAFF, false)
    }

    private fun drawFieldRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.Field, mx: Int, my: Int) {
        val labelStr = "${row.label}: "
        val labelW = field_22793.method_1727(labelStr)
        ctx.method_51433(field_22793, labelStr, dx + 4, dy + 2, 0xAAAAFF, false)

        var x = dx + 4 + labelW
        if (row.tooltipKey != null) {
            // The icon starts 2 px left, inside the trailing space of "label: ", and x += 8
            // reserves its width.
            val iconX = x - 2
            val iconHover = mx in (iconX - 2)..(iconX + 6) && my in dy..(dy + 12)
            ctx.method_51433(field_22793, "?", iconX, dy + 2, if (iconHover) 0xFFFF55 else 0x777777, false)
            if (iconHover) hoveredTooltipKey = row.tooltipKey
            x += 8
        }

        // This works out to x + 2; e.g. a 40 px label with no tooltip gives valueX = dx + 46 and,
        // with dw = 200, maxValW = 200 - 40 - 18 = 142.
        val valueX = dx + 6 + (x - dx - 4)
        val maxValW = dw - (x - (dx + 4)) - 18
        val isEditing = editingKey == row.key

        if (isEditing) {
            ctx.method_25294(valueX - 1, dy, valueX + maxValW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(valueX - 1, dy, maxValW + 1, 12, 0xFFAAAAFF.toInt())
            ctx.method_51433(field_22793, cursorTrim(editBuffer, maxValW - 2), valueX, dy + 2, 0xFFFFFF, false)
        } else {
            // The hover highlight appears only on editable rows, as a hint that they can be
            // edited.
            val hovered = row.editable && mx in valueX..(valueX + maxValW) && my in dy..(dy + 12)
            if (hovered) ctx.method_25294(valueX - 1, dy, valueX + maxValW, dy + 12, 0x44444466)
            ctx.method_51433(field_22793, field_22793.method_27523(row.value, maxValW - 2), valueX, dy + 2, row.valueColor, false)
        }
    }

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

        val chipX = dx + 6 + (x - dx - 4)
        if (!row.multiSelect) {
            // single-select display: current value plus an edit button
            val btnW = field_22793.method_1727("✎") + 4
            val btnX = dx + dw - btnW - 4
            val valW = (btnX - chipX - 2).coerceAtLeast(10)
            // With no values the row shows an empty string next to the edit button.
            val displayValue = row.values.firstOrNull() ?: ""
            // The pretty label only changes what is shown; the stored value stays unchanged.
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
        for (value in row.values) {
            val chipColor = getTagColor(value)
            val chipW = field_22793.method_1727(value) + 4
            // Chips that would reach the pencil button are dropped without any overflow marker, so
            // later values are simply not shown.
            if (cx + chipW > dx + dw - 14) break
            // 0xCC000000 is a Long literal, so the colour is widened to OR in the alpha byte;
            // toInt then yields the signed ARGB int.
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
        // The min and max halves are edited under separate keys, "<key>.min" and "<key>.max".
        val isEditMin = editingKey == "${row.key}.min"
        if (isEditMin) {
            ctx.method_25294(minX, dy, minX + minFW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(minX, dy, minFW, 12, 0xFFAAAAFF.toInt())
            // The buffer is drawn untrimmed, with a cursor glyph, so long input can spill past the
            // 24 px box.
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

}
