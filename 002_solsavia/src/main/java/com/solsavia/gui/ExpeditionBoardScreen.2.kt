/*
 * Draws the expedition board: a sorted list of expedition cards, a filter bar with a search field
 * and buttons, and a grid of party Pokémon shown as 3D models with overlays, all from a
 * SyncStatePayload. Each frame the draw methods copy control rectangles from layout objects into
 * fields, and drawHeaderToggleTooltips reads the toggle rectangles, so it must run after
 * drawExpeditionHeaderToggles in the same frame. The grid path runs drawPokemonGrid, then
 * drawPokemonCell for each cell, then tryRenderPokemonModel, which reuses a RenderablePokemon and
 * a FloatingState cached per UUID. When a model cannot be drawn, the cell shows the species name
 * as text instead.
 */
package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.solsavia.gui.chrome.ButtonRenderer
import com.solsavia.gui.chrome.Chrome
import com.solsavia.gui.chrome.IconSheet
import com.solsavia.gui.chrome.Panel
import com.solsavia.gui.chrome.SlotRenderer
import com.solsavia.gui.chrome.TierBadge
import com.solsavia.gui.chrome.TypeChip
import com.solsavia.gui.theme.BoardTheme
import com.solsavia.network.s2c.SyncStatePayload
import com.mojang.blaze3d.systems.RenderSystem
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf

/**
 * Many fields are lateinit and are not assigned in this class body, so each must be set before any
 * draw method reads it, or Kotlin throws UninitializedPropertyAccessException.
 */
class ExpeditionBoardScreen : class_437(class_2561.method_43470("Expeditions")) {
    // ─── State ────────────────────────────────────────────────────────────────
    private var syncedState: SyncStatePayload? = null
    /**
     * Compared against the loop index over getSortedExpeditions, so it is a position in the
     * sorted, filtered list, not in state.availableExpeditions.
     */
    private var selectedExpeditionIndex  = 0
    /**
     * Membership sets the selected flag passed to SlotRenderer.decorate and turns the fallback
     * name green.
     */
    private lateinit var selectedPokemonUuids: MutableSet<UUID>

    /**
     * Index of the first expedition drawn. It is not clamped here, but the loop bound
     * coerceAtMost(exps.size) makes an offset past the end draw no cards.
     */
    private var expeditionScrollOffset   = 0
    /**
     * Counted in grid rows, not Pokémon, and clamped on every grid draw.
     */
    private var pokemonScrollOffset      = 0

    /**
     * When this is empty and the field is unfocused, the filter bar shows the translated hint
     * text.
     */
    private lateinit var searchQuery:   String
    /**
     * An empty value shows the "all types" label.
     */
    private lateinit var typeFilter:    String
    private var searchFocused        = false

    /**
     * Passed to the model renderer as partialTicks.
     */
    private var lastDelta = 0f

    /**
     * Keyed by UUID so each Pokémon keeps its own pose state from frame to frame.
     */
    private lateinit var pokemonRenderStates: MutableMap<UUID, FloatingState>

    private lateinit var layout: BoardLayout
    private lateinit var theme: BoardTheme
    /**
     * pokeCols, pokeCellH and expLineH are used as divisors, so a value of zero throws
     * ArithmeticException when the list or grid is drawn.
     */
    private var pokeCols        = 0
    private var pokeCellW       = 0
    private var pokeCellH       = 0
    private var expLineH        = 0

    /**
     * Reassigned from the layout objects on every draw.
     */
    private lateinit var hideLockedBtnRect: Rect
    private lateinit var sortOrderBtnRect:  Rect
    private lateinit var typeFilterRect:    Rect
    private lateinit var searchFieldRect:   Rect
    private lateinit var bestButtonRect:    Rect
    private lateinit var clearButtonRect:   Rect

    /**
     * Built once per UUID through getOrPut, using the aspects seen the first time that UUID is
     * drawn.
     */
    private lateinit var renderableCache: MutableMap<UUID, RenderablePokemon>

