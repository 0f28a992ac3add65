/*
 * Draws the expedition board screen from the last SyncStatePayload the server sent, and draws only
 * the plate, title, close button and a connecting message until one arrives. method_25426 works
 * out the scale factor, the origin and a BoardLayout. method_25394 then converts the mouse
 * position into that logical space, applies the scale and hands off to renderCanvas, which draws
 * the stats bar, panels, overlay, tooltips and error banner in a fixed order. Each draw stores its
 * on-screen Rect in a field, so input handling tests against the positions from the last frame.
 * The sorted, filtered and preview caches are keyed by integers, and onStateSynced resets those
 * keys so the next frame rebuilds them.
 */
package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.mojang.blaze3d.systems.RenderSystem
import com.solsavia.block.BoardUpgradeCost
import com.solsavia.gui.chrome.BarRenderer
import com.solsavia.gui.chrome.ButtonRenderer
import com.solsavia.gui.chrome.Chrome
import com.solsavia.gui.chrome.GuiScale
import com.solsavia.gui.chrome.IconSheet
import com.solsavia.gui.chrome.Panel
import com.solsavia.gui.chrome.Scrollbar
import com.solsavia.gui.chrome.ScrollingText
import com.solsavia.gui.chrome.SlotRenderer
import com.solsavia.gui.chrome.TierBadge
import com.solsavia.gui.chrome.TooltipRenderer
import com.solsavia.gui.chrome.TypeChip
import com.solsavia.gui.theme.BoardTheme
import com.solsavia.gui.theme.Ramp
import com.solsavia.network.c2s.CancelExpeditionPayload
import com.solsavia.network.c2s.ClaimRewardPayload
import com.solsavia.network.c2s.CloseBoardPayload
import com.solsavia.network.c2s.SetModePayload
import com.solsavia.network.c2s.StartExpeditionPayload
import com.solsavia.network.c2s.ToggleAugmentPayload
import com.solsavia.network.c2s.UpgradeBoardPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.ClientPlatforms
import com.solsavia.player.RankProgression
import com.solsavia.util.ScreenInputUtil
import java.util.Locale
import java.util.UUID
import kotlin.math.min
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923
import org.joml.Quaternionf

