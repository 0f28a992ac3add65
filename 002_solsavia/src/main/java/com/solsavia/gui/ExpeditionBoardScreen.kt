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

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.solsavia.gui.chrome.BarRenderer
import com.solsavia.gui.chrome.ButtonRenderer
import com.solsavia.gui.chrome.Chrome
import com.solsavia.gui.chrome.GuiScale
import com.solsavia.gui.chrome.IconSheet
import com.solsavia.gui.chrome.Scrollbar
import com.solsavia.gui.chrome.ScrollingText
import com.solsavia.gui.chrome.TooltipRenderer
import com.solsavia.gui.theme.BoardTheme
import com.solsavia.gui.theme.Ramp
import com.solsavia.network.c2s.CloseBoardPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.ClientPlatforms
import com.solsavia.util.ScreenInputUtil
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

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
    private val guiWidth: Int = 360
    /**
     * The board is laid out in a fixed 360×260 logical space, and GuiScale fits that into the real
     * window.
     */
    private val guiHeight: Int = 260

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
    private val pokeCols = 5
    /**
     * Cells are 34×34 in a grid five columns wide, so 12 Pokémon fill (12 + 4) / 5 = 3 rows.
     */
    private val pokeCellW = 34
    private val pokeCellH = 34

    // === EXPEDITION LIST ===
    private val expLineH = 34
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
        Scrollbar.draw(g, theme, lay.expScroll.x, lay.expScroll.y, lay.expScroll.h, sorted.size, 3, expeditionScrollOffset, lay.expScroll.contains(mouseX, mouseY))

        // Pokemon panel
        drawPanelLabel(g, lay.pokePanel, class_2561.method_43471("gui.cobblemon_expeditions.select_pokemon").string)
        filterBarRect = lay.filterBar
        drawFilterBar(g, filterBarRect, mouseX, mouseY)
        pokeGridRect = lay.pokeGrid
        drawPokemonGrid(g, state, pokeGridRect, mouseX, mouseY)

        val filtered = getFilteredPokemon(state)
        // The row count is a ceiling division, for example 6 Pokémon give (6 + 4) / 5 = 2 rows.
        val totalRows = (filtered.size + pokeCols - 1) / pokeCols
        Scrollbar.draw(g, theme, lay.pokeScroll.x, lay.pokeScroll.y, lay.pokeScroll.h, totalRows, 3, pokemonScrollOffset, lay.pokeScroll.contains(mouseX, mouseY))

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
        // t is the top padding for row one, in pixels.
        val t = 2

        // Row 1: Rank (left) ─ XP bar ─ Slots
        val rankText = class_2561.method_43469("gui.cobblemon_expeditions.rank", state.expeditionRank).string
        val slotsText = class_2561.method_43469("gui.cobblemon_expeditions.slots", state.activeExpeditions.size, state.maxSlots).string

        g.method_51433(field_22793, rankText, sx + 3, sy + t, 0xFFFF55, true)
        // The slots text is right-aligned with a 3-pixel margin, and its left edge bounds the XP
        // area.
        val slotsX = sx + sw - field_22793.method_1727(slotsText) - 3
        g.method_51433(field_22793, slotsText, slotsX, sy + t, theme.textOnPanel, false)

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
        BarRenderer.draw(g, theme, barLeft, sy + t + 1, barW, xpFrac)
        g.method_51433(field_22793, xpText, barRight, sy + t, theme.textOnPanel, false)
        // The hit rect covers both the bar and its text, so hovering either one counts for the XP
        // tooltip.
        xpBarRect = Rect(barLeft, sy + t, (barRight + xpTextW - barLeft).coerceAtLeast(0), 9)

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
            textColor = if (augmentPanelOpen) theme.accent.specular else theme.textOnPanel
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
                textColor = theme.fixture.specular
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

}