    // ─── Expedition List ──────────────────────────────────────────────────────
    private fun drawExpeditionHeaderToggles(context: class_332, mouseX: Int, mouseY: Int) {
        // These are copied every frame so the tooltip pass tests the same positions that were just
        // drawn.
        hideLockedBtnRect = layout.hideLockedToggle
        sortOrderBtnRect = layout.sortOrderToggle
        ButtonRenderer.toggle(context, theme, hideLockedBtnRect.x, hideLockedBtnRect.y, IconSheet.Glyph.SLASH, ClientUiPrefs.hideLockedExpeditions, hideLockedBtnRect.contains(mouseX, mouseY))
        // The glyph shows the sort direction, and this toggle is never drawn as active.
        ButtonRenderer.toggle(context, theme, sortOrderBtnRect.x, sortOrderBtnRect.y, if (ClientUiPrefs.sortPowerAscending) IconSheet.Glyph.CHEVRON_DOWN else IconSheet.Glyph.CHEVRON_UP, false, sortOrderBtnRect.contains(mouseX, mouseY))
    }

    private fun drawHeaderToggleTooltips(context: class_332, mouseX: Int, mouseY: Int) {
        // The first matching rectangle wins. The else branch returns from the whole function, so
        // no card is drawn when neither toggle is hovered.
        val key = when {
            hideLockedBtnRect.contains(mouseX, mouseY) -> if (ClientUiPrefs.hideLockedExpeditions) "gui.cobblemon_expeditions.toggle_hide_locked.on" else "gui.cobblemon_expeditions.toggle_hide_locked.off"
            sortOrderBtnRect.contains(mouseX, mouseY) -> "gui.cobblemon_expeditions.toggle_sort"
            else -> return
        }
        drawHoverCard(context, listOf(class_2561.method_43471(key)), mouseX, mouseY)
    }

