/*
 * Drives an expedition board screen: raw mouse coordinates are converted to logical pixels with
 * GuiScale and the current scale, then tested against the Rect fields and the layout rects. Click
 * handling checks targets in a fixed order, so an earlier match hides any later one. Server
 * actions are sent through ClientPlatforms as payloads tagged with blockPos, while selection,
 * scrolling, search text and panel state change locally at once. Until syncedState arrives, only
 * the close button responds. The drag flags are set on press, read on drag and cleared on release,
 * and searchFocused sends keyboard and char input into searchQuery.
 */
package com.solsavia.gui

import com.solsavia.gui.chrome.ButtonRenderer
import com.solsavia.gui.chrome.GuiScale
import com.solsavia.gui.chrome.Scrollbar
import com.solsavia.gui.chrome.TooltipRenderer
import com.solsavia.network.c2s.CancelExpeditionPayload
import com.solsavia.network.c2s.ClaimRewardPayload
import com.solsavia.network.c2s.SetModePayload
import com.solsavia.network.c2s.ToggleAugmentPayload
import com.solsavia.network.c2s.UpgradeBoardPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.ClientPlatforms
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_3417
import net.minecraft.class_437

class ExpeditionBoardScreen : class_437 {
    // ── Data ──────────────────────────────────────────────────────────────────
    private val boardTier: Int
    /**
     * Sent with every board payload below except SetModePayload, which carries boardTier instead.
     */
    private val blockPos: class_2338

    // ── Synced State ──────────────────────────────────────────────────────────
    private var syncedState: SyncStatePayload? = null

    // ── Selection State ───────────────────────────────────────────────────────
    private var selectedExpeditionIndex = 0
    /**
     * Selection is kept by UUID rather than grid index, so it survives filtering, searching and
     * scrolling; in the handlers here it is emptied only by the clear button.
     */
    private val selectedPokemonUuids = mutableSetOf<UUID>()
    /**
     * Index of the first visible row in the list returned by getSortedExpeditions, not in the
     * unsorted synced list.
     */
    private var expeditionScrollOffset = 0
    /**
     * Measured in grid rows, not cells; every search edit and the middle-click type reset set it
     * back to 0.
     */
    private var pokemonScrollOffset = 0
    /**
     * Grows only through accepted chars and shrinks only through backspace while searchFocused is
     * true.
     */
    private var searchQuery = ""
    private var typeFilter = ""

    // Keyboard focus — when true, key/char events feed searchQuery
    private var searchFocused = false

    /**
     * Supplies the close button and both scrollbar tracks, which are hit-tested in logical px like
     * the Rect fields.
     */
    private var layout: BoardLayout

    // ── Panel Layout ──────────────────────────────────────────────────────────
    private var scale  = 1f

    // Poke grid metrics — logical px; used for scroll math
    private val pokeCols: Int
    /**
     * A cell index is (row + pokemonScrollOffset) * pokeCols + col, with row and col found by
     * integer division by these sizes.
     */
    private val pokeCellW: Int
    private val pokeCellH: Int

    /**
     * Visible row count is expContentRect.h / expLineH rounded down; for example, h 100 and
     * expLineH 12 give 8 whole rows.
     */
    private val expLineH: Int  // logical px

    /**
     * All hit rects are in logical px, the same space as the converted mouse coordinates; the
     * upgrade and augment buttons also require w > 0 before they can be clicked.
     */
    private var expContentRect   = Rect(0, 0, 0, 0)
    private var pokeGridRect     = Rect(0, 0, 0, 0)
    private var filterBarRect    = Rect(0, 0, 0, 0)
    private var goButtonRect     = Rect(0, 0, 0, 0)
    private var rewardPanelRect  = Rect(0, 0, 0, 0)
    private var activeExpRect    = Rect(0, 0, 0, 0)
    private var modeTextRect     = Rect(0, 0, 0, 0)

    // Upgrade button
    private var upgradeButtonRect = Rect(0, 0, 0, 0)
    // Augment panel
    private var augmentButtonRect = Rect(0, 0, 0, 0)
    // Expedition list header buttons
    private var hideLockedBtnRect = Rect(0, 0, 0, 0)
    private var sortOrderBtnRect  = Rect(0, 0, 0, 0)
    // Filter bar sub-rects
    private var typeFilterRect    = Rect(0, 0, 0, 0)
    private var searchFieldRect   = Rect(0, 0, 0, 0)
    private var bestButtonRect    = Rect(0, 0, 0, 0)
    private var clearButtonRect   = Rect(0, 0, 0, 0)

