package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import net.minecraft.class_1792
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf
import org.lwjgl.glfw.GLFW

/**
 * Admin panel screen for editing the expedition config.
 *
 * Edit mode uses an inline text field overlay that captures keyboard input.
 * The item and species pickers are floating overlays with search.
 */
class ExpeditionAdminScreen : class_437(class_2561.method_43470("Expedition Config")) {

    // ── Tab state ─────────────────────────────────────────────────────────────

    private var activeTab = 0

    // ── Shared scroll state ──────────────────────────────────────────────────

    private var listScrollOffset = 0
    private var detailScrollOffset = 0

    // ── Edit state ────────────────────────────────────────────────────────────

    private var editingKey: String? = null  // which detail row key is being edited
    private var editBuffer = ""

    // ── Dropdown overlay state ────────────────────────────────────────────────

    private var dropdownKey: String? = null
    private var dropdownOptions: List<String> = emptyList()
    private var dropdownScroll = 0

    // ── Item picker overlay state ─────────────────────────────────────────────

    private var itemPickerOpen = false
    private var itemPickerSearch = ""
    private var itemPickerScroll = 0
    private var itemPickerResults: List<class_1792> = emptyList()
    private var itemPickerSelectAll = false   // Ctrl+A selection state

    // ── Species picker overlay state ──────────────────────────────────────────

    private var speciesPickerOpen = false
    private var speciesPickerSearch = ""
    private var speciesPickerScroll = 0
    private var speciesPickerSelected: MutableSet<String> = mutableSetOf()

    private var speciesPickerResults: List<Pair<String, String>> = emptyList()
    private var allSpeciesList: List<Pair<String, String>> = emptyList()

    /** Per-species floating render states for the 3D model preview in the picker. */
    private val speciesRenderStates = mutableMapOf<String, FloatingState>()

    // ── Layout ────────────────────────────────────────────────────────────────

    private var guiLeft = 0
    private var guiWidth = 0
    private var guiHeight = 0
    private var listW = 0
    private var detailX = 0
    private var detailW = 0
    private var contentY = 0
    private var contentH = 0
    private var detailRows: List<DetailRow> = emptyList()
    private var hazardScrollOffset = 0

    private fun handleSpeciesPickerClick(mx: Int, my: Int): Boolean {
        val L = speciesPickerLayout()

        // Close button (top-right X)
        val closeX = L.px + L.pw - 14
        // This hit box must match the close button drawn in the overlay.
        if (mx in closeX..closeX + 10 && my in L.py + 2..L.py + 12) {
            speciesPickerOpen = false
            return true
        }

        // Confirm button (bottom centre)
        val confirmLabel = tr("gui.cobblemon_expeditions.admin.species_picker.confirm", speciesPickerSelected.size)
        // The confirm bounds are recomputed from the label width. They must match the button drawn
        // in the overlay.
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
        // The ranges include the far edge, so col can equal cols or row can equal rowsVisible
        // here. The range checks below reject those values.
        if (mx in L.gridX..gridRight && my in L.gridY..gridBottom) {
            val col = (mx - L.gridX) / cellStep
            val row = (my - L.gridY) / rowStep
            // Reject clicks that fall in an inter-cell gap rather than on the card itself
            val inGapX = (mx - L.gridX) % cellStep >= SPECIES_CARD_W
            val inGapY = (my - L.gridY) % rowStep >= SPECIES_CARD_H
            if (!inGapX && !inGapY && col in 0 until L.cols && row in 0 until L.rowsVisible) {
                // Scroll is counted in whole rows, so the row offset is added before multiplying
                // by the column count. With scroll 2, 5 columns, row 1 and column 3, the index is
                // (2 + 1) * 5 + 3 = 18.
                val idx = (speciesPickerScroll + row) * L.cols + col
                if (idx in speciesPickerResults.indices) {
                    val (id, _) = speciesPickerResults[idx]
                    if (id in speciesPickerSelected) speciesPickerSelected.remove(id)
                    else speciesPickerSelected.add(id)
                }
            }
        }

        // Every click is consumed while the picker is open, including misses, so nothing
        // underneath reacts through the overlay.
        return true
    }