class ExpeditionBoardScreen(
    private val boardTier: Int,
    private val blockPos: class_2338
) : class_437(class_2561.method_43470("Expedition Board")) {

    /**
     * Stays null until the first sync, and while it is null renderCanvas returns right after the
     * connecting message. After replacing it, call onStateSynced so the caches do not keep serving
     * data built from the old payload.
     */
    var syncedState: SyncStatePayload? = null

    /** Invalidates the render caches after new state arrives. */
    fun onStateSynced() {
        // Int.MIN_VALUE is the "never computed" key, so the next cache lookup or refreshPreview
        // call misses and recomputes.
        sortedCacheKey = Int.MIN_VALUE
        filteredCacheKey = Int.MIN_VALUE
        previewKey = Int.MIN_VALUE
    }

    /**
     * -1 means no expedition is selected, and the value is mixed into the preview key.
     */
    private var selectedExpeditionIndex: Int = -1
    /**
     * The set's hashCode feeds the preview key, so adding or removing any UUID makes
     * refreshPreview recompute.
     */
    private val selectedPokemonUuids = mutableSetOf<UUID>()
    private var expeditionScrollOffset: Int = 0
    private var pokemonScrollOffset: Int = 0
    private var searchQuery: String = ""
    private var typeFilter: String = ""
    private var searchFocused: Boolean = false
    private var errorMessage: String = ""
    /**
     * Holds an absolute deadline in System.currentTimeMillis terms, and the banner stays visible
     * only while the clock is below it.
     */
    private var errorTimer: Long = 0L
    private var lastDelta = 0f
    /**
     * Holds one FloatingState per Pokémon UUID, so each model keeps its own render state from
     * frame to frame.
     */
    private val pokemonRenderStates = mutableMapOf<UUID, FloatingState>()

    // === GUI SIZE ===
    private val guiWidth: Int = BoardLayout.GUI_W
    /**
     * The board is laid out in a fixed 360×260 logical space, and GuiScale fits that into the real
     * window.
     */
    private val guiHeight: Int = BoardLayout.GUI_H

    // === GUI SCALE (set in method_25426, used while rendering) ===
    private var guiLeft: Int = 0
    private var guiTop: Int = 0
    /**
     * Starts as a placeholder at origin 0,0 and is replaced in method_25426 once the real origin
     * is known.
     */
    private var layout: BoardLayout = BoardLayout(0, 0)
    private var scale = 1f

    /** Board palette for the current tier. */
    private val theme = BoardTheme.of(boardTier)

    // === POKEMON GRID ===
    private val pokeCols = BoardLayout.POKE_COLS
    /**
     * Cells are 34×34 in a grid five columns wide, so 12 Pokémon fill (12 + 4) / 5 = 3 rows.
     */
    private val pokeCellW = BoardLayout.POKE_PITCH
    private val pokeCellH = BoardLayout.POKE_PITCH

    // === EXPEDITION LIST ===
    private val expLineH = BoardLayout.EXP_PITCH
    // === LAYOUT REGIONS ===
    private var expContentRect = Rect(0, 0, 0, 0)
    /**
     * These Rects are reassigned during each render pass, so they always hold the positions from
     * the most recent frame.
     */
    private var pokeGridRect = Rect(0, 0, 0, 0)
    private var filterBarRect = Rect(0, 0, 0, 0)
    private var selectionBarRect = Rect(0, 0, 0, 0)
    private var goButtonRect = Rect(0, 0, 0, 0)
    private var rewardPanelRect = Rect(0, 0, 0, 0)
    private var activeExpRect = Rect(0, 0, 0, 0)
    private var modeTextRect = Rect(0, 0, 0, 0)
    private var upgradeButtonRect = Rect(0, 0, 0, 0)
    private var augmentRect = Rect(0, 0, 0, 0)
    private var augmentButtonRect = Rect(0, 0, 0, 0)
    private var xpBarRect = Rect(0, 0, 0, 0)
    private var hideLockedBtnRect = Rect(0, 0, 0, 0)
    private var sortOrderBtnRect = Rect(0, 0, 0, 0)
    /**
     * Rect.EMPTY has zero width, so hit tests against it fail until a real rect is assigned.
     */
    private var typeFilterRect: Rect = Rect.EMPTY
    private var searchFieldRect: Rect = Rect.EMPTY
    private var bestButtonRect = Rect(0, 0, 0, 0)
    private var clearButtonRect = Rect(0, 0, 0, 0)
    /**
     * These flags record whether a scrollbar thumb drag is in progress for the expedition list or
     * the Pokémon grid.
     */
    private var draggingExpScroll = false
    private var draggingPokeScroll = false

    // === AUGMENT OVERLAY ===
    private var augmentPanelOpen: Boolean = false
    /**
     * While the overlay is open, renderCanvas stops tinting the close button and suppresses every
     * tooltip except the augment tooltip.
     */
    private var augmentPanelRect = Rect(0, 0, 0, 0)
    private var augmentPanelScroll = 0
    private val augmentEntryHeight = 22

    // === RENDER CACHES (rebuilt only when the synced state or filter inputs change) ===
    private var sortedCacheKey = Int.MIN_VALUE
    /**
     * These caches are reused until the int key beside each one changes.
     */
    private var sortedCache: List<SyncStatePayload.AvailableExpeditionInfo> = emptyList()
    private var filteredCacheKey = Int.MIN_VALUE
    private var filteredCache: List<SyncStatePayload.PartyPokemonInfo> = emptyList()
    /**
     * Keeps one RenderablePokemon per UUID, so they are not rebuilt every frame.
     */
    private val renderableCache = mutableMapOf<UUID, RenderablePokemon>()
    private var previewKey = Int.MIN_VALUE
    /**
     * Holds the power and success estimates from BoardPreviewMath, and both stay 0 while no
     * expedition is selected.
     */
    private var previewPower = 0
    private var previewSuccess = 0

    /** Marquee scrolling for clipped names. */
    private val slidingNames = ScrollingText()

    /** Cancel-X button width per active-expedition row. */
    private val cancelBtnW = 12

    /** Hover card tooltips, reset at the start of each frame. */
    private val hoverCards = TooltipRenderer()

    /**
     * suppressMovementKeys runs on every call, so movement keys are held back for as long as the
     * screen stays open.
     */
    override fun method_25393() {
        super.method_25393()
        ScreenInputUtil.suppressMovementKeys()
    }

    /**
     * The close packet carries the board's block position and is sent only when
     * class_310.method_1551().method_1562() is non-null.
     */
    override fun method_25419() {
        if (class_310.method_1551().method_1562() != null) {
            ClientPlatforms.get().sendToServer(CloseBoardPayload(blockPos))
        }
        super.method_25419()
    }

    /**
     * This override always returns false.
     */
    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // The scale comes from the window size (field_22789 and field_22790) against the 360×260
        // board. The origins depend on that scale, and the layout depends on the origins, so the
        // order of these lines matters.
        scale = GuiScale.factor(field_22789, field_22790, guiWidth, guiHeight)
        guiLeft = GuiScale.originX(field_22789, guiWidth, scale)
        guiTop = GuiScale.originY(field_22790, guiHeight, scale)
        layout = BoardLayout(guiLeft, guiTop)

        // Client UI preferences are loaded before the first render that might read them.
        ClientUiPrefs.ensureLoaded()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Clearing the hover cards first means tooltips collected in earlier frames are not drawn
        // again.
        hoverCards.beginFrame()
        lastDelta = delta

        // The background is drawn before the scale is pushed, so it covers the real screen in
        // unscaled coordinates.
        method_25420(context, mouseX, mouseY, delta)

        // Mouse coordinates are converted into logical space because every stored Rect is in
        // logical coordinates.
        val lmx = GuiScale.toLogical(mouseX.toDouble(), scale).toInt()
        val lmy = GuiScale.toLogical(mouseY.toDouble(), scale).toInt()

        // The scale is pushed only when it differs from 1. The finally block pops it even if
        // renderCanvas throws, which keeps the matrix stack balanced.
        context.method_51448().method_22903()
        if (scale != 1f) context.method_51448().method_22905(scale, scale, 1f)
        try {
            renderCanvas(context, lmx, lmy)
        } finally {
            context.method_51448().method_22909()
        }
    }

    /**
     * Draws the whole board — plate, title bar, the three panels, the augment overlay and
     * tooltips — entirely in the scaled logical space.
     */
    private fun renderCanvas(g: class_332, mouseX: Int, mouseY: Int) {
        val x = guiLeft
        val y = guiTop
        val lay = layout

        // Plate first.
        theme.base?.let { plate ->
            Chrome.textured {
                Chrome.plate(g, plate, x, y, guiWidth, guiHeight)
            }
        }

        // Title text, shadowed.
        val title = field_22793.method_27523(
            class_2561.method_43471(theme.nameKey).string, guiWidth - 96
        )
        // The title is first trimmed to guiWidth − 96, then centred using the width of the trimmed
        // text.
        val titleW = field_22793.method_1727(title)
        g.method_51433(field_22793, title, x + (guiWidth - titleW) / 2, lay.titleBar.y + 3, theme.fixture.specular, true)

        // Close button.
        val cb = lay.closeButton
        Chrome.textured {
            // The cross turns red only when the close button is hovered and the augment overlay is
            // closed.
            val closeTone = if (!augmentPanelOpen && cb.contains(mouseX, mouseY))
                IconSheet.Tone.NEGATIVE else IconSheet.Tone.MUTED
            IconSheet.drawSized(g, cb.x + 1, cb.y + 1, 10, IconSheet.Glyph.CROSS, closeTone)
        }

        // The state is read into a local once, so the whole frame draws from a single payload.
        val state = syncedState
        if (state == null) {
            val connecting = class_2561.method_43471("gui.cobblemon_expeditions.connecting").string
            g.method_51433(field_22793, connecting, x + (guiWidth - field_22793.method_1727(connecting)) / 2, y + guiHeight / 2 - 4, 0xFFAAAAAA.toInt(), true)

            return
        }
        // The preview is refreshed before any panel draws, so everything this frame shows the
        // current estimates.
        refreshPreview(state)

        // Stats bar
        drawStatsBar(g, state, lay.statsBar.x, lay.statsBar.y, lay.statsBar.w, mouseX, mouseY)

        // Expeditions panel
        drawPanelLabel(g, lay.expPanel, field_22793.method_27523(class_2561.method_43471("gui.cobblemon_expeditions.available_expeditions").string, lay.expPanel.w - 34))
        drawExpeditionHeaderToggles(g, mouseX, mouseY)
        // The content rect is stored before drawing, so click handling can reuse it.
        expContentRect = lay.expField
        drawAvailableExpeditions(g, state, expContentRect, mouseX, mouseY)

        // The scrollbar is given the sorted list's size along with a visible count of 3.
        val sorted = getSortedExpeditions(state)
        Scrollbar.draw(g, theme, lay.expScroll.x, lay.expScroll.y, lay.expScroll.h, sorted.size, BoardLayout.EXP_VISIBLE, expeditionScrollOffset, lay.expScroll.contains(mouseX, mouseY))

        // Pokemon panel
        drawPanelLabel(g, lay.pokePanel, class_2561.method_43471("gui.cobblemon_expeditions.select_pokemon").string)
        filterBarRect = lay.filterBar
        drawFilterBar(g, filterBarRect, mouseX, mouseY)
        pokeGridRect = lay.pokeGrid
        drawPokemonGrid(g, state, pokeGridRect, mouseX, mouseY)

        val filtered = getFilteredPokemon(state)
        // The row count is a ceiling division, for example 6 Pokémon give (6 + 4) / 5 = 2 rows.
        val totalRows = (filtered.size + pokeCols - 1) / pokeCols
        Scrollbar.draw(g, theme, lay.pokeScroll.x, lay.pokeScroll.y, lay.pokeScroll.h, totalRows, BoardLayout.POKE_ROWS, pokemonScrollOffset, lay.pokeScroll.contains(mouseX, mouseY))

        // Selection bar
        selectionBarRect = lay.selectionBar
        drawSelectionBar(g, state, selectionBarRect, mouseX, mouseY)

        // Active expeditions panel
        drawPanelLabel(g, lay.activePanel, class_2561.method_43471("gui.cobblemon_expeditions.active_expeditions").string)
        activeExpRect = lay.activeField
        drawActiveExpeditions(g, state, activeExpRect, mouseX, mouseY)

        // Reward inbox panel
        drawPanelLabel(g, lay.rewardPanel, class_2561.method_43471("gui.cobblemon_expeditions.reward_inbox").string)
        rewardPanelRect = lay.rewardField
        drawRewardInbox(g, state, rewardPanelRect, mouseX, mouseY)

        // Augment picker
        g.method_51448().method_22903()
        // The augment overlay is drawn at z 500, tooltips at 600 and the error banner at 700, so
        // each layer sits above the previous one.
        g.method_51448().method_22904(0.0, 0.0, 500.0)
        drawAugmentPanel(g, state, mouseX, mouseY)
        g.method_51448().method_22909()

        // Tooltips on top of all panels (and the augment overlay when open).
        g.method_51448().method_22903()
        g.method_51448().method_22904(0.0, 0.0, 600.0)
        // Most tooltips are skipped while the overlay is open, so they cannot show through it. The
        // augment tooltip is still drawn afterwards.
        if (!augmentPanelOpen) {
            drawExpeditionTooltip(g, state, mouseX, mouseY)
            drawHeaderToggleTooltips(g, mouseX, mouseY)
            drawPokemonTooltip(g, state, mouseX, mouseY)
            drawModeTooltip(g, state, mouseX, mouseY)
            drawXpBarTooltip(g, state, mouseX, mouseY)
            drawUpgradeTooltip(g, state, mouseX, mouseY)
        }
        drawAugmentTooltip(g, state, mouseX, mouseY)
        g.method_51448().method_22909()

        // Error message — just above the selection bar, centered.
        if (errorMessage.isNotEmpty() && System.currentTimeMillis() < errorTimer) {
            g.method_51448().method_22903()
            g.method_51448().method_22904(0.0, 0.0, 700.0)
            // The extra 16 pixels leave room for the 8-pixel warning icon and padding on each
            // side. The text starts 12 pixels in.
            val emW = field_22793.method_1727(errorMessage) + 16
            val emX = x + (guiWidth - emW) / 2
            // The banner is 11 pixels tall and sits 12 pixels above the selection bar, which
            // leaves a 1-pixel gap.
            val emY = lay.selectionBar.y - 12
            g.method_25294(emX, emY, emX + emW, emY + 11, Ramp.withAlpha(0xFFFF5555.toInt(), 0x33))
            g.method_49601(emX, emY, emW, 11, 0xFFFF5555.toInt())
            Chrome.textured {
                IconSheet.drawSized(g, emX + 2, emY + 2, 8, IconSheet.Glyph.WARNING, IconSheet.Tone.NEGATIVE)
            }
            g.method_51433(field_22793, errorMessage, emX + 12, emY + 2, 0xFFFF5555.toInt(), true)
            g.method_51448().method_22909()
        } else {
            // Once the deadline passes, the message is cleared, so later frames skip the banner
            // until a new error is set.
            errorMessage = ""
        }
    }

    // === DRAWING ===

    private fun drawStatsBar(g: class_332, state: SyncStatePayload, sx: Int, sy: Int, sw: Int, mouseX: Int, mouseY: Int) {
        // topPad is the top padding for row one, in pixels.
        val topPad = 2

        // Row 1: Rank (left) ─ XP bar ─ Slots
        val rankText = class_2561.method_43469("gui.cobblemon_expeditions.rank", state.expeditionRank).string
        val slotsText = class_2561.method_43469("gui.cobblemon_expeditions.slots", state.activeExpeditions.size, state.maxSlots).string

        g.method_51433(field_22793, rankText, sx + 3, sy + topPad, 0xFFFF55, true)
        // The slots text is right-aligned with a 3-pixel margin, and its left edge bounds the XP
        // area.
        val slotsX = sx + sw - field_22793.method_1727(slotsText) - 3
        g.method_51433(field_22793, slotsText, slotsX, sy + topPad, theme.textOnPanel, false)

        // XP progress bar with its text to the right of it
        val xpText = "${state.rankXP}/${state.rankXPForNext}"
        val xpTextW = field_22793.method_1727(xpText)
        val barLeft = sx + field_22793.method_1727(rankText) + 8
        val barRight = slotsX - field_22793.method_1727(xpText) - 8
        // The bar runs from 8 pixels after the rank text to 8 pixels before the XP text, minus 5.
        // For example, barLeft 50 and barRight 150 give a width of 95, and it never goes below 0.
        val barW = (barRight - barLeft - 5).coerceAtLeast(0)
        // The division is guarded, so a zero or negative XP requirement draws an empty bar instead
        // of dividing by zero.
        val xpFrac = if (state.rankXPForNext > 0) state.rankXP.toFloat() / state.rankXPForNext else 0f
        BarRenderer.draw(g, theme, barLeft, sy + topPad + 1, barW, xpFrac)
        g.method_51433(field_22793, xpText, barRight, sy + topPad, theme.textOnPanel, false)
        // The hit rect covers both the bar and its text, so hovering either one counts for the XP
        // tooltip.
        xpBarRect = Rect(barLeft, sy + topPad, (barRight + xpTextW - barLeft).coerceAtLeast(0), 9)

        // Row 2: Mode (left) ─ Augments summary ─ [Upgrade] ─ [Augments…]
        val augBtnY = sy + 11
        val augBtnLabel = class_2561.method_43471("gui.cobblemon_expeditions.augment_button").string
        val augBtnW = ButtonRenderer.widthFor(augBtnLabel)
        // The augment button is right-aligned with a 3-pixel margin, and the upgrade button is
        // placed to its left.
        val augBtnX = sx + sw - augBtnW - 3
        augmentButtonRect = Rect(augBtnX, augBtnY, augBtnW, ButtonRenderer.HEIGHT)
        ButtonRenderer.draw(
            g, theme, augBtnX, augBtnY, augBtnW, augBtnLabel,
            hovered = augmentPanelOpen || augmentButtonRect.contains(mouseX, mouseY),
            labelColor = if (augmentPanelOpen) theme.accent.specular else theme.textOnPanel
        )

        // The upgrade button appears only when upgrading is allowed and the tier is below 5.
        // Otherwise its rect becomes EMPTY so clicks miss it.
        if (state.canUpgrade && state.boardTier < 5) {
            val label = class_2561.method_43471("gui.cobblemon_expeditions.upgrade").string
            val uw = ButtonRenderer.widthFor(label)
            upgradeButtonRect = Rect(augBtnX - uw - 3, augBtnY, uw, ButtonRenderer.HEIGHT)
            ButtonRenderer.draw(
                g, theme, upgradeButtonRect.x, augBtnY, uw, label,
                hovered = upgradeButtonRect.contains(mouseX, mouseY),
                labelColor = theme.fixture.specular
            )
        } else {
            upgradeButtonRect = Rect.EMPTY
        }

        // Mode name — fit it between the left edge and the leftmost button.
        val modeLimitX = (if (upgradeButtonRect.w > 0) upgradeButtonRect.x else augBtnX) - 4
        // When the synced mode name is blank, a translation key is built from the path of
        // selectedMode.
        val modeKey = state.selectedModeName.ifBlank { "mode.cobblemon_expeditions." + state.selectedMode.method_12832() }
        val fullModeText = class_2561.method_43469("gui.cobblemon_expeditions.mode", BoardScreenText.displayString(modeKey)).string
        val arrows = "◀ ▶"
        val arrowW = field_22793.method_1727(arrows)
        val augCountStr = if (state.enabledAugments.isNotEmpty()) "✦×${state.enabledAugments.size}" else ""
        val augCountW = if (augCountStr.isNotEmpty()) field_22793.method_1727(augCountStr) + 5 else 0
        val modeX = sx + 3
        // The mode text gets whatever space is left after the arrows and the augment count. For
        // example, a limit of 200 with modeX 3, arrows 20 and count 25 leaves 200 − 3 − 20 − 25 −
        // 5 = 147.
        val modeMaxW = (modeLimitX - modeX - arrowW - augCountW - 5).coerceAtLeast(0)
        val modeText = field_22793.method_27523(fullModeText, modeMaxW)
        val arrowX = modeX + field_22793.method_1727(modeText) + 3

        // The mode rect covers the trimmed text and the arrows, so hovering either one highlights
        // both.
        modeTextRect = Rect(modeX, augBtnY, (arrowX + arrowW - modeX), ButtonRenderer.HEIGHT)
        val modeHover = modeTextRect.contains(mouseX, mouseY)
        g.method_51433(field_22793, modeText, modeX, augBtnY + 2, if (modeHover) 0xCCCCFF else 0xAAAAFF, false)
        g.method_51433(field_22793, arrows, arrowX, augBtnY + 2, if (modeHover) 0xAAAAFF else 0x777799, false)

        // Enabled-augment summary, right after the arrows (the Augments button sits to the right).
        if (augCountW > 0) {
            // The rect width drops the 5 pixels of spacing that were added to augCountW.
            augmentRect = Rect(arrowX + arrowW + 4, augBtnY, augCountW - 5, ButtonRenderer.HEIGHT)
            g.method_51433(field_22793, augCountStr, augmentRect.x, augBtnY + 2, theme.accent.lit, false)
        } else {
            augmentRect = Rect.EMPTY
        }
    }

    private fun drawPanelLabel(g: class_332, r: Rect, label: String) {
        // Panel header — shadowed.
        g.method_51433(field_22793, label, r.x + 4, r.y + 3, theme.fixture.specular, true)
    }

    private fun refreshPreview(state: SyncStatePayload) {
        // The key combines the state hash, the selection hash and the index with multipliers of
        // 31. With hashes 1 and 2 and index 0, it is 961 + 62 + 0 = 1023.
        val key = state.hashCode() * 31 * 31 + selectedPokemonUuids.hashCode() * 31 + selectedExpeditionIndex
        // An unchanged key means neither the state nor the selection has changed, so the stored
        // estimates are kept.
        if (key == previewKey) return

        previewKey = key
        val exp = currentlySelectedExpedition()
        if (exp == null) {
            previewPower = 0
            previewSuccess = 0
        } else {
            previewPower = BoardPreviewMath.estimatePower(state, selectedPokemonUuids, exp)
            previewSuccess = BoardPreviewMath.estimateSuccessRate(state, selectedPokemonUuids, exp)
        }
    }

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
        ButtonRenderer.draw(context, theme, controls.type.x, rect.y, controls.type.w, field_22793.method_27523(typeLabel, controls.type.w - 8), controls.type.contains(mouseX, mouseY), labelColor = theme.fixture.specular)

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
        ButtonRenderer.draw(context, theme, controls.best.x, rect.y, controls.best.w, field_22793.method_27523(bestLabel, controls.best.w - 8), controls.best.contains(mouseX, mouseY), labelColor = 0xFF55FF55.toInt())
        ButtonRenderer.draw(context, theme, controls.clear.x, rect.y, controls.clear.w, field_22793.method_27523(clearLabel, controls.clear.w - 8), controls.clear.contains(mouseX, mouseY), labelColor = 0xFFFF5555.toInt())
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
                
                // The renderer's own success flag becomes the result, so a false value also
                // triggers the text fallback.
                return ProfilePokemonRenderer.draw(
                    renderablePokemon = renderable,
                    matrixStack = matrices,
                    rotation = rotation,
                    state = state,
                    partialTicks = lastDelta,
                    scale = 4.5f
                )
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

    private fun drawSelectionBar(
        context: class_332,
        state: SyncStatePayload,
        rect: Rect,
        mouseX: Int,
        mouseY: Int
    ) {
        // With nothing selected, only a hint line is drawn: no stats and no GO button.
        val selected = currentlySelectedExpedition()

        if (selected == null) {
            context.method_51433(
                field_22793,
                class_2561.method_43471("gui.cobblemon_expeditions.select_expedition").string,
                rect.x + 4, rect.y + 5, 0xFF666666.toInt(), false
            )
            return
        }

        val selectedCount = selectedPokemonUuids.size
        val selectedText = class_2561.method_43469(
            "gui.cobblemon_expeditions.selected", selectedCount, selected.maxPartySize
        ).string
        context.method_51433(field_22793, selectedText, rect.x + 4, rect.y + 5, 0xCCCCCC, false)

        // Power & Success stats
        val totalPower = previewPower
        val reqPower = selected.requiredPower
        // The power passes at equality, e.g. 40 of 40 takes the first color.
        val powerColor = if (totalPower >= reqPower) 0x55FF55 else 0xFF5555
        val powerStr = class_2561.method_43469("gui.cobblemon_expeditions.power", totalPower, reqPower).string
        context.method_51433(field_22793, powerStr, rect.x + 120, rect.y + 5, powerColor, false)

        val successChance = previewSuccess
        val successStr = class_2561.method_43469("gui.cobblemon_expeditions.success_chance", successChance).string
        // Checked from the top threshold down, so 75 falls to the second color and 29 to the last.
        val successColor = when {
            successChance >= 90 -> 0x55FF55
            successChance >= 60 -> 0xFFFF55
            successChance >= 30 -> 0xFFAA00
            else -> 0xFF5555
        }
        val powerW = field_22793.method_1727(powerStr)
        // Placed 4 px past the measured end of the power text, which starts at +120, so the two
        // strings never overlap whatever the power string's length.
        context.method_51433(field_22793, successStr, rect.x + 124 + powerW, rect.y + 5, successColor, false)

        // GO button
        val validParty = selectedCount in selected.minPartySize..selected.maxPartySize
        val powerSufficient = totalPower >= reqPower
        val slotsAvail = state.activeExpeditions.size < state.maxSlots
        // All three must hold, e.g. with maxSlots 3 and three active runs GO is disabled even for
        // a valid, strong party.
        val canGo = validParty && powerSufficient && slotsAvail

        goButtonRect = layout.goButton

        ButtonRenderer.draw(
            context, theme,
            layout.goButton.x, layout.goButton.y, layout.goButton.w,
            class_2561.method_43471("gui.cobblemon_expeditions.go").string,
            layout.goButton.contains(mouseX, mouseY),
            canGo,
            if (canGo) 0xFF55FF55.toInt() else 0xFF666666.toInt()
        )
    }

    private fun drawActiveExpeditions(
        context: class_332,
        state: SyncStatePayload,
        rect: Rect,
        mouseX: Int,
        mouseY: Int
    ) {
        if (state.activeExpeditions.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.none").string,
                rect.x + 2, rect.y + 4, 0xFF666666.toInt(), false)
            return
        }

        val activeRows = BoardFooterLayout(rect)
        // Only as many entries as BoardFooterLayout says fit are drawn; the rest are not shown.
        state.activeExpeditions.take(activeRows.visibleRows).forEachIndexed { i, info ->
            val row = activeRows.row(i)
            val y = row.y + 2

            val modeSymbol = getModeSymbol(info.modeAtStart)
            val displayName = "${displayString(info.expeditionName)} ($modeSymbol)"

            val remaining = info.remainingSeconds
            val remainingText = if (remaining <= 0) class_2561.method_43471("gui.cobblemon_expeditions.done").string
                                else formatTime(remaining)
            val remainingColor = if (remaining <= 0) 0xFF55FF55.toInt() else 0xFFAAAAAA.toInt()
            // The fraction is scaled and truncated, so 0.876 shows as 87.
            val chance = (info.successChance * 100).toInt()
            
            val showCancel = remaining > 0
            val cancelRect = activeRows.action(i, cancelBtnW)
            // A cross is drawn only while time remains; finished runs show the done label and no
            // cross.
            if (showCancel) {
                RenderSystem.enableBlend()
                RenderSystem.defaultBlendFunc()
                // The finally block turns blending off even if the icon draw throws, so blending
                // never stays on.
                try {
                    IconSheet.drawSized(
                        context,
                        cancelRect.x + 1,
                        cancelRect.y + 1,
                        10,
                        IconSheet.Glyph.CROSS,
                        if (augmentPanelOpen || !cancelRect.contains(mouseX, mouseY)) IconSheet.Tone.MUTED
                        else IconSheet.Tone.NEGATIVE
                    )
                } finally {
                    RenderSystem.disableBlend()
                }
            }

            val trailingStr = "$remainingText (${chance}%)"
            val trailingW = field_22793.method_1727(trailingStr)
            // Right-aligns the time and chance text, e.g. cancelRect.x 180 and width 50 give
            // trailingX 127.
            val trailingEnd = if (showCancel) cancelRect.x - 3 else row.right
            val trailingX = trailingEnd - trailingW

            // Clip name via Marquee
            slidingNames.draw(
                context, field_22793,
                "active:${info.instanceId}", displayName,
                Rect(row.x, y, (trailingX - row.x - 4).coerceAtLeast(0), field_22793.field_2000),
                theme.textOnPanel
            )

            context.method_51433(field_22793, trailingStr, trailingX, y, remainingColor, false)
        }
    }

    private fun drawRewardInbox(
        context: class_332,
        state: SyncStatePayload,
        rect: Rect,
        mouseX: Int,
        mouseY: Int
    ) {
        if (state.rewardInbox.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.none").string,
                rect.x + 2, rect.y + 4, 0xFF666666.toInt(), false)
            return
        }

        val claimText = class_2561.method_43471("gui.cobblemon_expeditions.claim_reward").string
        val claimW = ButtonRenderer.widthFor(claimText)

        val rewardRows = BoardFooterLayout(rect)
        state.rewardInbox.take(rewardRows.visibleRows).forEachIndexed { i, reward ->
            val row = rewardRows.row(i)
            val y = row.y + 2

            val claimRect = rewardRows.action(i, claimW)

            // Any outcome name other than the three listed gets the last color.
            val outcomeColor = when(reward.outcomeName) {
                "SUCCESS" -> 0xFF55FF55.toInt()
                "PARTIAL" -> 0xFFFFAA00.toInt()
                "GREAT"   -> 0xFFFFFF55.toInt()
                else      -> 0xFFFF5555.toInt()
            }

            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            // The mark is optional; with no rewardMark sprite nothing is drawn, and blending is
            // still reset.
            try {
                theme.decor.rewardMark?.let { sprite ->
                    Chrome.sprite(context, theme.widgets, row.x, y, 8, 8, sprite)
                }
            } finally {
                RenderSystem.disableBlend()
            }

            // Outcome label scrolls in its own lane, capped at half of the
            // space left of the claim button; the name takes the rest.
            val outcomeKey = "outcome.cobblemon_expeditions.${reward.outcomeName.lowercase()}"
            val outcomeStr = class_2561.method_43471(outcomeKey).string
            val nameX = row.x + 10
            // Example: row.x 10 and claimRect.x 200 give start 20 and maxSplit (200-20-6)/2 = 87,
            // so a 40 px outcome keeps its full width.
            val maxSplit = (claimRect.x - nameX - 6) / 2
            val outcomeLaneW = min(field_22793.method_1727(outcomeStr), maxSplit.coerceAtLeast(0))
            val outcomeEnd = claimRect.x - 3
            // Continuing the example, the outcome lane runs from 157 up to 197.
            val outcomeX = outcomeEnd - outcomeLaneW

            // The XP and money parts are added only when positive, so zero rewards show the plain
            // name.
            val xpStr = if (reward.playerXP > 0) " +${reward.playerXP}XP" else ""
            val pdStr = if (reward.pokeDollars > 0) " +${reward.pokeDollars}$" else ""
            val name = "${displayString(reward.expeditionName)}$xpStr$pdStr"
            // In the example this leaves 157-20-3 = 134 px for the name, or 0 if the outcome lane
            // reaches the start.
            val nameWidth = (outcomeX - nameX - 3).coerceAtLeast(0)

            // Name and outcome scroll independently, each under its own key.
            slidingNames.draw(
                context, field_22793, "reward:${reward.rewardId}", name,
                Rect(nameX, y, nameWidth, field_22793.field_2000), theme.textOnPanel
            )
            slidingNames.draw(
                context, field_22793, "outcome:${reward.rewardId}", outcomeStr,
                Rect(outcomeX, y, outcomeLaneW, field_22793.field_2000), outcomeColor
            )

            ButtonRenderer.draw(
                context, theme, claimRect.x, claimRect.y, claimRect.w, claimText,
                !augmentPanelOpen && claimRect.contains(mouseX, mouseY)
            )
        }
    }

    // Rich hover tooltip, bounded by the gui-scaled screen size.
    private fun drawHoverCard(context: class_332, lines: List<class_2561>, mouseX: Int, mouseY: Int) {
        // Dividing the raw screen size by scale gives the bounds in the same scaled units as the
        // mouse position.
        hoverCards.draw(context, field_22793, theme, lines, mouseX, mouseY, (field_22789 / scale).toInt(), (field_22790 / scale).toInt())
    }

    private fun requiredTierTooltip(state: SyncStatePayload, expedition: SyncStatePayload.AvailableExpeditionInfo): class_2561 {
        val tierTheme = BoardTheme.of(expedition.tier)
        val tierName = class_2561.method_43471(tierTheme.nameKey).string
        // tierUnlockRanks is read at tier - 1, so tier 1 uses index 0; a tier outside the list
        // shows rank 0.
        val nextRank = state.tierUnlockRanks.getOrNull(expedition.tier - 1) ?: 0
        val text = class_2561.method_43469("gui.cobblemon_expeditions.required_tier", tierName, nextRank)
        // Masking with 0xFFFFFF drops the alpha byte, so the style gets only the RGB part of the
        // tier's body color.
        return text.method_27694 { it.method_36139(tierTheme.fixture.body and 0xFFFFFF) }
    }

    // ── Expedition catalog with hover tooltips ────────────────────────────
    private fun drawExpeditionTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        val exps = getSortedExpeditions(state)
        if (exps.isEmpty() || !expContentRect.contains(mouseX, mouseY)) return

        val relY = mouseY - expContentRect.y
        // Example: with a height of 40, 10 rows fit; a mouse 9 px below the top gives row 9/4 = 2,
        // and an offset of 5 picks entry 7.
        val maxVisible = expContentRect.h / expLineH
        val rowInView = relY / expLineH
        // A partial row under the last full one maps past maxVisible and shows nothing.
        if (rowInView >= maxVisible) return
        val idx = expeditionScrollOffset + rowInView
        // Skips empty space below a short list, where the offset plus row passes the last entry.
        if (idx !in exps.indices) return

        val exp = exps[idx]

        // Hold Shift for the rich reward-preview panel.
        if (class_437.method_25443() && exp.rewards.isNotEmpty()) {
            drawRewardPreviewPanel(context, exp, mouseX, mouseY)
            return
        }

        // Hovering the required-tier badge shows only the tier card.
        if (layout.expTierBadge(rowInView).contains(mouseX, mouseY)) {
            drawHoverCard(context, listOf(requiredTierTooltip(state, exp)), mouseX, mouseY)
            return
        }

        val tooltip = mutableListOf<class_2561>()
        tooltip.add(class_2561.method_43470(displayString(exp.name)).method_27694 { it.method_10982(true) })
        val desc = displayString(exp.description)
        if (desc.isNotEmpty()) tooltip.add(class_2561.method_43470(desc).method_27694 { it.method_36139(0xAAAAAA) })
        // Duration comes from BoardPreviewMath rather than the raw entry, so the card shows the
        // effective time for this state.
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.duration", formatTime(BoardPreviewMath.effectiveDurationSeconds(state, exp).toLong())).string).method_27694 { it.method_36139(0xCCCCCC) })
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.required_power", exp.requiredPower).string).method_27694 { it.method_36139(0xFFAA55) })
        tooltip.add(requiredTierTooltip(state, exp))
        if (isRankLocked(state, exp)) {
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.rank_locked", state.expeditionRank).string).method_27694 { it.method_36139(0xFF5555).method_10982(true) })
        }
        val typesText = class_2561.method_43470("Types: ").method_27694 { it.method_36139(0xAAAAAA) }
        // Each type takes its color from the elemental type when one is found, or from
        // getTypeColor otherwise; commas go between names but not after the last one.
        exp.preferredTypes.forEachIndexed { idx, typeName ->
            val elemType = getElementalType(typeName)
            val color = elemType?.hue ?: getTypeColor(typeName)
            typesText.method_10852(class_2561.method_43470(getTranslatedTypeName(typeName)).method_27694 { it.method_36139(color) })
            if (idx < exp.preferredTypes.size - 1) typesText.method_10852(class_2561.method_43470(", ").method_27694 { it.method_36139(0x777777) })
        }
        tooltip.add(typesText)
        if (exp.hazards.isNotEmpty()) {
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.hazards", exp.hazards.joinToString(", ")).string).method_27694 { it.method_36139(0xFF5555) })
            // Per-hazard mitigation coverage against the currently-selected party;
            // reads as ✓ once a selected Pokémon covers the hazard.
            val selected = state.partyPokemon.filter { it.uuid in selectedPokemonUuids }
            exp.hazards.forEach { hazard ->
                val types = exp.hazardMitigatingTypes[hazard].orEmpty()
                val species = exp.hazardMitigatingSpecies[hazard].orEmpty().toSet()
                val eggs = exp.hazardMitigatingEggGroups[hazard].orEmpty().toSet()
                // A selected member covers a hazard if any of its types, its species id or any egg
                // group is in that hazard's lists; any one match is enough.
                val mitigators = selected.filter { mon ->
                    mon.types.any { it in types } || mon.speciesId in species || mon.eggGroups.any { it in eggs }
                }
                val mark = if (mitigators.isNotEmpty()) "§a✓" else "§7·"
                val parts = buildList {
                    if (types.isNotEmpty()) add("types: ${types.joinToString(",")}")
                    // Species ids lose their namespace for display, so "ns:name" shows as "name".
                    if (species.isNotEmpty()) add("species: ${species.joinToString(",") { id -> id.substringAfter(":") }}")
                    if (eggs.isNotEmpty()) add("eggs: ${eggs.joinToString(",")}")
                }
                // A hazard with empty type, species and egg lists still gets a line, marked as
                // having no mitigators.
                val detail = if (parts.isEmpty()) "no mitigators defined" else parts.joinToString("  ")
                tooltip.add(class_2561.method_43470("  $mark §f$hazard§7 — $detail"))
                if (mitigators.isNotEmpty()) {
                    tooltip.add(class_2561.method_43470("    §aCovered by: ${mitigators.joinToString(", ") { it.speciesId.substringAfter(":") }}"))
                }
            }
        }
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.party_size", exp.minPartySize, exp.maxPartySize).string).method_27694 { it.method_36139(0xCCCCCC) })
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.rank_xp", exp.rankXp).string).method_27694 { it.method_36139(0xFFFF55) })
        if (exp.pokeDollars > 0) {
            tooltip.add(class_2561.method_43470("Pokédollars: ${exp.pokeDollars}").method_27694 { it.method_36139(0xFFCC00) })
        }
        if (exp.isBoss) {
            tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.boss_expedition").method_27694 { it.method_36139(0xFFAA00).method_10982(true) })
            // A boss with no cost item set falls back to the named item, and a count of zero or
            // less shows as 1.
            val costItem = exp.entryCostItem.ifEmpty { "minecraft:enchanted_golden_apple" }
            val costCount = if (exp.entryCostCount > 0) exp.entryCostCount else 1
            tooltip.add(class_2561.method_43469("gui.cobblemon_expeditions.boss_entry_cost", costCount, costItem.substringAfter(":").replace("_", " ")).method_27694 { it.method_36139(0xFFCC44) })
            if (exp.bossCooldownRemaining > 0) {
                // Integer division by 3,600,000 treats the value as milliseconds and rounds down,
                // so 5,400,000 shows as 1 hour and anything under an hour shows as 0.
                val hours = exp.bossCooldownRemaining / (1000 * 60 * 60)
                tooltip.add(class_2561.method_43469("gui.cobblemon_expeditions.boss_cooldown", hours).method_27694 { it.method_36139(0xFF5555) })
            } else {
                tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.boss_ready").method_27694 { it.method_36139(0x55FF55) })
            }
        }
        if (exp.rewards.isNotEmpty()) {
            // The hint appears only when rewards exist, matching the condition for the reward
            // panel.
            tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.rewards_hint").method_27694 { it.method_36139(0x888888).method_10978(true) })
        }
        drawHoverCard(context, tooltip, mouseX, mouseY)
    }

    /** Floating reward-preview panel: every pool's items and commands in a single stack. */
    private fun drawRewardPreviewPanel(context: class_332, exp: SyncStatePayload.AvailableExpeditionInfo, mouseX: Int, mouseY: Int) {
        val maxCols = 8
        val cell = 18
        val pad = 4
        val grouped = exp.rewards.groupBy { it.pool }

        val title = class_2561.method_43471("gui.cobblemon_expeditions.rewards_header").string
        var contentW = field_22793.method_1727(title)
        var contentH = field_22793.field_2000 + 2
        grouped.forEach { (pool, entries) ->
            val (commands, items) = entries.partition { it.isCommand }
            val cols = minOf(items.size, maxCols)
            // Ceiling division: 10 items give 8 columns and 2 rows of 18 px.
            val rows = (items.size + maxCols - 1) / maxCols
            contentW = maxOf(contentW, field_22793.method_1727(poolDisplayName(pool)), cols * cell)
            // A command row is its 18 px icon cell, a 2 px gap and its label, so a long label
            // widens the whole panel.
            commands.forEach { c -> contentW = maxOf(contentW, cell + 2 + field_22793.method_1727(commandRewardLabel(c))) }
            // Each pool adds one text line, its grid rows, one cell per command and a 2 px gap;
            // the draw loop below advances dy by these same steps.
            contentH += field_22793.field_2000 + rows * cell + commands.size * cell + 2
        }
        val panelW = contentW + pad * 2
        val panelH = contentH + pad * 2

        // Anchor to the right of the cursor, flipping left or clamping if it would run
        // off the effective (post-scale) screen area.
        var px = mouseX + 12
        var py = mouseY - 12
        // Mouse coordinates are already in scaled space, so the screen size is divided by scale
        // before bounds are compared.
        val viewportW = (field_22789 / scale).toInt()
        val viewportH = (field_22790 / scale).toInt()
        // The panel flips horizontally to the other side of the cursor, but it is only pushed up
        // vertically; the 3 px margin keeps it off the edge.
        if (px + panelW + 3 > viewportW) px = mouseX - panelW - 12
        if (py + panelH + 3 > viewportH) py = viewportH - panelH - 3
        // Clamping to zero comes last, so a panel larger than the viewport is pinned to the
        // top-left rather than placed off-screen.
        px = px.coerceAtLeast(0)
        py = py.coerceAtLeast(0)

        Panel.floating(context, theme, px, py, panelW, panelH)
        var dy = py + pad
        context.method_51433(field_22793, title, px + pad, dy, 0xFFFFFF, false)
        dy += field_22793.field_2000 + 2
        grouped.forEach { (pool, entries) ->
            val (commands, items) = entries.partition { it.isCommand }
            context.method_51433(field_22793, poolDisplayName(pool), px + pad, dy, poolColor(pool), false)
            dy += field_22793.field_2000
            // Each item is shown at its max count.
            items.forEachIndexed { i, r ->
                val ix = px + pad + (i % maxCols) * cell
                val iy = dy + (i / maxCols) * cell
                // An id that fails to parse skips drawing, but the index still advances, so its
                // grid cell is left empty.
                val stack = class_2960.method_12829(r.itemId)?.let {
                    // The count is at least 1, so the overlay drawn next shows the maximum amount
                    // and a zero or negative maximum still shows one item.
                    class_1799(class_7923.field_41178.method_10223(it), r.maxCount.coerceAtLeast(1))
                } ?: return@forEachIndexed
                context.method_51427(stack, ix, iy)
                context.method_51431(field_22793, stack, ix, iy)
            }
            dy += ((items.size + maxCols - 1) / maxCols) * cell
            commands.forEach { c ->
                class_2960.method_12829(c.itemId)?.let {
                    // The command icon is drawn only when its id parses, while the label is always
                    // drawn; the label sits 4 px lower to line up with the icon.
                    context.method_51427(class_1799(class_7923.field_41178.method_10223(it)), px + pad, dy)
                }
                context.method_51433(field_22793, commandRewardLabel(c), px + pad + cell + 2, dy + 4, 0xFFDD88, false)
                dy += cell
            }
            // The 2 px gap between pools matches the 2 px added per pool when the height was
            // measured.
            dy += 2
        }
    }

    // HELPER FUNCTIONS FOR FORMATTING COMMANDS AND REWARDS

    /** Human label for one command reward: trimmed display name plus its count or count range. */
    private fun commandRewardLabel(c: SyncStatePayload.RewardPreviewInfo): String {
        // The display string is cut by field_22793.method_27523 with a limit of 140, so long names
        // cannot widen the label.
        val name = displayString(c.display).let { field_22793.method_27523(it, 140) }
        // Worked cases: min=max=1 or min=max=0 gives just the name, min=max=3 gives "name ×3", and
        // min=1, max=4 gives "name ×1-4".
        return when {
            c.minCount == c.maxCount && c.maxCount <= 1 -> name
            c.minCount == c.maxCount -> "$name ×${c.maxCount}"
            else -> "$name ×${c.minCount}-${c.maxCount}"
        }
    }

    /**
     * Display name of a loot pool: known pools are translated, others get their first letter capitalized.
     */
    private fun poolDisplayName(pool: String): String {
        // Only the three listed pools use keys; any other name, such as "mythic", becomes
        // "Mythic".
        return when (pool) {
            "common", "uncommon", "rare" -> class_2561.method_43471("gui.cobblemon_expeditions.pool_$pool").string
            else -> {
                // Return early on an empty name, because pool[0] would throw on an empty string.
                if (pool.isEmpty()) return pool
                "${pool[0].uppercaseChar()}${pool.substring(1)}"
            }
        }
    }

    /**
     * Text colour for a pool's label; names outside the three known pools fall back to white.
     */
    private fun poolColor(pool: String): Int = when (pool) {
        "common" -> 0xAAAAAA
        "uncommon" -> 0x55FF55
        "rare" -> 0x55AAFF
        else -> 0xFFFFFF
    }

    private fun drawPokemonTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        // Everything below assumes the mouse is inside the grid, so relX and relY are offsets from
        // its top-left corner.
        if (!pokeGridRect.contains(mouseX, mouseY)) return
        val filtered = getFilteredPokemon(state)
        val relX = mouseX - pokeGridRect.x
        val relY = mouseY - pokeGridRect.y
        // Integer division maps pixels to cells, e.g. relX 90 with 42-pixel cells gives column 2.
        val col = relX / pokeCellW
        val row = relY / pokeCellH
        val visibleRows = pokeGridRect.h / pokeCellH
        // A point in a partial bottom row, or to the right of the last column, yields no tooltip.
        if (row >= visibleRows || col >= pokeCols) return

        // Example: row 1, scroll offset 3, column 2 gives (1+3)*6+2 = 26 in the filtered list.
        val idx = (row + pokemonScrollOffset) * pokeCols + col
        // An empty cell past the end of the filtered list draws nothing.
        if (idx >= filtered.size) return
        val poke = filtered[idx]

        val tooltip = mutableListOf<class_2561>()
        // Localized species name for tooltip
        val translatedName = getTranslatedSpeciesName(poke.speciesId, poke.speciesName)
        tooltip.add(class_2561.method_43470(translatedName).method_27694 { it.method_10982(true) })
        tooltip.add(
            class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.level", poke.level).string)
                .method_27694 { it.method_36139(0xCCCCCC) }
        )

        // Elemental tooltip: localized names + hue colors
        val typesLine = class_2561.method_43470("Types: ").method_27694 { it.method_36139(0xAAAAAA) }
        // A separator is added between types only, never after the last one, so a single type
        // shows no comma.
        poke.types.forEachIndexed { i, t ->
            val elem = getElementalType(t)
            // The hue of the elemental type is preferred; getTypeColor is the fallback when
            // getElementalType returns null.
            val color = elem?.hue ?: getTypeColor(t)
            val tLabel = getTranslatedTypeName(t)
            typesLine.method_10852(class_2561.method_43470(tLabel).method_27694 { it.method_36139(color) })
            if (i < poke.types.size - 1) typesLine.method_10852(class_2561.method_43470(", ").method_27694 { it.method_36139(0x777777) })
        }
        tooltip.add(typesLine)

        tooltip.add(class_2561.method_43470("IV: ${poke.ivAvg}/31").method_27694 { it.method_36139(0xAAFFAA) })
        tooltip.add(class_2561.method_43470("EV: ${poke.evTotal}/510").method_27694 { it.method_36139(0xFFAAAA) })

        // Power is computed twice: with the selected expedition and with null. This gives a
        // baseline, so the tooltip can show whether the expedition boosts this Pokémon.
        val selectedExp = currentlySelectedExpedition()
        val power = pokemonPower(poke, selectedExp)
        val basePower = pokemonPower(poke, null)
        // Green only when an expedition is selected and raises power above the baseline; otherwise
        // orange.
        val powerColor = if (selectedExp != null && power > basePower) 0x55FF55 else 0xFFAA55
        tooltip.add(
            class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.pokemon_power", power).string)
                .method_27694 { it.method_36139(powerColor) }
        )

        // Show shiny/alpha bonuses if active
        if (poke.aspects.contains("shiny") && state.previewParams.shinyPowerMultiplier != 1.0) {
            // Trailing zeros and then a bare dot are stripped, so 1.50 shows as "1.5" and 2.00 as
            // "2".
            val mult = "%.2f".format(Locale.ROOT, state.previewParams.shinyPowerMultiplier).trimEnd('0').trimEnd('.')
            tooltip.add(
                class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.shiny_bonus", mult).string)
                    .method_27694 { it.method_36139(0x55FFFF) }
            )
        }
        // Same rule as the shiny line: hidden when the multiplier is exactly 1.0, because there is
        // then no bonus.
        if (poke.aspects.contains("alpha") && state.previewParams.alphaPowerMultiplier != 1.0) {
            val mult = "%.2f".format(Locale.ROOT, state.previewParams.alphaPowerMultiplier).trimEnd('0').trimEnd('.')
            tooltip.add(
                class_2561.method_43469("gui.cobblemon_expeditions.alpha_bonus", mult)
                    .method_27694 { it.method_36139(0xFF8888) }
            )
        }

        // Hazard-counter indicator: shows which of the current expedition's hazards this mon mitigates.
        currentlySelectedExpedition()?.let { info ->
            val mitigated = pokemonMitigatedHazards(poke, info)
            // The line is omitted when nothing is countered; the literal uses inline formatting
            // codes for its colours.
            if (mitigated.isNotEmpty()) {
                tooltip.add(class_2561.method_43470(
                    "§6★ Counters: §f" + mitigated.joinToString(", ")
                ))
            }
        }

        // Locked is checked first, so a locked Pokémon never shows the selected label, even if its
        // UUID is in the set.
        if (poke.locked) {
            tooltip.add(
                class_2561.method_43471("gui.cobblemon_expeditions.on_expedition")
                    .method_27694 { it.method_36139(0xFF5555).method_10982(true) }
            )
        } else if (selectedPokemonUuids.contains(poke.uuid)) {
            tooltip.add(
                class_2561.method_43471("gui.cobblemon_expeditions.selected_label")
                    .method_27694 { it.method_36139(0x55FF55) }
            )
        }

        // Fatigue display for Pokemon tooltip (always show when fatigue is enabled)
        if (state.fatigueEnabled) {
            val fatigueColor = when {
                // Colour bands: at or above maxFatigue is red, any fatigue below that is orange,
                // and zero is green.
                poke.fatigueLevel >= state.maxFatigue -> 0xFF5555
                poke.fatigueLevel > 0 -> 0xFFAA00
                else -> 0x55FF55
            }
            val fatigueText = if (poke.fatigueLevel > 0 && poke.fatigueRecoverySeconds > 0) {
                // Seconds become whole minutes, with at least 1, so 59 s shows "1m" and 150 s
                // shows "2m".
                val recoveryMins = (poke.fatigueRecoverySeconds / 60).coerceAtLeast(1)
                // The minutes suffix appears only while there is fatigue and some recovery time is
                // still left.
                class_2561.method_43469("gui.cobblemon_expeditions.fatigue_level", poke.fatigueLevel, state.maxFatigue).string + " - ${recoveryMins}m"
            } else {
                class_2561.method_43469("gui.cobblemon_expeditions.fatigue_level", poke.fatigueLevel, state.maxFatigue).string
            }
            tooltip.add(class_2561.method_43470(fatigueText).method_27694 { it.method_36139(fatigueColor) })

            // Show fatigue warning when exhausted
            if (poke.fatigueLevel >= state.maxFatigue) {
                tooltip.add(
                    class_2561.method_43471("gui.cobblemon_expeditions.fatigue_exhausted")
                        .method_27694 { it.method_36139(0xFF5555).method_10982(true) }
                )
            }
        }

        drawHoverCard(context, tooltip, mouseX, mouseY)
    }

    // ===== Mode Hover Tooltip =====

    /** Resolve a description field that may be a translation key or literal text. */
    private fun resolveModeDescription(raw: String): String {
        // Blank input yields an empty string, which drawModeTooltip treats as no description line.
        if (raw.isBlank()) return ""
        // A dotted string without spaces, like "mode.x.desc", is treated as a key; text with
        // spaces, like "Fast run.", is used as given.
        return if (raw.contains('.') && !raw.contains(' ')) {
            val translated = class_2561.method_43471(raw).string
            // If the lookup returns the key unchanged, the key has no entry, so nothing is shown
            // rather than a raw key.
            if (translated != raw) translated else ""
        } else raw
    }

    private fun drawModeTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (!modeTextRect.contains(mouseX, mouseY)) return

        // The tooltip always describes state.selectedMode, whatever part of the label is hovered.
        val hoveredMode = state.selectedMode
        val mtKey = hoveredMode.method_12832()
        val mName = BoardScreenText.displayString(state.selectedModeName.ifBlank { "mode.cobblemon_expeditions.$mtKey" })
        // When the server sends no name or description, fallback keys are built from the mode's
        // method_12832 value.
        val mDesc = resolveModeDescription(state.selectedModeDescription.ifBlank { "mode.cobblemon_expeditions.$mtKey.desc" })
        val tooltip = mutableListOf<class_2561>()
        tooltip.add(class_2561.method_43470(mName).method_27694 { it.method_10982(true).method_36139(0xAAAAFF) })
        if (mDesc.isNotEmpty()) tooltip.add(class_2561.method_43470(mDesc).method_27694 { it.method_36139(0xCCCCCC) })

        tooltip.add(
            class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.mode_click_hint").string)
                .method_27694 { it.method_36139(0x888888).method_10978(true) }
        )

        // When class_437.method_25443() is true, the stat breakdown is listed; otherwise a hint
        // line is shown instead.
        if (class_437.method_25443()) {
            val statLines = buildModeStatLines(state)
            if (statLines.isEmpty()) {
                tooltip.add(
                    class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.mode_stats_none").string)
                        .method_27694 { it.method_36139(0x888888) }
                )
            } else {
                tooltip.add(
                    class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.mode_stats_header").string)
                        .method_27694 { it.method_36139(0xAAAAAA).method_10982(true) }
                )
                tooltip.addAll(statLines)
            }
        } else {
            tooltip.add(
                class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.mode_stats_hint").string)
                    .method_27694 { it.method_36139(0x666666).method_10978(true) }
            )
        }

        drawHoverCard(context, tooltip, mouseX, mouseY)
    }

    private fun buildModeStatLines(state: SyncStatePayload): List<class_2561> {
        val s = state.selectedModeStats
        val pp = state.previewParams
        val out = mutableListOf<class_2561>()
        // Adds a line only when the value differs from its baseline; with sentinel set, a value below 0 means the baseline is inherited
        fun add(label: String, value: Double, baseline: Double, higherIsBetter: Boolean, sentinel: Boolean, intFormat: Boolean = false, signed: Boolean = false) {
            // With sentinel set, a value below 0 means the mode does not override the setting, so it
            // is skipped even if its baseline is non-zero.
            if (sentinel && value < 0.0) return
            if (value == baseline) return
            // Decimals are trimmed as in the bonus lines; intFormat truncates toward zero through
            // toInt.
            val number = if (intFormat) value.toInt().toString() else "%.2f".format(Locale.ROOT, value).trimEnd('0').trimEnd('.')
            val shown = if (signed && value > 0) "+$number" else number
            // Colour depends on direction: for example, a duration multiplier of 0.8 against 1.0
            // is better, and so green, because lower is better there.
            val better = if (higherIsBetter) value > baseline else value < baseline
            out.add(class_2561.method_43470("$label: $shown").method_27694 { it.method_36139(if (better) 0x55FF55 else 0xFF5555) })
        }
        add("Duration Multiplier", s.durationMultiplier, 1.0, false, false)
        add("Loot Roll Multiplier", s.lootRollMultiplier, 1.0, true, false)
        add("Rare Weight Multiplier", s.rareWeightMultiplier, 1.0, true, false)
        // These three overrides compare against the live preview parameters, not fixed baselines.
        add("Success Cap", s.successCapOverride, pp.successCap, true, true)
        add("Great Chance Adjust", s.greatChanceAdjust, 0.0, true, false)
        add("Type Bonus / Match", s.typeBonusOverride, pp.typeBonusPerMatch, true, true)
        add("Type Bonus Cap", s.typeBonusCap, pp.typeBonusCap, true, true)
        add("Non-Match Penalty", s.nonMatchingPenalty, 0.0, false, false)
        // Signed output shows a slot bonus of 2 as "+2", while a negative value keeps its own
        // minus sign.
        add("Slot Bonus", s.slotBonus.toDouble(), 0.0, true, false, intFormat = true, signed = true)
        add("Hazard Multiplier", s.hazardMultiplier, 1.0, false, false)
        add("Exhaustion Multiplier", s.exhaustionMultiplier.toDouble(), 1.0, false, false, intFormat = true)
        add("Pokémon XP Multiplier", s.pokemonXpMultiplier, 1.0, true, false)
        // Lines come out in the fixed order of the calls above; an empty list makes the caller
        // show the none-to-show message.
        return out
    }

    // ===== XP Bar Hover Tooltip =====

    private fun drawXpBarTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        // A bar with zero or negative width is treated as absent, so no tooltip is drawn.
        if (xpBarRect.w <= 0 || !xpBarRect.contains(mouseX, mouseY)) return

        val tooltip = mutableListOf<class_2561>()
        val currentTierName = class_2561.method_43471(BoardTheme.of(state.boardTier).nameKey).string
        // Masking with 0xFFFFFF drops the alpha byte of the fixture colour and keeps only the RGB.
        val currentColor = BoardTheme.of(state.boardTier).fixture.body and 0xFFFFFF

        tooltip.add(
            class_2561.method_43470(
                class_2561.method_43469("gui.cobblemon_expeditions.xp_tooltip.title", state.expeditionRank, currentTierName).string
            ).method_27694 { it.method_10982(true).method_36139(currentColor) }
        )

        val unlocks = state.tierUnlockRanks
        // Finds the first unlock rank above the player's rank. For example, with unlocks [0,5,12]
        // and rank 7, the index is 2.
        val nextTierIdx = unlocks.indexOfFirst { it > state.expeditionRank }

        // No higher unlock rank means the current tier is the last, so only the max-tier line
        // follows.
        if (nextTierIdx < 0) {
            tooltip.add(
                class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.xp_tooltip.max_tier").string)
                    .method_27694 { it.method_36139(0xFFCC00).method_10982(true) }
            )
        } else {
            val nextRank = unlocks[nextTierIdx]
            // List index i belongs to tier i+1; in the example above, index 2 is tier 3, unlocked
            // at rank 12.
            val nextTier = nextTierIdx + 1 // tier 1-indexed
            val nextName = class_2561.method_43471(BoardTheme.of(nextTier).nameKey).string
            val nextColor = BoardTheme.of(nextTier).fixture.body and 0xFFFFFF

            // Calculate XP remaining to next tier
            var xpToNext = RankProgression.getXPForNextRank(state.expeditionRank) - state.rankXP
            // Adds the full cost of every rank between the current one and the unlock rank. If
            // nextRank is just one above, the loop does nothing.
            for (r in (state.expeditionRank + 1) until nextRank) {
                xpToNext += RankProgression.getXPForNextRank(r)
            }

            tooltip.add(
                class_2561.method_43470(
                    class_2561.method_43469("gui.cobblemon_expeditions.xp_tooltip.next_tier", nextName, nextRank).string
                ).method_27694 { it.method_36139(nextColor) }
            )
            tooltip.add(
                class_2561.method_43470(
                    class_2561.method_43469("gui.cobblemon_expeditions.xp_tooltip.xp_to_unlock", xpToNext).string
                ).method_27694 { it.method_36139(0x88FF88) }
            )
        }

        // Both branches end here, so the title line always appears above either the max-tier line
        // or the next-tier lines.
        drawHoverCard(context, tooltip, mouseX, mouseY)
    }

    /**
     * Returns null when there is no client player. Otherwise it pairs each cost part's count with
     * a predicate that checks whether a stack's registry id is one of the part's accepted items.
     * The trailing lambda passes each part's number of alternatives. The resulting have list is
     * indexed like upgradeCost.
     */
    private fun upgradeAllocation(state: SyncStatePayload): BoardUpgradeCost.Allocation? {
        val inventory = class_310.method_1551().field_1724?.method_31548() ?: return null
        val parts = state.upgradeCost
        return BoardUpgradeCost.allocate(
            inventory,
            parts.map { part ->
                part.count to { stack: class_1799 ->
                    part.items.contains(class_7923.field_41178.method_10221(stack.method_7909()))
                }
            },
        ) { index -> parts[index].items.size }
    }

    /**
     * Names the part after its first accepted item, or "?" when the list is empty. Parts that
     * accept several items use the part_any translation key instead.
     */
    private fun upgradePartLabel(part: SyncStatePayload.UpgradeCostPart, count: Int): String {
        val name = part.items.firstOrNull()
            ?.let { class_7923.field_41178.method_10223(it) }
            ?.let { class_1799(it).method_7964().string } ?: "?"
        val key = if (part.items.size > 1) "gui.cobblemon_expeditions.upgrade_tooltip.part_any"
        else "gui.cobblemon_expeditions.upgrade_tooltip.part"
        return class_2561.method_43469(key, count, name).string
    }

    private fun drawUpgradeTooltip(
        context: class_332,
        state: SyncStatePayload,
        mouseX: Int, mouseY: Int,
    ) {
        // Does nothing until the upgrade button has been laid out and the cursor is over it.
        if (upgradeButtonRect.w <= 0 || !upgradeButtonRect.contains(mouseX, mouseY)) return
        val nextTheme = BoardTheme.of(state.boardTier + 1)
        val tooltip = mutableListOf<class_2561>()

        tooltip.add(
            class_2561.method_43469(
                "gui.cobblemon_expeditions.upgrade_tooltip.title",
                class_2561.method_43471(nextTheme.nameKey).string,
            ).method_27694 {
                // Masking with 0xFFFFFF drops the alpha byte so the colour is plain RGB, e.g.
                // 0xFF33AA33 becomes 0x33AA33.
                it.method_10982(true).method_36139(nextTheme.fixture.lit and 0xFFFFFF)
            }
        )

        if (state.upgradeCost.isEmpty()) {
            tooltip.add(
                class_2561.method_43471("gui.cobblemon_expeditions.upgrade_tooltip.free")
                    .method_27694 { it.method_36139(0x55FF55) }
            )
        } else {
            val allocation = upgradeAllocation(state)
            state.upgradeCost.forEachIndexed { i, part ->
                val have = allocation?.have?.get(i) ?: 0
                val line =
                    if (have >= part.count) "✔ ${upgradePartLabel(part, part.count)}"
                    else "✘ ${upgradePartLabel(part, part.count)} ($have/${part.count})"
                tooltip.add(
                    class_2561.method_43470(line)
                        .method_27694 { it.method_36139(if (have >= part.count) 0x55FF55 else 0xFF5555) }
                )
            }
        }

        tooltip.add(
            class_2561.method_43471("gui.cobblemon_expeditions.upgrade_tooltip.hint")
                .method_27694 { it.method_36139(0x888888).method_10978(true) }
        )

        drawHoverCard(context, tooltip, mouseX, mouseY)
    }

    /**
     * The active-augments list takes priority; the early return keeps the button hint from also
     * drawing when both areas overlap.
     */
    private fun drawAugmentTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (augmentRect.w > 0 && augmentRect.contains(mouseX, mouseY) && state.enabledAugments.isNotEmpty()) {
            val tooltip = mutableListOf<class_2561>()
            tooltip.add(
                class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.active_augments").string)
                    .method_27694 { it.method_10982(true).method_36139(0xAA55FF) }
            )
            for (augId in state.enabledAugments) {
                // Enabled ids with no matching entry in allAugments are skipped silently.
                val aug = state.allAugments.find { it.id == augId } ?: continue
                tooltip.add(
                    class_2561.method_43470("  ${aug.icon} ${getAugmentDisplayName(aug)}")
                        .method_27694 { it.method_36139(aug.color) }
                )
            }
            drawHoverCard(context, tooltip, mouseX, mouseY)
            return
        }

        if (augmentButtonRect.w > 0 && augmentButtonRect.contains(mouseX, mouseY)) {
            val tooltip = mutableListOf<class_2561>()
            tooltip.add(
                class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.augment_button_hint").string)
                    .method_27694 { it.method_36139(0xCCCCCC).method_10978(true) }
            )
            drawHoverCard(context, tooltip, mouseX, mouseY)
        }
    }

    private fun drawAugmentPanel(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (!augmentPanelOpen) return

        val panelW = 220
        val panelH = 160
        // Centring arithmetic: (360 - 220) / 2 = 70 and (260 - 160) / 2 = 50 px from the board
        // corner.
        val panelX = guiLeft + (guiWidth - panelW) / 2
        val panelY = guiTop + (guiHeight - panelH) / 2
        // Recorded on every drawn frame so the current panel bounds are always available to
        // whatever reads augmentPanelRect.
        augmentPanelRect = Rect(panelX, panelY, panelW, panelH)

        // Dims the whole board behind the panel with semi-transparent black (alpha 0x99).
        context.method_25294(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0x99000000.toInt())
        Panel.draw(context, theme, panelX, panelY, panelW, panelH)

        val title = class_2561.method_43471("gui.cobblemon_expeditions.augment_panel_title").string
        context.method_51433(field_22793, title, panelX + (panelW - field_22793.method_1727(title)) / 2, panelY + 3, theme.fixture.specular, true)

        val cbX = panelX + panelW - 10
        val cbY = panelY + 3
        // The close box hover test uses inclusive ranges, so the hot area is 9x9 px around the 8
        // px glyph.
        val cbHover = mouseX in cbX..cbX + 8 && mouseY in cbY..cbY + 8
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // finally turns blending off again even if icon drawing throws, so later rendering is not
        // left blended.
        try {
            IconSheet.drawSized(context, cbX, cbY, 8, IconSheet.Glyph.CROSS, if (cbHover) IconSheet.Tone.NEGATIVE else IconSheet.Tone.MUTED)
        } finally {
            RenderSystem.disableBlend()
        }

        // The list starts 14 px below the panel top, under the title, leaving 160 - 18 = 142 px.
        val listY = panelY + 14
        val listH = panelH - 18
        val augments = state.allAugments
        val maxVisible = listH / augmentEntryHeight

        // Clips the rows to the panel interior; the clip is ended at the matching call after the
        // loop.
        context.method_44379(panelX + 1, listY, panelX + panelW - 1, panelY + panelH - 2)
        var drawY = listY
        // The range runs one entry past maxVisible, and the bounds check below decides what fits.
        // Row k starts at panelY + 14 + 22k; for k = 5 it ends at panelY + 146, and row 6 would end
        // at panelY + 168, past the limit of panelY + 158, so six rows draw.
        for (i in augmentPanelScroll until augments.size.coerceAtMost(augmentPanelScroll + maxVisible + 1)) {
            if (drawY + augmentEntryHeight > panelY + panelH - 2) break
            val aug = augments[i]
            val isPurchased = state.purchasedAugments.contains(aug.id)
            val isEnabled = state.enabledAugments.contains(aug.id)
            val isHover = mouseX in (panelX + 2)..(panelX + panelW - 2) &&
                mouseY in drawY..(drawY + augmentEntryHeight - 1)

            // Hover is checked first, so hovered rows get the brighter 0x66 alpha; purchase and
            // enabled state then choose the tint.
            val bgColor = when {
                isHover && isPurchased && isEnabled -> 0x66335533
                isHover && isPurchased -> 0x66333355
                isHover -> 0x66333344
                isPurchased && isEnabled -> 0x44224422
                isPurchased -> 0x44222244
                else -> 0x44222233
            }
            context.method_25294(panelX + 2, drawY, panelX + panelW - 2, drawY + augmentEntryHeight - 1, bgColor)

            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            try {
                // Purchased augments show a check (green if enabled, muted if not); unpurchased
                // ones show a red cross.
                IconSheet.drawSized(context, panelX + 3, drawY + 1, 10, if (isPurchased) IconSheet.Glyph.CHECK else IconSheet.Glyph.CROSS, if (!isPurchased) IconSheet.Tone.NEGATIVE else if (isEnabled) IconSheet.Tone.POSITIVE else IconSheet.Tone.MUTED)
            } finally {
                RenderSystem.disableBlend()
            }

            val augName = getAugmentDisplayName(aug)
            context.method_51433(field_22793, "${aug.icon} $augName", panelX + 14, drawY + 2, aug.color, true)
            if (!isPurchased) {
                // Drops the namespace and turns underscores into spaces, e.g.
                // "minecraft:gold_ingot" becomes "gold ingot".
                val reqName = aug.requiredItem.substringAfter(":").replace("_", " ")
                val costStr = "${aug.requiredCount}× $reqName"
                context.method_51433(field_22793, costStr, panelX + 14, drawY + 12, 0x999999, false)
            } else if (isEnabled) {
                context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.augment_enabled").string, panelX + 14, drawY + 12, 0x55AA55, false)
            } else {
                context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.augment_disabled").string, panelX + 14, drawY + 12, 0xAA5555, false)
            }

            // The action label is measured and right-aligned 6 px from the panel edge, but drawn
            // only on the hovered row.
            val actionStr = when {
                !isPurchased -> class_2561.method_43471("gui.cobblemon_expeditions.augment_buy").string
                isEnabled -> class_2561.method_43471("gui.cobblemon_expeditions.augment_disable").string
                else -> class_2561.method_43471("gui.cobblemon_expeditions.augment_enable").string
            }
            val actionColor = when {
                !isPurchased -> 0xFFAA00
                isEnabled -> 0xFF5555
                else -> 0x55FF55
            }
            val actionW = field_22793.method_1727(actionStr)
            if (isHover) {
                context.method_51433(field_22793, actionStr, panelX + panelW - actionW - 6, drawY + 6, actionColor, true)
            }
            drawY += augmentEntryHeight
        }
        context.method_44380()

        // The arrows are drawn after the clip ends so they sit over the panel edge uncut.
        if (augmentPanelScroll > 0) context.method_51433(field_22793, "▲", panelX + panelW - 10, listY, 0xAAAAFF, true)
        if (augmentPanelScroll + maxVisible < augments.size) context.method_51433(field_22793, "▼", panelX + panelW - 10, panelY + panelH - 10, 0xAAAAFF, true)

        // The second pass recomputes each row's y from its index to find the hovered row. Its
        // tooltip is drawn here, after clipping ends, so it can extend past the panel; the break
        // limits it to one tooltip.
        for (i in augmentPanelScroll until augments.size.coerceAtMost(augmentPanelScroll + maxVisible + 1)) {
            val entryY = listY + (i - augmentPanelScroll) * augmentEntryHeight
            if (entryY + augmentEntryHeight > panelY + panelH - 2) break
            if (mouseX in (panelX + 2)..(panelX + panelW - 2) && mouseY in entryY..(entryY + augmentEntryHeight - 1)) {
                drawAugmentEntryTooltip(context, augments[i], mouseX, mouseY)
                break
            }
        }
    }

    private fun drawAugmentEntryTooltip(context: class_332, aug: SyncStatePayload.AugmentSyncInfo, mouseX: Int, mouseY: Int) {
        val tooltip = mutableListOf<class_2561>()
        val augName = getAugmentDisplayName(aug)
        tooltip.add(class_2561.method_43470("${aug.icon} $augName").method_27694 { it.method_10982(true).method_36139(aug.color) })
        val augDesc = class_2561.method_43471(aug.description).string
        // The description key is treated as translated only when translation returns something
        // other than the key itself; otherwise the line is left out.
        if (augDesc != aug.description) tooltip.add(class_2561.method_43470(augDesc).method_27694 { it.method_36139(0xCCCCCC) })
        // Speed is inverted: a multiplier of 0.8 gives p = 20, shown as a green "+20%". A
        // multiplier of 1.25 gives -25, shown in red. toInt truncates toward zero.
        if (aug.speedMultiplier != 1.0) { val p = ((1.0 - aug.speedMultiplier) * 100).toInt(); tooltip.add(class_2561.method_43470("${if (p > 0) "§a▸ " else "§c▸ "}${if (p > 0) "+" else ""}$p% expedition speed")) }
        // Loot quantity 1.5 gives p = 50, shown as "+50%". Exactly zero after truncation still
        // shows green with a plus sign.
        if (aug.lootQuantityMultiplier != 1.0) { val p = ((aug.lootQuantityMultiplier - 1.0) * 100).toInt(); tooltip.add(class_2561.method_43470("${if (p >= 0) "§a▸ " else "§c▸ "}${if (p >= 0) "+" else ""}$p% loot quantity")) }
        if (aug.lootQualityBonus != 0.0) { val p = (aug.lootQualityBonus * 100).toInt(); tooltip.add(class_2561.method_43470("${if (p >= 0) "§a▸ " else "§c▸ "}${if (p >= 0) "+" else ""}$p% rare item chance")) }
        // The TEP bonus is shown as a whole number, truncated by toInt.
        if (aug.tepBonus != 0.0) tooltip.add(class_2561.method_43470("${if (aug.tepBonus >= 0.0) "§a▸ " else "§c▸ "}${if (aug.tepBonus >= 0.0) "+" else ""}${aug.tepBonus.toInt()} TEP per pokémon"))
        if (aug.successBonus != 0.0) { val p = (aug.successBonus * 100).toInt(); tooltip.add(class_2561.method_43470("${if (p >= 0) "§a▸ " else "§c▸ "}${if (p >= 0) "+" else ""}$p% success chance")) }
        // A positive reduction shows as "-n" in green. A negative one, e.g. -2, shows as "+2" in
        // red.
        if (aug.fatigueReduction != 0) tooltip.add(class_2561.method_43470("${if (aug.fatigueReduction > 0) "§a▸ " else "§c▸ "}${if (aug.fatigueReduction > 0) "-" else "+"}${kotlin.math.abs(aug.fatigueReduction)} fatigue per expedition"))
        if (aug.xpMultiplier != 1.0) { val p = ((aug.xpMultiplier - 1.0) * 100).toInt(); tooltip.add(class_2561.method_43470("${if (p >= 0) "§a▸ " else "§c▸ "}${if (p >= 0) "+" else ""}$p% rank XP")) }
        drawHoverCard(context, tooltip, mouseX, mouseY)
    }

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
            expeditionScrollOffset = Scrollbar.offsetForMouse(my.toDouble(), layout.expScroll.y, layout.expScroll.h, sorted.size, BoardLayout.EXP_VISIBLE)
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
            pokemonScrollOffset = Scrollbar.offsetForMouse(my.toDouble(), layout.pokeScroll.y, layout.pokeScroll.h, totalRows, BoardLayout.POKE_ROWS)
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
                    ClientPlatforms.get().sendToServer(SetModePayload(modes[nextIdx], state.boardTier))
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
                        val typeId = state.upgradeCost[idx].items.firstOrNull()
                        "$typeId ${allocation.have[idx]}/${state.upgradeCost[idx].count}"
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
                expeditionScrollOffset = Scrollbar.offsetForMouse(my, layout.expScroll.y, layout.expScroll.h, sorted.size, BoardLayout.EXP_VISIBLE)
            } else {
                val filtered = getFilteredPokemon(state)
                val totalRows = (filtered.size + pokeCols - 1) / pokeCols
                pokemonScrollOffset = Scrollbar.offsetForMouse(my, layout.pokeScroll.y, layout.pokeScroll.h, totalRows, BoardLayout.POKE_ROWS)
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
        if (class_437.method_25442() && hoverCards.scroll(verticalAmount)) {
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

    /**
     * The three inputs are folded into one key by multiplying by 31, and the last list is returned
     * unchanged whenever the key equals the previous one, so repeated calls do not re-filter or
     * re-sort.
     */
    private fun getSortedExpeditions(state: SyncStatePayload): List<SyncStatePayload.AvailableExpeditionInfo> {
        val cacheKey = (state.availableExpeditions.hashCode() * 31 +
            ClientUiPrefs.hideLockedExpeditions.hashCode()) * 31 +
            ClientUiPrefs.sortPowerAscending.hashCode()
        if (cacheKey == sortedCacheKey) return sortedCache
        sortedCacheKey = cacheKey
        val filtered = if (ClientUiPrefs.hideLockedExpeditions)
            state.availableExpeditions.filter { !isRankLocked(state, it) }
        else
            state.availableExpeditions
        sortedCache = if (ClientUiPrefs.sortPowerAscending)
            // sortedBy is stable, so required powers 50, 20, 80 become 20, 50, 80 in ascending
            // mode, and equal powers keep their synced order; descending gives 80, 50, 20.
            filtered.sortedBy { it.requiredPower }
        else
            filtered.sortedByDescending { it.requiredPower }
        return sortedCache
    }

    // Highest tier whose unlock rank the player's expedition rank has reached.
    private fun unlockedTierFor(state: SyncStatePayload): Int {
        var tier = 1
        // Every threshold is scanned without stopping early, so the last one reached wins:
        // thresholds [0, 10, 25] with rank 12 give tier 2, and an empty list leaves tier 1.
        for (i in state.tierUnlockRanks.indices) {
            if (state.expeditionRank >= state.tierUnlockRanks[i]) tier = i + 1
        }
        return tier
    }

    private fun isRankLocked(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Boolean {
        // Because unlockedTierFor never returns less than 1, tier 1 expeditions are never locked.
        return exp.tier > unlockedTierFor(state)
    }

    private fun toggleExpeditionList(state: SyncStatePayload, toggleHide: Boolean) {
        // The selection is captured before the preference flips, because flipping changes the
        // cache key and the order. The same expedition is then found again by id, which gives -1
        // if hiding locked entries removed it.
        val selected = currentlySelectedExpedition()
        if (toggleHide) ClientUiPrefs.toggleHideLocked() else ClientUiPrefs.toggleSortAscending()
        val newList = getSortedExpeditions(state)
        selectedExpeditionIndex = if (selected != null) newList.indexOfFirst { it.expeditionId == selected.expeditionId } else -1
        expeditionScrollOffset = 0
        playSound(class_3417.field_15015.comp_349(), 0.5f, 1.2f)
    }

    private fun currentlySelectedExpedition(): SyncStatePayload.AvailableExpeditionInfo? {
        val state = syncedState ?: return null
        return getSortedExpeditions(state).getOrNull(selectedExpeditionIndex)
    }

    private fun pokemonMitigatesAny(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo): Boolean =
        BoardPreviewMath.pokemonMitigatesAny(poke, exp)

    private fun pokemonMitigatedHazards(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo): List<String> =
        BoardPreviewMath.pokemonMitigatedHazards(poke, exp)

    /**
     * The !! means this may only be called after a snapshot has arrived, or it throws.
     */
    private fun pokemonPower(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo?): Int =
        BoardPreviewMath.pokemonPower(syncedState!!, poke, exp)

    private fun getFilteredPokemon(state: SyncStatePayload): List<SyncStatePayload.PartyPokemonInfo> {
        // This uses the same hashing scheme as the expedition cache, here over the party, the type
        // filter and the search text.
        val cacheKey = state.partyPokemon.hashCode() * 31 * 31 +
            typeFilter.hashCode() * 31 +
            searchQuery.hashCode()
        if (cacheKey == filteredCacheKey) return filteredCache
        filteredCacheKey = cacheKey
        var list = state.partyPokemon.toList()
        if (typeFilter.isNotEmpty()) {
            val filterValue = typeFilter
            // The type match ignores case, so "fire" matches a Pokemon listed as "Fire".
            list = list.filter { poke ->
                poke.types.any { it.equals(filterValue, ignoreCase = true) }
            }
        }
        if (searchQuery.isNotEmpty()) {
            val q = searchQuery
            list = list.filter { poke ->
                val translated = getTranslatedSpeciesName(poke.speciesId, poke.speciesName)
                // A query matches either the translated name or the raw species name, so both
                // forms find the Pokemon.
                translated.contains(q, ignoreCase = true) || poke.speciesName.contains(q, ignoreCase = true)
            }
        }
        // The result is ordered by level, highest first.
        filteredCache = list.sortedByDescending { poke -> poke.level }
        return filteredCache
    }

    private fun cycleTypeFilter(state: SyncStatePayload) {
        // Only types present in the current party are offered, sorted alphabetically without
        // duplicates.
        val allTypes = state.partyPokemon.flatMap { it.types }.distinct().sorted()
        if (allTypes.isEmpty()) { typeFilter = ""; return }
        val currentIdx = allTypes.indexOf(typeFilter)
        // The cycle goes from empty to the first type, on to the last type, then back to empty:
        // with [Fire, Water] it runs "" → Fire → Water → "". A filter no longer in the party
        // resets to "".
        typeFilter = if (currentIdx < 0 || currentIdx >= allTypes.size - 1) {
            if (typeFilter.isEmpty()) allTypes[0] else ""
        } else {
            allTypes[currentIdx + 1]
        }
        // The filtered list changes length, so scrolling restarts at the top.
        pokemonScrollOffset = 0
    }

    private fun cycleTypeFilterBack(state: SyncStatePayload) {
        val allTypes = state.partyPokemon.flatMap { it.types }.distinct().sorted()
        if (allTypes.isEmpty()) { typeFilter = ""; return }
        val currentIdx = allTypes.indexOf(typeFilter)
        // This runs the cycle in reverse: with [Fire, Water] it goes "" → Water → Fire → "".
        typeFilter = if (currentIdx <= 0) {
            if (typeFilter.isEmpty()) allTypes.last() else ""
        } else {
            allTypes[currentIdx - 1]
        }
        pokemonScrollOffset = 0
    }

    private fun selectBestPokemon(state: SyncStatePayload) {
        val sortedExps = getSortedExpeditions(state)
        val selectedExp = sortedExps.getOrNull(selectedExpeditionIndex)
        // With no expedition selected, the party is capped at six and no preferred types apply.
        val maxParty = selectedExp?.maxPartySize ?: 6
        val preferredTypes = selectedExp?.preferredTypes ?: emptyList()
        val requiredPower = selectedExp?.requiredPower ?: Int.MAX_VALUE
        // estimatePower reads selectedPokemonUuids directly, so the set is cleared here and
        // candidates are added to it before each estimate.
        selectedPokemonUuids.clear()
        val p = state.previewParams
        // Locked Pokemon are never candidates, and neither are those at or above maxFatigue while
        // fatigue is enabled. Pokemon with hp at or below 0 score -1 and sort after any
        // non-negative score.
        val candidates = state.partyPokemon
            .filter { !it.locked && (!state.fatigueEnabled || it.fatigueLevel < state.maxFatigue) }
            .sortedByDescending { poke ->
                if (poke.hp <= 0) return@sortedByDescending -1.0
                // Level counts once on its own and again scaled by levelWeight. For example, level
                // 30 with levelWeight 0.5, label "peak" weighted 10 and one matching preferred
                // type gives 30 + 15 + 10 + 20 = 75.
                var score = poke.level.toDouble()
                score += p.levelWeight * poke.level
                score += when (poke.labelId) {
                    "peak" -> p.labelWeightPeak.toDouble()
                    "improved" -> p.labelWeightImproved.toDouble()
                    "low" -> p.labelWeightLow.toDouble()
                    else -> 0.0
                }
                // Each preferred type the Pokemon carries adds a flat 20, so matching two
                // preferred types adds 40.
                for (type in preferredTypes) {
                    if (poke.types.any { it.equals(type, ignoreCase = true) })
                        score += 20.0
                }
                score
            }
        if (selectedExp != null) {
            // Add candidates until the party is full or the required power and party size are reached
            for (poke in candidates) {
                if (selectedPokemonUuids.size >= maxParty) break
                selectedPokemonUuids.add(poke.uuid)
                // Power is estimated again after each addition, so the fill stops at the shortest
                // prefix of the ranking, at least minPartySize long, that meets the requirement, or
                // when maxParty is reached.
                val power = estimatePower(state, selectedExp)
                if (power >= requiredPower && selectedPokemonUuids.size >= selectedExp.minPartySize) break
            }
        } else {
            // With no expedition to measure against, the top-scoring candidates simply fill the
            // cap.
            candidates.take(maxParty).forEach { selectedPokemonUuids.add(it.uuid) }
        }
    }

    private fun tryStartExpedition(state: SyncStatePayload) {
        // Nothing happens when the index does not point into the current sorted list.
        val exp = getSortedExpeditions(state).getOrNull(selectedExpeditionIndex) ?: return
        val pokemonToSend = selectedPokemonUuids.toList()

        // The checks run in a fixed order and return at the first failure, so only one message is
        // shown at a time.
        if (isRankLocked(state, exp)) {
            // Tier n needs the rank at index n-1, and a missing entry is shown as 0.
            val reqRank = state.tierUnlockRanks.getOrNull(exp.tier - 1) ?: 0
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.rank_locked", reqRank, state.expeditionRank).string)
            return
        }

        if (pokemonToSend.isEmpty()) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.select_pokemon").string); return
        }
        if (pokemonToSend.size < exp.minPartySize) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.min_pokemon", exp.minPartySize).string); return
        }
        if (pokemonToSend.size > exp.maxPartySize) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.max_pokemon", exp.maxPartySize).string); return
        }
        // This is the same estimate that auto-selection stops on, so a party it picked that
        // reached the requirement passes here.
        val power = estimatePower(state, exp)
        if (power < exp.requiredPower) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.not_enough_power", exp.requiredPower).string); return
        }
        if (state.activeExpeditions.size >= state.maxSlots) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.no_slots").string); return
        }
        if (exp.isBoss && exp.bossCooldownRemaining > 0L) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.boss_cooldown").string); return
        }
        if (state.fatigueEnabled) {
            // Only UUIDs found in the party snapshot are checked; a UUID absent from it does not
            // count as fatigued.
            val hasFatigued = pokemonToSend.any { uuid ->
                val info = state.partyPokemon.find { it.uuid == uuid }
                info != null && info.fatigueLevel >= state.maxFatigue
            }
            if (hasFatigued) {
                showError(class_2561.method_43471("gui.cobblemon_expeditions.error.pokemon_fatigued").string); return
            }
        }

        // Sending happens only after every check has passed, and it carries the expedition id, the
        // chosen UUIDs and the board position.
        ClientPlatforms.get().sendToServer(
            StartExpeditionPayload(exp.expeditionId, pokemonToSend, blockPos)
        )
        selectedPokemonUuids.clear()
        // After -1, currentlySelectedExpedition returns null until the player picks again.
        selectedExpeditionIndex = -1
    }

    fun showError(msg: String) {
        errorMessage = msg
        // The message lasts three seconds from the time of the call.
        errorTimer = System.currentTimeMillis() + 3000
        playSound(class_3417.field_14624.comp_349(), 0.6f, 0.5f)
    }

    private fun playSound(sound: class_3414, volume: Float, pitch: Float) {
        ClientSounds.playUi(sound, volume, pitch)
    }

    /**
     * This measures the screen's current selection rather than a party passed in, so callers fill
     * selectedPokemonUuids first.
     */
    private fun estimatePower(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Int =
        BoardPreviewMath.estimatePower(state, selectedPokemonUuids, exp)

    /**
     * When no fallback is given, the species id itself is used.
     */
    private fun getTranslatedSpeciesName(speciesId: String, fallback: String = speciesId): String =
        PokemonI18n.speciesName(speciesId, fallback)

    private fun getTranslatedTypeName(type: String): String = PokemonI18n.typeName(type)

    private fun getAugmentDisplayName(aug: SyncStatePayload.AugmentSyncInfo): String =
        BoardScreenText.augmentDisplayName(aug)

    private fun displayString(raw: String): String = BoardScreenText.displayString(raw)

    /* Wrap a line by word so it fits maxWidth. */
    private fun wrapLineByWord(text: String, maxWidth: Int): String = BoardScreenText.wrapLineByWord(field_22793, text, maxWidth)

    /* Symbol for a mode path */
    private fun getModeSymbol(modePath: String): String = BoardScreenText.modeSymbol(modePath)

    /**
     * Formats a duration in seconds through BoardScreenText.shortDuration.
     */
    private fun formatTime(totalSeconds: Long): String = BoardScreenText.shortDuration(totalSeconds)

    /* Color for a Pokémon type */
    private fun getTypeColor(type: String): Int = BoardScreenText.typeColor(type)

    /**
     * Resolves a type name to a Cobblemon ElementalType through BoardScreenText.elementalType.
     */
    private fun getElementalType(typeName: String): ElementalType? = BoardScreenText.elementalType(typeName)
}