    private fun drawAvailableExpeditions(context: class_332, state: SyncStatePayload, rect: Rect, mouseX: Int, mouseY: Int) {
        val exps = getSortedExpeditions(state)
        if (exps.isEmpty()) {
            // With hide-locked on and a non-empty payload, an empty sorted list means every
            // expedition was hidden, so a different message is shown.
            val emptyKey = if (ClientUiPrefs.hideLockedExpeditions && state.availableExpeditions.isNotEmpty()) "gui.cobblemon_expeditions.all_locked_hidden" else "gui.cobblemon_expeditions.none_available"
            context.method_51433(field_22793, class_2561.method_43471(emptyKey).string, rect.x + 2, rect.y + 2, 0xFF666666.toInt(), false)
            return
        }
        // Integer division gives only whole rows. For example, rect.h 100 and expLineH 30 allow 3
        // cards.
        val maxVisible = rect.h / expLineH
        var drawY      = rect.y
        for (i in expeditionScrollOffset until (expeditionScrollOffset + maxVisible).coerceAtMost(exps.size)) {
            // Stops before a card would cross the bottom of the rectangle.
            if (drawY + expLineH > rect.y + rect.h) break
            val exp       = exps[i]
            val isSelected = (i == selectedExpeditionIndex)
            val isBoss   = exp.isBoss
            val isOnCooldown = exp.bossCooldownRemaining > 0L
            // The hover area uses the card height, not the line pitch expLineH.
            val hovered    = Rect(rect.x, drawY, rect.w, Panel.CARD_HEIGHT).contains(mouseX, mouseY)
            Panel.card(context, theme, rect.x, drawY, rect.w, when {
                isSelected -> Panel.CardState.SELECTED
                hovered -> Panel.CardState.HOVER
                else -> Panel.CardState.NORMAL
            })
            // The badge slot is chosen by the visible row (i - expeditionScrollOffset), not by the
            // absolute index.
            val tierBadge = layout.expTierBadge(i - expeditionScrollOffset)
            val rankLocked = isRankLocked(state, exp)
            val textX = rect.x + 5
            val pwrStr = "Pwr:${exp.requiredPower}"
            val pwrW = this.field_22793.method_1727(pwrStr)
            // The power text is right-aligned 5 px inside the card. The name may use the space up
            // to 3 px left of it.
            val pwrX = rect.right - pwrW - 5
            val typeRowY = drawY + 21
            context.method_51433(field_22793, pwrStr, pwrX, drawY + 2, theme.cardSecondary, false)
            // Boss names use the cooldown color while bossCooldownRemaining is positive and the
            // warning color otherwise.
            val nameColor = if (isBoss) {
                if (isOnCooldown) theme.cardCooldown else theme.cardWarning
            } else {
                theme.textOnCard
            }
            val fullName = displayString(exp.name)
            // Boss names move right by 9 px to clear the 8 px star drawn at textX.
            val nameX = if (isBoss) textX + 9 else textX
            val maxNameW = pwrX - nameX - 3
            if (isBoss) {
                // Blending is turned off in finally, so a failing sprite draw does not leave it on
                // for later draws.
                RenderSystem.enableBlend()
                RenderSystem.defaultBlendFunc()
                try {
                    theme.decor.bossStar?.let { sprite -> Chrome.sprite(context, theme.widgets, textX, drawY + 2, 8, 8, sprite) }
                } finally {
                    RenderSystem.disableBlend()
                }
            }
            // When the first wrapped line is shorter than the full name, the rest goes on a second
            // line. That line starts at textX, not nameX, and is limited by the tier badge's x.
            val firstLine = wrapLineByWord(fullName, maxNameW)
            context.method_51433(field_22793, firstLine, nameX, drawY + 2, nameColor, false)
            if (firstLine.length < fullName.length) {
                // trimStart drops the space left at the word break.
                val remaining = fullName.substring(firstLine.length).trimStart()
                val secondLine = wrapLineByWord(remaining, tierBadge.x - textX - 2)
                context.method_51433(field_22793, secondLine, textX, drawY + 12, nameColor, false)
            }
            val durationStr = BoardScreenText.compactDuration(BoardPreviewMath.effectiveDurationSeconds(state, exp))
            context.method_51433(field_22793, durationStr, textX, typeRowY, theme.cardSecondary, false)
            val durationW = this.field_22793.method_1727(durationStr)
            var typeX  = textX + durationW + 3
            // Chips are placed left to right after the duration text and stop at the first one
            // that would pass tierBadge.x - 2. For example, typeX 60 with a chip width of 10 and a
            // badge at 68 gives 70 > 66, so the loop stops. Unknown types are drawn as their first
            // three letters.
            for (typeName in exp.preferredTypes) {
                val elemType = getElementalType(typeName)
                val chipWidth = if (elemType != null) TypeChip.size(TypeChip.Size.TINY) else field_22793.method_1727(typeName.take(3))
                if (typeX + chipWidth > tierBadge.x - 2) {
                    break
                }
                if (elemType != null) {
                    typeX = TypeChip.draw(context, typeX, typeRowY - 1, elemType, TypeChip.Size.TINY)
                } else {
                    // Or-ing with 0xFF000000 forces full alpha, so a color with a zero alpha byte
                    // still shows.
                    val color = getTypeColor(typeName) or 0xFF000000.toInt()
                    context.method_51433(field_22793, typeName.take(3), typeX, typeRowY, color, false)
                    typeX += this.field_22793.method_1727(typeName.take(3)) + 2
                }
            }
            // The translucent dark overlay is drawn after the text but before the tier badge, so
            // the badge stays undimmed on rank-locked cards.
            if (rankLocked) context.method_25294(rect.x, drawY, rect.x + rect.w, drawY + Panel.CARD_HEIGHT, 0x77000000)
            TierBadge.draw(context, exp.tier, tierBadge.x, tierBadge.y)
            drawY += expLineH
        }
    }