    private fun drawSpeciesPickerOverlay(ctx: class_332, mx: Int, my: Int) {
        val L = speciesPickerLayout()
        val pw = L.pw; val ph = L.ph; val px = L.px; val py = L.py
        val pad = 4; val searchH = 14
        val confirmLabel = tr("gui.cobblemon_expeditions.admin.species_picker.confirm", speciesPickerSelected.size)

        // Draw the overlay above the rest of the screen
        ctx.method_51448().method_22903()
        // Lifting by 200 on z draws the overlay above the config panels. The pop at the end must
        // pair with this push.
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
        // The block character marks the end of the search text as a cursor.
        val searchDisplay = if (speciesPickerSearch.isEmpty()) tr("gui.cobblemon_expeditions.search") else speciesPickerSearch + "▌"
        val searchColor = if (speciesPickerSearch.isEmpty()) 0x666666 else 0xFFFFFF
        ctx.method_51433(field_22793, field_22793.method_27523(searchDisplay, pw - 16), px + pad + 2, searchY + 2, searchColor, false)

        // Species card grid
        val cellStep = SPECIES_CARD_W + SPECIES_CARD_GAP
        val rowStep = SPECIES_CARD_H + SPECIES_CARD_GAP
        val startIdx = speciesPickerScroll * L.cols
        // The end is clamped because the last visible row may be only partly filled.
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
        // The down arrow shows only while rows remain below the visible window.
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
        val rendered = tryRenderSpeciesModel(ctx, id, cx, cy, cw, modelH)
        if (!rendered) {
            // This is the text fallback used when no model is drawn, cut to the first 6
            // characters.
            val initial = name.take(6)
            ctx.method_51433(field_22793, initial, cx + (cw - field_22793.method_1727(initial)) / 2, cy + modelH / 2 - 4, 0xCCCCCC, false)
        }

        // Selected checkmark at top-left
        if (isSelected) {
            ctx.method_51448().method_22903()
            // Moving up 50 on z draws the checkmark in front of the rendered model.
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
        return try {
            // An id that is not a valid identifier yields null here and falls back to text.
            val identifier = class_2960.method_12829(speciesId) ?: return false
            val species = PokemonSpecies.getByIdentifier(identifier) ?: return false
            val renderable = RenderablePokemon(species, emptySet())

            // One FloatingState is kept per species id so its animation carries on across frames
            // instead of restarting.
            val state = speciesRenderStates.getOrPut(speciesId) { FloatingState() }
            val matrices = ctx.method_51448()
            matrices.method_22903()
            // The scissor is inset by one pixel so the model stays inside the card border.
            ctx.method_44379(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1)
            return try {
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

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // Open overlays are checked first so they capture the wheel before the panels behind them.
        if (itemPickerOpen) {
            // The picker size and columns are derived here as well and must agree with the drawing
            // code. A picker width of 480 gives (480 - 8) / 18 = 26 columns.
            val pw = (guiWidth * 0.85).toInt().coerceIn(200, 480)
            val ph = (guiHeight * 0.85).toInt().coerceIn(150, 340)
            val colW = 18
            val cols = ((pw - 8) / colW).coerceAtLeast(1)
            val visR = ((ph - 42) / colW).coerceAtLeast(1)
            val maxS = ((itemPickerResults.size + cols - 1) / cols - visR).coerceAtLeast(0)
            // A positive wheel amount lowers the offset. Amounts below 1 truncate to 0 and do not
            // scroll.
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
            // The dropdown height is capped at 180, which gives at most 14 visible rows. With 20
            // options the maximum scroll is 6.
            val maxH = (dropdownOptions.size * 12 + 4).coerceAtMost(180); val maxV = (maxH - 4) / 12
            dropdownScroll = (dropdownScroll - vAmt.toInt()).coerceIn(0, (dropdownOptions.size - maxV).coerceAtLeast(0))
            return true
        }
        if (activeTab == 3) {
            // Hazards tab: scroll the row list
            val keys = getHazardKeys(); val dh = contentH; val rowH = 50; val maxV = (dh - 32) / rowH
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
            // The detail offset stops at 5 rows before the end, or at 0 when there are 5 or fewer
            // rows.
            detailScrollOffset = (detailScrollOffset - vAmt.toInt()).coerceIn(0, (detailRows.size - 5).coerceAtLeast(0))
            return true
        }
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (itemPickerOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) itemPickerOpen = false
            else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (itemPickerSearch.isNotEmpty()) { itemPickerSearch = itemPickerSearch.dropLast(1); filterItemPicker() }
            } else if (class_437.method_25441() && keyCode == GLFW.GLFW_KEY_A) {
                // This only sets a flag. The next typed character replaces the whole search text.
                itemPickerSelectAll = true
            }
            // The item picker consumes every key so nothing reaches the screen behind it.
            return true
        }
        if (speciesPickerOpen) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE    -> { speciesPickerOpen = false }
                GLFW.GLFW_KEY_ENTER     -> confirmSpeciesPicker()
                GLFW.GLFW_KEY_BACKSPACE -> {
                    if (speciesPickerSearch.isNotEmpty()) { speciesPickerSearch = speciesPickerSearch.dropLast(1); filterSpeciesPicker() }
                }
            }
            return true
        }
        if (editingKey != null) {
            when (keyCode) {
                // Escape drops the buffer without committing the edit.
                GLFW.GLFW_KEY_ESCAPE    -> { editingKey = null; editBuffer = "" }
                GLFW.GLFW_KEY_ENTER     -> commitEdit()
                GLFW.GLFW_KEY_BACKSPACE -> { if (editBuffer.isNotEmpty()) editBuffer = editBuffer.dropLast(1) }
            }
            return true
        }
        // Escape closes the screen only when no overlay or edit is active. In those states it
        // closes the overlay or cancels the edit first.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return super.method_25404(keyCode, scanCode, modifiers)
        // All other keys are swallowed here.
        return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (itemPickerOpen) {
            // A pending select-all is consumed by the first character typed after it.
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
        // Typed characters are consumed even when nothing is accepting input.
        return true
    }
}
