package com.solsavia.gui

import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(class_2561.method_43470("Expedition Admin")) {

    // ── Weight Editor state ───────────────────────────────────────────────────
    private lateinit var hazards: Map<String, JsonObject>

    // ── Editing state ─────────────────────────────────────────────────────────
    private var editingKey: String? = null
    private lateinit var editBuffer: String

    // ── Tooltip state ─────────────────────────────────────────────────────────
    private var hoveredTooltipKey: String? = null

    // ── Panel scroll offsets ──────────────────────────────────────────────────
    private var hazardScrollOffset = 0

    private fun drawLootItemRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.LootItem, mx: Int, my: Int) {
        val isHover = mx in dx..dx + dw && my in dy..dy + row.height
        if (isHover) {
            ctx.method_25294(dx + 2, dy, dx + dw - 2, dy + row.height, 0x33FFFFFF)
        }
        // Command rows show their display text, or the raw command when display is blank. Item
        // rows drop the namespace and underscores, so "minecraft:golden_apple" becomes "golden
        // apple".
        val shortItem = if (row.isCommand) {
            "/ " + row.display.ifBlank { row.command }
        } else {
            row.itemId.substringAfter(":").replace('_', ' ')
        }
        // The name column takes 38% of the row width. For example, dw = 300 gives 114 px, and text
        // is trimmed to 4 px less than that.
        val nameW = (dw * 0.38).toInt()
        // Edit keys take the form "<pool>.<index>.<field>". Each cell compares editingKey against
        // its own key to decide whether to draw the edit box.
        val weightKey = "${row.poolName}.${row.index}.weight"
        val countKey = "${row.poolName}.${row.index}.count"
        // For command rows the name cell edits the "display" field rather than "item". The edit
        // key therefore differs between the two row kinds even at the same pool index.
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
            // The command line sits directly under the 12 px name line, which is why command rows
            // need the extra height.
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
        // A zero total weight yields 0 instead of dividing by zero. For example, weight 5 of total
        // 20 gives 0.25, and with barMaxW = 66 the bar is 16 px.
        val pct = if (row.totalWeight > 0) row.weight.toFloat() / row.totalWeight else 0f
        // The bar is at least 2 px wide, so a zero-weight entry still shows a visible sliver.
        val barW = (barMaxW * pct).toInt().coerceAtLeast(2)
        // Above 15% of the pool the bar is green, above 5% yellow, and otherwise red.
        val barColor = if (pct > 0.15) 0xFF44AA44.toInt() else if (pct > 0.05) 0xFFAAAA44.toInt() else 0xFFAA4444.toInt()
        ctx.method_25294(barX, dy + 2, barX + barMaxW, dy + 10, 0x44444444)
        ctx.method_25294(barX, dy + 2, barX + barW, dy + 10, barColor)
        if (editingKey == weightKey) {
            ctx.method_25294(barX, dy, barX + barMaxW, dy + 12, 0xFF333355.toInt())
            ctx.method_49601(barX, dy, barMaxW, 12, 0xFFAAAAFF.toInt())
            // The weight buffer is drawn untrimmed with a block cursor appended, unlike the name
            // and command fields, which go through cursorTrim.
            ctx.method_51433(field_22793, editBuffer + "\u258c", barX + 2, dy + 2, 0xFFFFFF, false)
        } else {
            val wtStr = row.weight.toString()
            // The weight text is centred over the full bar track, not over the filled part.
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

    private fun drawAddButton(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.AddButton, mx: Int, my: Int) {
        val label = row.label
        val btnW = field_22793.method_1727(label) + 8
        val btnX = dx + 6
        val isH = mx in btnX..btnX + btnW && my in dy..dy + 12
        ctx.method_25294(btnX, dy, btnX + btnW, dy + 12, if (isH) 0xFF335533.toInt() else 0xFF223322.toInt())
        ctx.method_49601(btnX, dy, btnW, 12, 0xFF55AA55.toInt())
        ctx.method_51433(field_22793, label, btnX + 4, dy + 2, 0x55FF55, false)
    }

    private fun drawItemFieldRow(ctx: class_332, dx: Int, dy: Int, dw: Int, row: DetailRow.ItemField, mx: Int, my: Int) {
        val labelStr = row.label + ": "
        val labelW = field_22793.method_1727(labelStr)
        ctx.method_51433(field_22793, labelStr, dx + 6, dy + 2, 0x999999, false)
        // When a tooltip exists, 8 px is reserved for the "?" marker, which shifts the value to
        // the right.
        val tooltipOffset = if (row.tooltipKey != null) 8 else 0
        if (row.tooltipKey != null) {
            val qX = dx + 6 + labelW
            // The hover area starts 2 px left of the "?" glyph, so the hit zone is a little wider
            // than the character.
            val isQH = mx in qX - 2..qX + 6 && my in dy..dy + 12
            ctx.method_51433(field_22793, "?", qX, dy + 2, if (isQH) 0xFFFF55 else 0x777777, false)
            if (isQH) {
                // Hovering the "?" records the hovered tooltip key as a side effect of drawing.
                hoveredTooltipKey = row.tooltipKey
            }
        }
        val valueX = dx + 6 + labelW + tooltipOffset
        // An empty item id means the global default is used
        val displayItem = if (row.itemId.isEmpty()) "(global default)" else row.itemId.substringAfter(":")
        if (editingKey == row.key) {
            // The edit box stops 30 px short of the row end, leaving room for the picker button at
            // dx + dw - 20.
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
        // The 32 px reserve covers the 18 px header offset and the 14 px add-button strip. For
        // example, dh = 232 gives 200 / 50 = 4 visible hazard rows.
        val maxVisible = (dh - 32) / rowH
        var drawY = dy + 18
        for (i in hazardScrollOffset until (hazardScrollOffset + maxVisible).coerceAtMost(keys.size)) {
            val hazardId = keys[i]
            // Rows must end at least 14 px above the panel bottom, because the New button sits at
            // dy + dh - 12. This check stops any row that maxVisible would still allow from
            // overlapping it.
            if (drawY + rowH > dy + dh - 14) break
            // A key with no hazard object is skipped without advancing drawY, so the next hazard
            // takes its slot.
            val obj = hazards[hazardId] ?: continue
            // A missing penalty falls back to -0.15, which is displayed as "-15%".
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
            if (editingKey == renameKey) {
                // While the name is being edited, the box is at least 50 px wide so that short
                // names still leave room to type.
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
            // The fraction is shown as a whole percentage, so -0.15 becomes "-15%" and -0.125
            // rounds to a whole number.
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
            // Only the species row switches to an inline edit field. Types and egg groups are
            // always drawn as chips.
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
        if (hazardScrollOffset > 0) {
            ctx.method_51433(field_22793, "\u25b2", dx + dw - 12, dy + 16, 0xAAAAFF, false)
        }
        // The down arrow appears only when keys remain past the last visible slot.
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
}