    // ─── Filter Bar ───────────────────────────────────────────────────────────
    private fun drawFilterBar(context: class_332, rect: Rect, mouseX: Int, mouseY: Int) {
        val bestLabel = class_2561.method_43471("gui.cobblemon_expeditions.best").string
        val clearLabel = class_2561.method_43471("gui.cobblemon_expeditions.clear").string
        // Control positions are derived from the measured label widths and stored in fields.
        val controls = BoardFilterLayout(rect, this.field_22793.method_1727(bestLabel), this.field_22793.method_1727(clearLabel))
        typeFilterRect  = controls.type
        searchFieldRect = controls.search
        bestButtonRect  = controls.best
        clearButtonRect = controls.clear

        // Type dropdown
        val typeLabel = if (typeFilter.isEmpty())
            class_2561.method_43471("gui.cobblemon_expeditions.type_all").string
        else getTranslatedTypeName(typeFilter)
        // The label is clipped to the button width minus 8 px.
        ButtonRenderer.draw(context, theme, controls.type.x, rect.y, controls.type.w, field_22793.method_27523(typeLabel, controls.type.w - 8), controls.type.contains(mouseX, mouseY), specular = theme.fixture.specular)

        val search = controls.search
        context.method_25294(search.x, search.y, search.right, search.bottom, theme.recess)
        // The border switches to the accent color while the field is focused.
        context.method_49601(search.x, search.y, search.w, search.h, if (searchFocused) theme.accent.lit else theme.material.lit)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        try { IconSheet.drawSized(context, search.x + 2, search.y + 2, 8, IconSheet.Glyph.SEARCH, IconSheet.Tone.MUTED) } finally { RenderSystem.disableBlend() }
        val hint = searchQuery.isEmpty() && !searchFocused
        val shown = if (hint) class_2561.method_43471("gui.cobblemon_expeditions.search").string else searchQuery
        val textX = search.x + 11
        val clipped = field_22793.method_27523(shown, search.w - 14)
        context.method_51433(field_22793, clipped, textX, search.y + 2, if (hint) 0xFFAAAAAA.toInt() else theme.textOnPanel, false)
        // currentTimeMillis / 400 % 2 makes the caret show for 400 ms and hide for 400 ms.
        if (searchFocused && System.currentTimeMillis() / 400 % 2 == 0L) {
            // The caret sits after the clipped text and never goes past 2 px inside the field's
            // right edge.
            val caretX = (textX + field_22793.method_1727(clipped)).coerceAtMost(search.right - 2)
            context.method_25294(caretX, search.y + 2, caretX + 1, search.bottom - 2, theme.accent.specular)
        }

        // Best uses a green specular color and Clear a red one.
        ButtonRenderer.draw(context, theme, controls.best.x, rect.y, controls.best.w, field_22793.method_27523(bestLabel, controls.best.w - 8), controls.best.contains(mouseX, mouseY), specular = 0xFF55FF55.toInt())
        ButtonRenderer.draw(context, theme, controls.clear.x, rect.y, controls.clear.w, field_22793.method_27523(clearLabel, controls.clear.w - 8), controls.clear.contains(mouseX, mouseY), specular = 0xFFFF5555.toInt())
    }

    // ─── Pokemon Grid ─────────────────────────────────────────────────────────
    private fun drawPokemonGrid(context: class_332, state: SyncStatePayload, rect: Rect, mouseX: Int, mouseY: Int) {
        val filtered = getFilteredPokemon(state)
        if (filtered.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.no_pokemon").string, rect.x + 2, rect.y + 4, 0xFF666666.toInt(), false)
            return
        }

        // Ceiling division. For example, 7 Pokémon in 3 columns gives 3 rows.
        val totalRows  = (filtered.size + pokeCols - 1) / pokeCols
        val visibleRows = rect.h / pokeCellH
        // For example, 3 total rows with 2 visible allow a scroll offset of at most 1. With fewer
        // rows than fit, the maximum is 0.
        val maxScrollRows = (totalRows - visibleRows).coerceAtLeast(0)
        pokemonScrollOffset = pokemonScrollOffset.coerceIn(0, maxScrollRows)

        for (row in 0 until visibleRows) {
            for (col in 0 until pokeCols) {
                // For example, row 0, scroll 1, column 2 and 3 columns give index 5.
                val idx = (row + pokemonScrollOffset) * pokeCols + col
                // This only leaves the inner loop. Later rows have larger indices, so they break
                // at once too.
                if (idx >= filtered.size) break
                val poke = filtered[idx]
                val cellX = rect.x + col * pokeCellW
                val cellY = rect.y + row * pokeCellH
                if (cellY + pokeCellH > rect.y + rect.h) break
                drawPokemonCell(context, poke, cellX, cellY, mouseX, mouseY)
            }
        }
    }

