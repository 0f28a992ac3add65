package com.solsavia.gui

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

class ExpeditionAdminScreen(
) : class_437(class_2561.method_43471("gui.cobblemon_expeditions.admin.title")) {

	private var activeTab = 0

	// Detail panel state
	private var selectedEntry: String? = null   // id or key of selected entry
	private var detailScrollOffset = 0
	private var confirmDelete = false
	// Edit buffer for mitigator fields
	private var editBuffer = ""
	// Dropdown state
	private var dropdownKey: String? = null
	private var dropdownOptions = listOf<String>()
	private var dropdownSelected = mutableSetOf<String>()
	private var dropdownScroll = 0
	private var dropdownAnchorX = 0
	private var dropdownAnchorY = 0
	// Item picker search state
	private var itemPickerSearch = ""
	private var itemPickerScroll = 0
	private var itemPickerResults = listOf<class_1792>()
	// Tooltip hover tracking
	private var hoveredTooltipKey: String? = null
	private var guiLeft = 0
	private var guiTop = 0
	private var guiWidth = 0
	private var guiHeight = 0

	private var detailX = 0
	private var detailW = 0
	private var contentY = 0
	private var contentH = 0

	// Pre-parsed detail rows for scrolling
	private var detailRows = listOf<DetailRow>()

	// ---- Mitigator edit: display chip row ----
	private fun drawMitigatorChipRow(ctx: class_332, dx: Int, dw: Int, y: Int, label: String, items: List<String>, colorOf: (String) -> Int, mx: Int, my: Int) {
		ctx.method_51433(field_22793, "$label:", dx + 6, y, 0x88CCFF, false)
		var chipX = dx + 6 + field_22793.method_1727("$label: ")
		for (item in items) {
			val c = colorOf(item)
			val w = field_22793.method_1727(item) + 4
			// Chips stop 24 px short of the right edge so they never overlap the 14 px edit button
			// at dw - 20. At the first chip that does not fit, "..." is drawn and the rest are
			// skipped, even narrower ones.
			if (chipX + w > dx + dw - 24) {
				ctx.method_51433(field_22793, "...", chipX, y, 0xAAAAAA, false)
				break
			}
			// colorOf is expected to return a plain 0xRRGGBB value. The OR supplies the 0xCC alpha
			// byte.
			ctx.method_25294(chipX, y, chipX + w, y + 10, 0xCC000000.toInt() or c)
			ctx.method_51433(field_22793, item, chipX + 2, y + 1, 0xFFFFFF, true)
			chipX += w + 2
		}
		val editBtnX = dx + dw - 20
		// Both ranges are inclusive, so the hover area is one pixel larger than the drawn 14 x 10
		// box.
		val hover = mx in editBtnX..(editBtnX + 14) && my in y..(y + 10)
		ctx.method_25294(editBtnX, y, editBtnX + 14, y + 10, if (hover) 0xFF335533.toInt() else 0xFF223322.toInt())
		ctx.method_49601(editBtnX, y, 14, 10, 0xFF55AA55.toInt())
		ctx.method_51433(field_22793, "\u270e", editBtnX + 3, y + 1, 0x55FF55, false)
	}

	// ---- Mitigator edit: display edit field ----
	private fun drawMitigatorEditField(ctx: class_332, dx: Int, dw: Int, y: Int, label: String) {
		ctx.method_51433(field_22793, "$label:", dx + 6, y, 0x88CCFF, false)
		val fx = dx + 6 + field_22793.method_1727("$label: ")
		val fw = dx + dw - 4 - fx
		ctx.method_25294(fx, y - 1, fx + fw, y + 10, 0xFF333355.toInt())
		ctx.method_49601(fx, y - 1, fw, 11, 0xFFAAAAFF.toInt())
		val text = editBuffer + "\u258C"
		// If the text overflows, only its last fw / 5 characters are shown, assuming about 5 px
		// per character. For fw = 100 that is the last 20. The cursor glyph is appended first, so
		// it always stays in view.
		val shown = if (field_22793.method_1727(text) <= fw - 4) text else "..." + text.takeLast(fw / 5)
		ctx.method_51433(field_22793, shown, fx + 2, y + 1, 0xFFFFFF, false)
	}

	// ---- Dropdown overlay ----
	private fun drawDropdownOverlay(ctx: class_332, mx: Int, my: Int) {
		// Width is the widest label plus 28 of padding, plus 12 more for the swatch on
		// hazard_color_ keys. With no options it falls back to 60, giving 88.
		val ddW = (dropdownOptions.maxOfOrNull { field_22793.method_1727(dropdownDisplayLabel(it)) + if (dropdownKey?.startsWith("hazard_color_") == true) 12 else 0 } ?: 60) + 28
		// Each option takes 12 px plus 4 px of padding, capped at 180. For example, 20 options
		// give 244, which is capped to 180.
		val maxH = (dropdownOptions.size * 12 + 4).coerceAtMost(180)
		var ddX = dropdownAnchorX
		var ddY = dropdownAnchorY
		// The right-edge clamp runs before the left one, so a list wider than the panel stays
		// pinned to the left margin.
		if (ddX + ddW > guiLeft + guiWidth - 4) ddX = guiLeft + guiWidth - 4 - ddW
		if (ddX < guiLeft + 4) ddX = guiLeft + 4
		// Shift upward if it would overflow the bottom of the panel
		if (ddY + maxH + 18 > guiTop + guiHeight - 4) ddY = guiTop + guiHeight - 4 - maxH - 18
		// This runs after the bottom shift, so on a short panel the top limit wins and the list
		// may run past the bottom.
		if (ddY < guiTop + 16) ddY = guiTop + 16

		// Render on top of everything (above widgets)
		ctx.method_51448().method_22903()
		ctx.method_51448().method_46416(0f, 0f, 200f)

		ctx.method_25294(ddX - 2, ddY - 2, ddX + ddW + 2, ddY + maxH + 18, 0xFF111122.toInt())
		ctx.method_25294(ddX, ddY, ddX + ddW, ddY + maxH, 0xFF1A1A2E.toInt())
		drawBorder(ctx, ddX, ddY, ddW, maxH, 0xFFAAAAFF.toInt(), 1)

		// Rows that fit inside maxH. At the 180 cap this gives (180 - 4) / 12 = 14 visible
		// options.
		val maxVisible = (maxH - 4) / 12
		var dy = ddY + 2
		// The end is clamped to the list size so scrolling near the end never reads past the last
		// option.
		val endIdx = (dropdownScroll + maxVisible).coerceAtMost(dropdownOptions.size)
		for (i in dropdownScroll until endIdx) {
			val opt = dropdownOptions[i]
			val label = dropdownDisplayLabel(opt)
			val selected = opt in dropdownSelected
			val isHover = mx in ddX..(ddX + ddW) && my in dy..(dy + 12)

			// Color swatch for hazard effect colors
			val optColor = dropdownOptionColor(opt)
			if (selected) {
				val bgColor = if (isHover) 0x88000000.toInt() or optColor
				              else 0x88000000.toInt() or optColor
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
		val doneY = ddY + maxH + 3
		val doneHover = mx in doneX..(doneX + doneW) && my in doneY..(doneY + 12)
		ctx.method_25294(doneX, doneY, doneX + doneW, doneY + 12, if (doneHover) 0xFF335533.toInt() else 0xFF223322.toInt())
		ctx.method_49601(doneX, doneY, doneW, 12, 0xFF55AA55.toInt())
		ctx.method_51433(field_22793, doneLabel, doneX + 4, doneY + 2, 0x55FF55, false)

		ctx.method_51448().method_22909()
	}

	// ---- Item picker overlay ----
	private fun drawItemPickerOverlay(ctx: class_332, mx: Int, my: Int) {
		// The picker uses 85% of the panel size, clamped, and is centred. A 400 px wide panel
		// gives 340.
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
		// The 42 px reserve covers the title and search rows above gridY plus a bottom margin.
		val gridH = ph - 42  // leave room for the title and search bar
		val colW = 18
		// Each cell is 18 px square. A 340 px picker gives (340 - 8) / 18 = 18 columns.
		val cols = ((pw - 8) / colW).coerceAtLeast(1)
		val visibleRows = (gridH / colW).coerceAtLeast(1)
		// itemPickerScroll counts whole rows, not items.
		val startIdx = itemPickerScroll * cols

		var idx = startIdx
		for (row in 0 until visibleRows) {
			for (col in 0 until cols) {
				// This break only leaves the column loop. The remaining rows each stop at once.
				if (idx >= itemPickerResults.size) break
				val item = itemPickerResults[idx]
				val ix = px + 4 + col * colW
				val iy = gridY + row * colW
				val isH = mx in ix..(ix + 16) && my in iy..(iy + 16)
				if (isH) ctx.method_25294(ix, iy, ix + 16, iy + 16, 0x44FFFFFF)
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
		// This is a ceiling division. For example, 37 items in 18 columns give 3 rows.
		val totalRows = (itemPickerResults.size + cols - 1) / cols
		// Kept at zero or more, so a list that fits shows no down arrow.
		val maxScroll = (totalRows - visibleRows).coerceAtLeast(0)
		if (itemPickerScroll < maxScroll) ctx.method_51433(field_22793, "\u25BC", px + pw - 12, gridY + gridH - 10, 0xAAAAFF, false)

		ctx.method_51448().method_22909()
	}

	// ---- Loot table item hover tooltip ----
	private fun drawLootTooltip(ctx: class_332, mx: Int, my: Int) {
		if (selectedEntry == null) return
		if (detailRows.isEmpty()) return
		// Tab 3 uses the full panel width instead of the detail column.
		val dx = if (activeTab == 3) guiLeft + 4 else detailX
		val dw = if (activeTab == 3) guiWidth - 8 else detailW
		var drawY = contentY + 2
		var rowIdx = detailScrollOffset
		while (rowIdx < detailRows.size && drawY < contentY + contentH - 2) {
			val row = detailRows[rowIdx]
			val rh = row.height
			// Only rows that fit whole above contentY + contentH - 2 are hit-tested, so a partly
			// visible last row gets no tooltip.
			if (drawY + rh > contentY + contentH - 2) break
			if (mx in dx..(dx + dw) && my in drawY..(drawY + rh)) {
				if (row is DetailRow.LootItem) {
					// This is the row's share of the total weight. A weight of 5 out of 20 gives
					// 25.0. A zero total gives 0 rather than dividing by zero.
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
		val key = hoveredTooltipKey ?: return
		val tooltipText = tr(key)
		// A result equal to the key is treated as having no translation, so no tooltip is shown
		// for it or for blank text.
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
				// While confirmDelete is set, the same button shows the confirm label and a
				// brighter red.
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
		// Save All is right-aligned from the panel edge and does not depend on btnX. Its width
		// grows by the " *" suffix while dirty.
		val saveAllX = guiLeft + guiWidth - 4 - saveAllW
		val saveAllH = mx in saveAllX..(saveAllX + saveAllW) && my in by..(by + 12)
		val bg = if (dirty) { if (saveAllH) 0xFFCC8800.toInt() else 0xFF885500.toInt() } else { if (saveAllH) 0xFF335533.toInt() else 0xFF223322.toInt() }
		val border = if (dirty) 0xFFFFCC00.toInt() else 0xFF55AA55.toInt()
		val fg = if (dirty) 0xFFFFCC else 0x55FF55
		ctx.method_25294(saveAllX, by, saveAllX + saveAllW, by + 12, bg)
		ctx.method_49601(saveAllX, by, saveAllW, 12, border)
		ctx.method_51433(field_22793, saveAllLabel, saveAllX + 6, by + 2, fg, true)
	}
}