    // ── Drag state ────────────────────────────────────────────────────────────
    private var draggingExpScroll = false
    private var draggingPokeScroll = false

    // Augment panel
    private var augmentPanelOpen  = false
    private var augmentPanelRect = Rect(0, 0, 0, 0)
    /**
     * Changed by wheel scrolling inside the open panel, clamped so the last page still fills the
     * list, and reset to 0 whenever the panel is toggled.
     */
    private var augmentPanelScroll = 0  // first visible row of the augment list
    /**
     * Panel rows start 14 px below the panel top, and 18 px of panel height are kept out of the
     * list area.
     */
    private val augmentEntryHeight: Int  // logical px per augment row
    // Active expedition cancel width
    private val cancelBtnW: Int  // logical px

    // ── Hover & Tooltips ──────────────────────────────────────────────────────
    private val hoverCards = TooltipRenderer()

    /**
     * Checks run in priority order and each hit returns true; a click that matches nothing, or any
     * click before state is synced except the close button, goes to the superclass.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Every later comparison uses these truncated logical coordinates, so the rects must be
        // stored in the same logical space.
        val mx = GuiScale.toLogical(mouseX, scale).toInt()
        val my = GuiScale.toLogical(mouseY, scale).toInt()

        // Close button
        if (button == 0 && !augmentPanelOpen && layout.closeButton.contains(mx, my)) {
            // The close check runs before the synced-state check, so the screen can be closed
            // before any data has arrived; while the augment panel is open, the click goes to the
            // panel instead.
            method_25419()
            return true
        }

        // Everything below reads synced lists, so with no synced state the press is passed up
        // unhandled.
        val state = syncedState ?: return super.method_25402(mouseX, mouseY, button)

        // Augment panel
        if (augmentPanelOpen) {
            // The open panel is modal: every click returns true here, whether it falls inside the
            // panel, on a row, or outside (which closes the panel).
            if (augmentPanelRect.contains(mx, my)) {
                // The close box is a 9 px square near the top-right corner; for example, x 100 and
                // w 120 give closeX 210, so mx 210..218 closes.
                val closeX = augmentPanelRect.x + augmentPanelRect.w - 10
                val closeY = augmentPanelRect.y + 3
                if (mx in closeX..(closeX + 8) && my in closeY..(closeY + 8)) {
                    augmentPanelOpen = false
                    playSound(class_3417.field_15015.comp_349(), 0.4f, 0.9f)
                    return true
                }
                // Uses the same 14 px header and 18 px reserve as the scroll handler, so the
                // clamping there matches the rows hit-tested here.
                val listY = augmentPanelRect.y + 14
                val listH = augmentPanelRect.h - 18
                val maxVisible = listH / augmentEntryHeight
                // One extra row past maxVisible is tried so a partly shown row can be clicked;
                // with listH 100 and entry height 20 that is rows scroll..scroll+5, capped at the
                // list size.
                for (i in augmentPanelScroll until (augmentPanelScroll + maxVisible + 1).coerceAtMost(state.allAugments.size)) {
                    val entryY = listY + (i - augmentPanelScroll) * augmentEntryHeight
                    // Stops at any row whose bottom would pass 2 px above the panel bottom, so the
                    // extra row only counts when it fits.
                    if (entryY + augmentEntryHeight > augmentPanelRect.y + augmentPanelRect.h - 2) break
                    if (mx in (augmentPanelRect.x + 2)..(augmentPanelRect.x + augmentPanelRect.w - 2) &&
                        my in entryY..(entryY + augmentEntryHeight - 1)
                    ) {
                        val aug = state.allAugments[i]
                        // The client only chooses between the toggle and purchase actions from
                        // purchasedAugments; the local lists are not changed here.
                        if (aug.id in state.purchasedAugments) {
                            // Already purchased — toggle enabled
                            ClientPlatforms.get().sendToServer(ToggleAugmentPayload(aug.id, "toggle", blockPos))
                            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.2f)
                        } else {
                            // Not purchased — purchase it
                            ClientPlatforms.get().sendToServer(ToggleAugmentPayload(aug.id, "purchase", blockPos))
                            playSound(class_3417.field_14815, 0.7f, 1.0f)
                        }
                        return true
                    }
                }
                // Clicks inside the panel that miss every row and the close box are still
                // consumed.
                return true
            }
            // Click outside panel = close
            augmentPanelOpen = false
            // A click anywhere outside the open panel closes it and does nothing else.
            playSound(class_3417.field_15015.comp_349(), 0.4f, 0.9f)
            return true
        }

        // Augment toggle button
        if (augmentButtonRect.w > 0 && augmentButtonRect.contains(mx, my)) {
            // Opening or closing also resets the list to its top and drops search focus.
            augmentPanelOpen = !augmentPanelOpen
            augmentPanelScroll = 0
            searchFocused = false
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.3f)
            return true
        }

        // Header buttons
        if (hideLockedBtnRect.contains(mx, my)) {
            // Both header buttons call the same helper and differ only in the toggleHide flag.
            toggleExpeditionList(state, toggleHide = true)
            return true
        }
        if (sortOrderBtnRect.contains(mx, my)) {
            toggleExpeditionList(state, toggleHide = false)
            return true
        }

        // Expedition list click
        if (expContentRect.contains(mx, my)) {
            val relY = my - expContentRect.y
            // A row is accepted only if it is fully visible; for example, h 100, expLineH 12, relY
            // 99 gives row 8, which is not below maxVisible 8 and is ignored.
            val maxVisible = expContentRect.h / expLineH
            val rowInView = relY / expLineH
            if (rowInView < maxVisible) {
                // The stored index points into the sorted list, so a change in sort order changes
                // which expedition it refers to.
                val idx = expeditionScrollOffset + rowInView
                val sortedExps = getSortedExpeditions(state)
                if (idx in sortedExps.indices) {
                    selectedExpeditionIndex = idx
                    searchFocused = false
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 1.0f)
                    return true
                }
            }
        }

        // Expedition scrollbar click/drag start
        if (layout.expScroll.contains(mx, my)) {
            val sorted = getSortedExpeditions(state)
            // The offset jumps to the mouse position on press; method_25403 keeps updating it
            // while draggingExpScroll stays true.
            expeditionScrollOffset = Scrollbar.offsetForMouse(my.toDouble(), layout.expScroll.y, layout.expScroll.h, sorted.size, 3)
            draggingExpScroll = true
            searchFocused = false
            return true
        }

        // Poke scrollbar click/drag start
        if (layout.pokeScroll.contains(mx, my)) {
            val filtered = getFilteredPokemon(state)
            // Ceiling division by pokeCols gives the row count; for example, 13 Pokémon in 6
            // columns give 3 rows.
            val totalRows = (filtered.size + pokeCols - 1) / pokeCols
            pokemonScrollOffset = Scrollbar.offsetForMouse(my.toDouble(), layout.pokeScroll.y, layout.pokeScroll.h, totalRows, 3)
            draggingPokeScroll = true
            searchFocused = false
            return true
        }

        // Poke grid cell click toggles selection of that Pokémon
        if (pokeGridRect.contains(mx, my)) {
            searchFocused = false
            val filtered = getFilteredPokemon(state)
            val relX = mx - pokeGridRect.x
            val relY = my - pokeGridRect.y
            val col = relX / pokeCellW
            val row = relY / pokeCellH
            val visibleRows = pokeGridRect.h / pokeCellH
            if (col < pokeCols && row < visibleRows) {
                // For example, row 1 with pokemonScrollOffset 2, 6 columns and col 4 gives index
                // 22 in the filtered list.
                val idx = (row + pokemonScrollOffset) * pokeCols + col
                if (idx in filtered.indices) {
                    val poke = filtered[idx]
                    // A locked Pokémon cannot be selected, but its click still plays a sound and
                    // is consumed.
                    if (!poke.locked) {
                        if (poke.uuid in selectedPokemonUuids) {
                            selectedPokemonUuids.remove(poke.uuid)
                            playSound(class_3417.field_15015.comp_349(), 0.4f, 0.8f)
                        } else {
                            selectedPokemonUuids.add(poke.uuid)
                            playSound(class_3417.field_15015.comp_349(), 0.4f, 1.2f)
                        }
                    } else {
                        playSound(class_3417.field_14624.comp_349(), 0.5f, 0.5f)
                    }
                    return true
                }
            }
        }

        // Filter bar clicks
        if (filterBarRect.contains(mx, my)) {
            if (typeFilterRect.contains(mx, my)) {
                // Left click cycles forward, right click cycles back, and middle click resets both
                // the filter and the grid scroll.
                when (button) {
                    0 -> cycleTypeFilter(state)
                    1 -> cycleTypeFilterBack(state)
                    2 -> { typeFilter = ""; pokemonScrollOffset = 0 }
                }
                playSound(class_3417.field_15015.comp_349(), 0.3f, 1.4f)
                searchFocused = false
                return true
            }
            if (searchFieldRect.contains(mx, my)) {
                // Focus sends later key and char events into searchQuery until Escape, Enter, or a
                // click on another control.
                searchFocused = true
                return true
            }
            if (bestButtonRect.contains(mx, my)) {
                selectBestPokemon(state)
                searchFocused = false
                playSound(class_3417.field_14725.comp_349(), 0.5f, 1.2f)
                return true
            }
            if (clearButtonRect.contains(mx, my)) {
                selectedPokemonUuids.clear()
                searchFocused = false
                playSound(class_3417.field_15015.comp_349(), 0.4f, 0.7f)
                return true
            }
        } else {
            // Click outside filter bar deselects search
            if (searchFocused) searchFocused = false
        }

        // GO button
        if (goButtonRect.contains(mx, my)) {
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.0f)
            // The sound plays before the start attempt, whatever that attempt decides.
            tryStartExpedition(state)
            searchFocused = false
            return true
        }

        // Mode name (cycle modes by clicking)
        if (modeTextRect.contains(mx, my)) {
            val modes = state.availableModes
            if (modes.isNotEmpty()) {
                // If selectedMode is not in the list, indexOf gives -1: left click then picks
                // index 0, and right click with 4 modes picks (-1 - 1 + 4) % 4 = 2.
                val currentIdx = modes.indexOf(state.selectedMode)
                val nextIdx = when (button) {
                    0 -> (currentIdx + 1) % modes.size
                    1 -> (currentIdx - 1 + modes.size) % modes.size
                    else -> -1
                }
                if (nextIdx >= 0) {
                    // Only the request is sent; the highlighted mode stays as synced until the
                    // server sends a new state.
                    ClientPlatforms.get().sendToServer(SetModePayload(modes[nextIdx], boardTier))
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 1.1f)
                }
            }
            searchFocused = false
            return true
        }

        // Upgrade button
        if (upgradeButtonRect.w > 0 && upgradeButtonRect.contains(mx, my)) {
            searchFocused = false
            val allocation = upgradeAllocation(state)
            // An incomplete allocation shows an error listing every cost slot still short, as
            // "typeId spent/required"; a complete or null allocation sends the upgrade request.
            if (allocation != null && !allocation.complete) {
                val missing = state.upgradeCost.indices
                    .filter { allocation.missing(it) > 0 }
                    .joinToString(", ") { idx ->
                        val typeId = allocation.typeIds[idx]
                        "$typeId ${allocation.spent(idx)}/${allocation.required(idx)}"
                    }
                showError(class_2561.method_43469("gui.cobblemon_expeditions.error.upgrade_missing", missing).string)
                return true
            }
            ClientPlatforms.get().sendToServer(UpgradeBoardPayload(blockPos))
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.0f)
            return true
        }

        // Cancel buttons on active expedition rows
        if (button == 0 && activeExpRect.contains(mx, my)) {
            // Only the first visibleRows active expeditions can be hit, and cancel applies only
            // while remainingSeconds > 0.
            val rows = BoardFooterLayout(activeExpRect)
            state.activeExpeditions.take(rows.visibleRows).forEachIndexed { index, exp ->
                if (exp.remainingSeconds > 0 && rows.action(index, cancelBtnW).contains(mx, my)) {
                    ClientPlatforms.get().sendToServer(CancelExpeditionPayload(exp.instanceId, blockPos))
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 0.8f)
                    searchFocused = false
                    return true
                }
            }
        }

        // Claim buttons on reward inbox rows
        if (button == 0 && rewardPanelRect.contains(mx, my)) {
            val claimText = class_2561.method_43471("gui.cobblemon_expeditions.claim_reward").string
            // The claim hit width comes from the localized label, so it changes with the language.
            val claimBtnW = ButtonRenderer.widthFor(claimText)
            val rows = BoardFooterLayout(rewardPanelRect)
            // Only right-click-free left presses reach here, and only rewards in the visible rows
            // can be claimed.
            state.rewardInbox.take(rows.visibleRows).forEachIndexed { index, reward ->
                if (rows.action(index, claimBtnW).contains(mx, my)) {
                    ClientPlatforms.get().sendToServer(ClaimRewardPayload(reward.rewardId, blockPos))
                    playSound(class_3417.field_14627, 0.8f, 1.0f)
                    searchFocused = false
                    return true
                }
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * While either drag flag is set, each drag recomputes that offset from the current mouse y;
     * the scroll-drag path needs synced state.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val state = syncedState ?: return super.method_25403(mouseX, mouseY, button, dragX, dragY)
        if (draggingExpScroll || draggingPokeScroll) {
            // Kept as a Double rather than truncated, unlike the click path, and passed straight
            // to offsetForMouse.
            val my = GuiScale.toLogical(mouseY, scale)
            // Exp scroll is checked first, so if both flags were set only the expedition list
            // would move.
            if (draggingExpScroll) {
                val sorted = getSortedExpeditions(state)
                expeditionScrollOffset = Scrollbar.offsetForMouse(my, layout.expScroll.y, layout.expScroll.h, sorted.size, 3)
            } else {
                val filtered = getFilteredPokemon(state)
                val totalRows = (filtered.size + pokeCols - 1) / pokeCols
                pokemonScrollOffset = Scrollbar.offsetForMouse(my, layout.pokeScroll.y, layout.pokeScroll.h, totalRows, 3)
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both flags are cleared on any release, whichever button started the drag.
        draggingExpScroll = false
        draggingPokeScroll = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Shift-scroll scrolls the hovered tooltip card
        if (net.minecraft.class_437.method_25442() && hoverCards.scroll(verticalAmount)) {
            return true
        }

        // List scrolling needs synced sizes, so scroll events before sync go to the superclass.
        val state = syncedState ?: return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        val mx = GuiScale.toLogical(mouseX, scale).toInt()
        val my = GuiScale.toLogical(mouseY, scale).toInt()

        // Augment panel scroll
        if (augmentPanelOpen && augmentPanelRect.contains(mx, my)) {
            val listH = augmentPanelRect.h - 18
            val maxVisible = listH / augmentEntryHeight
            // For example, 10 augments with 4 visible rows give a maximum scroll of 6; a shorter
            // list clamps to 0.
            val maxScroll = (state.allAugments.size - maxVisible).coerceAtLeast(0)
            // Subtracting the wheel amount moves toward the top on positive values; toInt
            // truncates, so an amount of 0.5 moves nothing.
            augmentPanelScroll = (augmentPanelScroll - verticalAmount.toInt()).coerceIn(0, maxScroll)
            return true
        }

        // Expedition list
        if (expContentRect.contains(mx, my)) {
            val maxVisible = expContentRect.h / expLineH
            val sortedExps = getSortedExpeditions(state)
            // Uses the same whole-row count as the click handler, so the last row can always be
            // scrolled into view.
            val maxScroll = (sortedExps.size - maxVisible).coerceAtLeast(0)
            expeditionScrollOffset = (expeditionScrollOffset - verticalAmount.toInt()).coerceIn(0, maxScroll)
            return true
        }

        // Pokemon grid
        if (pokeGridRect.contains(mx, my)) {
            val filtered = getFilteredPokemon(state)
            val totalRows = (filtered.size + pokeCols - 1) / pokeCols
            val visibleRows = pokeGridRect.h / pokeCellH
            // Clamped in rows so the last grid row can sit at the bottom of the visible area.
            val maxScroll = (totalRows - visibleRows).coerceAtLeast(0)
            pokemonScrollOffset = (pokemonScrollOffset - verticalAmount.toInt()).coerceIn(0, maxScroll)
            return true
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    // ── Keyboard & char input ─────────────────────────────────────────────────
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // While focused, every key is consumed, including unlisted ones, so none reach the
        // superclass; Escape here only drops focus.
        if (searchFocused) {
            when {
                keyCode == 256 /* GLFW_KEY_ESCAPE */ -> {
                    searchFocused = false
                    return true
                }
                keyCode == 259 /* GLFW_KEY_BACKSPACE */ -> {
                    if (searchQuery.isNotEmpty()) {
                        // Any real deletion also resets the grid scroll, since the filtered list
                        // has changed.
                        searchQuery = searchQuery.dropLast(1)
                        pokemonScrollOffset = 0
                    }
                    return true
                }
                keyCode == 257 /* GLFW_KEY_ENTER */  -> {
                    searchFocused = false
                    return true
                }
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchFocused) {
            // Only letters, digits, space and hyphen are added; everything else is dropped but
            // still consumed while focused.
            if (chr.isLetterOrDigit() || chr == ' ' || chr == '-') {
                searchQuery += chr
                // Each added char sends the grid back to its first row, as backspace does.
                pokemonScrollOffset = 0
            }
            return true
        }
        return super.method_25400(chr, modifiers)
    }
}