    private fun drawPokemonCell(
        context: class_332,
        poke: SyncStatePayload.PartyPokemonInfo,
        cx: Int, cy: Int,
        mouseX: Int, mouseY: Int
    ) {
        val isSelected = selectedPokemonUuids.contains(poke.uuid)
        val isLocked = poke.locked
        // Cells are squares of SlotRenderer.SIZE, while pokeCellW and pokeCellH only set the
        // spacing between them.
        val cw = SlotRenderer.SIZE; val ch = SlotRenderer.SIZE

        val hovered = Rect(cx, cy, cw, ch).contains(mouseX, mouseY)
        // Locked Pokémon never get the hover highlight on their well.
        SlotRenderer.drawWell(context, theme, cx, cy, hovered && !isLocked)

        // 3D model inside the cell
        val modelRendered = tryRenderPokemonModel(context, poke, cx, cy, cw, ch)

        if (!modelRendered) {
            // Fallback to the species name if the model fails
            val nameColor = when {
                isLocked -> 0xFFFF5555.toInt()
                isSelected -> 0xFF55FF55.toInt()
                else -> 0xFFAAAAAA.toInt()
            }
            // The fallback name is cut to 5 characters to fit the cell.
            val displayName = getTranslatedSpeciesName(poke.speciesId, poke.speciesName).take(5)
            context.method_51433(field_22793, displayName, cx + 2, cy + 2, nameColor, false)
        }

        // Overlays drawn above the model
        context.method_51448().method_22903()
        // Pushed before this and popped at the end of the method. The z offset of 100 puts the
        // overlays in front of the 3D model.
        context.method_51448().method_22904(0.0, 0.0, 100.0)

        // The hover flag comes from an 11 px square in the cell's bottom-right corner.
        SlotRenderer.decorate(context, cx, cy, isSelected, isLocked, Rect(cx + cw - 12, cy + ch - 12, 11, 11).contains(mouseX, mouseY))

        // Type border
        if (!isLocked && poke.types.isNotEmpty()) {
            // A single-type Pokémon uses its primary color for both halves of the border.
            val primary = getTypeColor(poke.types[0]) or 0xFF000000.toInt()
            val secondary = poke.types.getOrNull(1)?.let { getTypeColor(it) or 0xFF000000.toInt() } ?: primary
            SlotRenderer.typeBorder(context, cx, cy, primary, secondary)
        }

        val levelLabel = "${poke.level}"
        // The level is drawn in white at the bottom-left of the cell.
        context.method_51433(field_22793, levelLabel, cx + 2, cy + ch - 10, 0xFFFFFFFF.toInt(), false)

        // Mitigation indicator (star)
        val selectedExp = currentlySelectedExpedition()
        // The star appears only for unlocked Pokémon, when an expedition is selected and
        // pokemonMitigatesAny returns true for it.
        if (!isLocked && selectedExp != null && pokemonMitigatesAny(poke, selectedExp)) {
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            try { IconSheet.drawSized(context, cx + cw - 10, cy + 7, 8, IconSheet.Glyph.STAR, IconSheet.Tone.POSITIVE) } finally { RenderSystem.disableBlend() }
        }

        // ── Fatigue dots ─────────────────────────────────────────────────────
        // Show dot row at top of cell when fatigue is enabled.
        // Dot count = max fatigue cap (max 5). Filled = accumulated fatigue.
        // Color shifts green → yellow → red as pokemon tires.
        val state = syncedState
        if (state != null && state.fatigueEnabled) {
            // The cap is clamped to 1..5, so a zero or negative maxFatigue still gives one dot.
            val maxFat  = state.maxFatigue.coerceAtLeast(1).coerceAtMost(5)
            val dotCount = maxFat.coerceAtMost(5)
            // Each dot is 3 px with a 1 px gap, so n dots span 4n - 1 px, centered in the cell
            // width.
            val totalDotsW = dotCount * 4 - 1
            val dotStartX  = cx + (cw - totalDotsW) / 2
            val dotY       = cy + 2
            for (d in 0 until dotCount) {
                val dotX = dotStartX + d * 4
                val dotColor = when {
                    // Dots below fatigueLevel are filled. All filled dots share one color chosen
                    // by the overall level. With maxFat 4, level 4 is red, 3 is orange, 2 is
                    // yellow (4 / 2 = 2) and 1 is yellow-green.
                    d < poke.fatigueLevel -> {
                        // Filled dot — color by fatigue severity
                        when {
                            poke.fatigueLevel >= maxFat    -> 0xFFFF0000.toInt()  // red
                            poke.fatigueLevel >= maxFat - 1 -> 0xFFFF6600.toInt()  // orange
                            poke.fatigueLevel >= maxFat / 2 -> 0xFFFFCC00.toInt()  // yellow
                            else -> 0xFF88CC00.toInt()                              // yellow-green
                        }
                    }
                    else -> 0xFF555555.toInt()  // empty dot — always gray
                }
                context.method_25294(dotX, dotY, dotX + 3, dotY + 3, dotColor)
            }
        }

        context.method_51448().method_22909()
    }

    private fun tryRenderPokemonModel(
        context: class_332,
        poke: SyncStatePayload.PartyPokemonInfo,
        cx: Int, cy: Int, cw: Int, ch: Int
    ): Boolean {
        try {
            // An unparsable id or an unknown species returns false, so the caller draws the name
            // instead.
            val speciesId = class_2960.method_12829(poke.speciesId) ?: return false
            val species = PokemonSpecies.getByIdentifier(speciesId) ?: return false
            
            // The RenderablePokemon and pose state are reused across frames for the same UUID.
            val renderable = renderableCache.getOrPut(poke.uuid) {
                RenderablePokemon(species, poke.aspects.toSet())
            }
            val state = pokemonRenderStates.getOrPut(poke.uuid) { FloatingState() }
            
            val matrices = context.method_51448()
            matrices.method_22903()
            
            // Set up scissor for the cell
            context.method_44379(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1)
            
            // A scissor rectangle 1 px inside the cell is set just above this. The finally block
            // pops the matrix and disables the scissor even when drawing throws.
            try {
                // Centered in cell, scaled up
                matrices.method_22904(cx + cw / 2.0, cy + (ch - 10) * 0.25, 0.0)
                val scale = 2.5f 
                // Only x and y are scaled, which leaves depth unchanged.
                matrices.method_22905(scale, scale, 1.0f)
                
                // Rotation: 13 degrees around X, 35 degrees around Y
                val xRot = Math.toRadians(13.0).toFloat()
                val yRot = Math.toRadians(35.0).toFloat()
                // A fixed tilt of 13° on X and 35° on Y gives every cell the same three-quarter
                // view.
                val rotation = Quaternionf().rotationXYZ(xRot, yRot, 0f)
                
                val renderSuccess = ProfilePokemonRenderer.draw(
                    pokemon = renderable,
                    matrixStack = matrices,
                    rotation = rotation,
                    state = state as PosableState,
                    partialTicks = lastDelta,
                    scale = 4.5f
                )
                // The renderer's own success flag becomes the result, so a false value also
                // triggers the text fallback.
                return renderSuccess
            } finally {
                matrices.method_22909()
                context.method_44380()
            }
        } catch (e: Throwable) {
            // Any Throwable, including errors, ends as false, so one bad model falls back to text
            // instead of ending the frame.
            return false
        }
    }

}
