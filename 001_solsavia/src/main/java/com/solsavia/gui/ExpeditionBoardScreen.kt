/*
 * Draws an expedition board as a fixed 340×240 panel from the latest SyncStatePayload and turns
 * clicks into c2s payloads that name this board's blockPos. Each drawing pass rebuilds the layout
 * and stores the hit rectangles in fields, and the click, scroll and tooltip code reads those
 * rectangles back, so input always lines up with the last pass. Only a few things live in this
 * screen: the selected expedition index, the picked pokemon uuids, the scroll offsets, the search
 * text and the type filter. Rank, slots, modes, augments and rewards come only from syncedState.
 * Power, success and duration previews come from BoardPreviewMath, text and colours from
 * BoardScreenText and PokemonI18n, and the list hide/sort flags from ClientUiPrefs.
 */
package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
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

/**
 * boardTier is fixed for the screen's lifetime and drives the title tint, the title prefix and the
 * tier sent with SetModePayload. The upgrade button and the XP tooltip read state.boardTier
 * instead. blockPos is attached to every payload that names the board: close, augment, upgrade,
 * cancel, claim and start.
 */
class ExpeditionBoardScreen(
    private val boardTier: Int,
    private val blockPos: class_2338
) : class_437(class_2561.method_43470("Expedition Board")) {

    /**
     * Latest snapshot, set only from outside this class. While it is null, the drawing pass shows
     * just the frame and a connecting message, and the click and scroll handlers pass straight to
     * super.
     */
    var syncedState: SyncStatePayload? = null

    /**
     * Index into the list returned by getSortedExpeditions, not into state.availableExpeditions,
     * so it depends on the current hide/sort preferences. -1 means nothing is selected, and every
     * reader uses getOrNull, so an out-of-range value behaves as no selection.
     */
    private var selectedExpeditionIndex = -1
    /**
     * Uuids picked in the grid. They are kept across filter and search changes, so a pokemon
     * hidden by the filter is still counted in the estimates and sent on start. The set is cleared
     * by the Clear button, by selectBestPokemon before it refills, and after a start is sent.
     */
    private val selectedPokemonUuids = mutableSetOf<UUID>()
    /**
     * First visible expedition card. It is clamped only in the scroll handler and reset to 0 when
     * a list toggle changes the order or contents.
     */
    private var expeditionScrollOffset = 0
    /**
     * First visible grid row (a row index, not a pokemon index). It is clamped into 0..maxScroll
     * on every grid draw and reset to 0 whenever the search text or the type filter changes.
     */
    private var pokemonScrollOffset = 0
    private var searchQuery = ""
    /**
     * Empty means no type filter. Otherwise it holds one of the type strings found on the party,
     * matched case-insensitively against each pokemon's types.
     */
    private var typeFilter = ""
    /**
     * While true, the key and char handlers swallow all input. Most clicks elsewhere on the board
     * clear it again.
     */
    private var searchFocused = false
    private var errorMessage = ""
    /**
     * Wall-clock millisecond deadline for errorMessage. The drawing pass shows the message until
     * then and clears it on the first pass after.
     */
    private var errorTimer = 0L
    private var lastDelta = 0f
    // Per-pokemon FloatingState used by the model renderer in tryRenderPokemonModel below.
    private val pokemonRenderStates = mutableMapOf<UUID, FloatingState>()

    // Cleared once TypeIcon rendering fails; type chips then fall back to text.
    private var typeIconCompatible = true

    // ── Layout constants ──
    private val guiWidth = 340
    /**
     * The panel is a fixed 340×240 whatever the screen size. Every section offset below is
     * computed from guiLeft/guiTop plus constants sized to these two values.
     */
    private val guiHeight = 240
    /**
     * Top-left corner, set in method_25426 by centring the fixed size in field_22789 ×
     * field_22790. A 640×360 area gives guiLeft (640 - 340) / 2 = 150 and guiTop (360 - 240) / 2 =
     * 60.
     */
    private var guiLeft = 0
    private var guiTop = 0

    // Pokemon grid
    private val pokeCellW = 36              // 5 columns
    private val pokeCellH = 36              // 3 visible rows × 36 = 108px
    /**
     * Cells are drawn 2 px smaller (34×34) so neighbours keep a gap, while hit tests divide by the
     * full 36. Every grid index in this class is (row + pokemonScrollOffset) * pokeCols + col.
     */
    private val pokeCols = 5
    private val pokeVisibleRows = 3

    // Expedition list
    private val expLineH = 34               // 34px per card — room for the type/duration row
    private val expVisibleCount = 5

    // Hit-rects (populated during render, used by input handlers + tooltips)
    private var expContentRect = Rect(0, 0, 0, 0)
    /**
     * Each rect is replaced on every drawing pass, so before the first pass they are all zero.
     * Rect.contains is inclusive on both ends: a zero rect still matches the single point (0,0),
     * and touching rects share their edge pixel. In shared spots like these, the order of the
     * checks in the click handler decides which one wins.
     */
    private var pokeGridRect = Rect(0, 0, 0, 0)
    private var filterBarRect = Rect(0, 0, 0, 0)
    private var selectionBarRect = Rect(0, 0, 0, 0)
    private var goButtonRect = Rect(0, 0, 0, 0)
    private var rewardPanelRect = Rect(0, 0, 0, 0)
    private var activeExpRect = Rect(0, 0, 0, 0)
    private var modeTextRect = Rect(0, 0, 0, 0)
    /**
     * Set to the zero rect when the button is not drawn. Its click check also requires w > 0, so a
     * hidden button cannot react at (0,0).
     */
    private var upgradeButtonRect = Rect(0, 0, 0, 0)
    /**
     * Zero when no augments are enabled. drawAugmentTooltip checks w > 0 before testing the point,
     * for the same reason.
     */
    private var augmentRect = Rect(0, 0, 0, 0)
    private var augmentButtonRect = Rect(0, 0, 0, 0)
    /**
     * Used only by drawXpBarTooltip to decide whether the cursor is over the bar.
     */
    private var xpBarRect = Rect(0, 0, 0, 0)
    /**
     * Both header toggles are 12×10 and are recreated by drawExpeditionHeaderToggles on every
     * pass.
     */
    private var hideLockedBtnRect = Rect(0, 0, 0, 0)
    private var sortOrderBtnRect = Rect(0, 0, 0, 0)
    /**
     * Makes the augment panel modal. While true, every click is consumed by the panel branch, the
     * regular tooltips are skipped, and scrolling over the panel moves only its list.
     */
    private var augmentPanelOpen = false
    /**
     * Updated only while the panel is drawn, so it keeps the last open position. The click handler
     * reads it only while augmentPanelOpen is true.
     */
    private var augmentPanelRect = Rect(0, 0, 0, 0)
    /**
     * Index of the first visible augment entry. Opening the panel resets it to 0, and scrolling
     * clamps it to allAugments.size minus the visible count.
     */
    private var augmentPanelScroll = 0
    /**
     * Row height shared by panel drawing, hit testing and the scroll limit. With the 142 px list
     * area it gives 142 / 22 = 6 visible entries.
     */
    private val augmentEntryHeight = 22

    /**
     * Width of the ✕ button at the right end of each running-expedition row. The drawing code and
     * the click handler both place it at rect.x + rect.w - cancelBtnW, so both depend on this one
     * value.
     */
    private val cancelBtnW = 9

    /**
     * Runs the super setup, then centres the panel and makes sure ClientUiPrefs has loaded, so the
     * hide/sort flags are ready when the expedition list is built.
     */
    override fun method_25426() {
        super.method_25426()
        guiLeft = (field_22789 - guiWidth) / 2
        guiTop = (field_22790 - guiHeight) / 2
        ClientUiPrefs.ensureLoaded()
    }

    override fun method_25421(): Boolean = false

    override fun method_25393() {
        super.method_25393()
        ScreenInputUtil.suppressMovementKeys()
    }

    /**
     * The close payload is sent only when method_1562() returns non-null. super.method_25419 runs
     * in both cases.
     */
    override fun method_25419() {
        if (class_310.method_1551().method_1562() != null) {
            ClientPlatforms.get().sendToServer(CloseBoardPayload(blockPos))
        }
        super.method_25419()
    }

    /**
     * Draws the whole board in a fixed order. First come the frame and title. Once a snapshot
     * exists, it draws the stats bar, the expedition list, the filter bar, the grid, the selection
     * bar, the active list and the inbox, and last the overlays. Each section both draws and
     * records its hit rect, so the click, scroll and tooltip code sees real positions only after
     * at least one full pass.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        lastDelta = delta   // keep latest delta so the pokemon model animation ticks
        method_25420(context, mouseX, mouseY, delta)

        val x = guiLeft
        val y = guiTop
        val tierColor = getTierColor()

        // ── Background ──
        context.method_25294(x, y, x + guiWidth, y + guiHeight, 0xEE1A1A2E.toInt())
        // Border
        drawThickBorder(context, x, y, guiWidth, guiHeight, tierColor, 2)
        // Title bar
        context.method_25294(x + 2, y + 2, x + guiWidth - 2, y + 16, 0xCC000000.toInt())
        // The title is built from the constructor tier through getTierName, so it keeps the tier
        // the screen was opened with even if a later snapshot reports a different board tier.
        val titleStr = class_2561.method_43471("gui.cobblemon_expeditions.expedition_board").string
        val fullTitle = "${getTierName()} $titleStr"
        val titleW = field_22793.method_1727(fullTitle)
        context.method_51433(field_22793, fullTitle, x + (guiWidth - titleW) / 2, y + 4, tierColor, true)

        // Without a snapshot the pass stops after the frame and title. No hit rect is set, so they
        // keep their earlier values, which are all zero on first open.
        val state = syncedState ?: run {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.connecting").string, x + guiWidth / 2 - 30, y + guiHeight / 2 - 4, 0xAAAAAA, true)
            return
        }

        // ── STATS BAR (y+17, h=18) ──
        drawStatsBar(context, state, x + 2, y + 17, guiWidth - 4)

        // ── TOP SECTION: Expedition list + Pokemon grid side by side ──
        val topY = y + 36
        // The vertical budget is: list and grid in y+36..y+170, the selection bar in y+172..y+190,
        // and the bottom row from y+192.
        val topH = 134   // fits between y+36 and y+170
        val colGap = 4

        // Left panel: Expedition list (width 148)
        val expW = 148
        val expX = x + 4
        // The section label is trimmed to expW - 34 so it stops before the two 12-px header
        // toggles drawn at the right end of the same row.
        drawSection(context, expX, topY, expW, topH, field_22793.method_27523(class_2561.method_43471("gui.cobblemon_expeditions.available_expeditions").string, expW - 34), tierColor)
        drawExpeditionHeaderToggles(context, expX, topY, expW)

        // Content starts 12 px below the section top to clear the label. With topH 134 it is 120
        // px high, which fits 120 / 34 = 3 whole expedition cards.
        val expContentY = topY + 12
        val expContentH = topH - 14
        expContentRect = Rect(expX + 2, expContentY, expW - 4, expContentH)
        drawAvailableExpeditions(context, state, expContentRect)

        // Right panel: Filter + Pokemon grid
        val pokeX = expX + expW + colGap
        // pokeW is the width left after the list, the two 4-px outer margins and the gap: 340 -
        // 148 - 12 = 180.
        val pokeW = guiWidth - expW - 12
        drawSection(context, pokeX, topY, pokeW, topH, class_2561.method_43471("gui.cobblemon_expeditions.select_pokemon").string, tierColor)

        val filterY = topY + 12
        filterBarRect = Rect(pokeX + 2, filterY, pokeW - 4, 10)
        drawFilterBar(context, filterBarRect)

        val gridY = filterY + 12
        val gridH = topH - 26
        // The grid starts under the 10-px filter bar. Its height is capped at three 36-px rows,
        // here exactly the 108 px that gridH allows.
        val gridActualH = (pokeVisibleRows * pokeCellH).coerceAtMost(gridH)
        pokeGridRect = Rect(pokeX + 2, gridY, pokeW - 4, gridActualH)
        drawPokemonGrid(context, state, pokeGridRect)

        // ── SELECTION BAR (below top section) ──
        val selY = topY + topH + 2
        val selH = 18
        selectionBarRect = Rect(x + 4, selY, guiWidth - 8, selH)
        drawSelectionBar(context, state, selectionBarRect, tierColor)

        // ── BOTTOM SECTION: Active expeditions + Reward inbox ──
        val botY = selY + selH + 2
        // botH subtracts everything above it plus 10 px of padding: 240 - 36 - 134 - 18 - 10 = 42
        // px. Each half is (340 - 12) / 2 = 164 px wide.
        val botH = guiHeight - (topY - y) - topH - selH - 10
        val halfW = (guiWidth - 12) / 2

        // Active expeditions (left half)
        drawSection(context, x + 4, botY, halfW, botH, class_2561.method_43471("gui.cobblemon_expeditions.active_expeditions").string, tierColor)
        // Active-list content sits 12 px below its label, leaving 42 - 14 = 28 px. A row is drawn
        // only while rowY + 10 stays inside, so rows at 0 and 10 fit and a third, which would end
        // at 30, does not.
        activeExpRect = Rect(x + 4 + 2, botY + 12, halfW - 4, botH - 14)
        drawActiveExpeditions(context, state, activeExpRect)

        // Reward inbox (right half)
        val rewX = x + 4 + halfW + 4
        drawSection(context, rewX, botY, halfW, botH, class_2561.method_43471("gui.cobblemon_expeditions.reward_inbox").string, tierColor)
        // The inbox has the same 28 px. With 12-px rows, rows at 0 and 12 fit, and a third would
        // end at 36.
        rewardPanelRect = Rect(rewX + 2, botY + 12, halfW - 4, botH - 14)
        drawRewardInbox(context, state, rewardPanelRect)

        // ── Augment Panel Overlay (rendered at z=500) ──
        context.method_51448().method_22903()
        context.method_51448().method_22904(0.0, 0.0, 500.0)
        drawAugmentPanel(context, state, mouseX, mouseY)
        context.method_51448().method_22909()

        // ── Tooltips (rendered at z=600 to avoid clipping) ──
        context.method_51448().method_22903()
        context.method_51448().method_22904(0.0, 0.0, 600.0)
        // While the augment panel is open, only the augment tooltip is drawn. The list, grid, mode
        // and XP tooltips therefore do not show through the modal panel.
        if (!augmentPanelOpen) {
            drawExpeditionTooltip(context, state, mouseX, mouseY)
            drawHeaderToggleTooltips(context, mouseX, mouseY)
            drawPokemonTooltip(context, state, mouseX, mouseY)
            drawModeTooltip(context, state, mouseX, mouseY)
            drawXpBarTooltip(context, state, mouseX, mouseY)
        }
        drawAugmentTooltip(context, state, mouseX, mouseY)
        context.method_51448().method_22909()

        // ── Error overlay ──
        if (errorMessage.isNotEmpty() && System.currentTimeMillis() < errorTimer) {
            context.method_51448().method_22903()
            context.method_51448().method_22904(0.0, 0.0, 700.0)
            val errW = field_22793.method_1727(errorMessage) + 12
            val errX = x + (guiWidth - errW) / 2
            val errY = selY - 12
            context.method_25294(errX, errY, errX + errW, errY + 11, 0xDD440000.toInt())
            context.method_49601(errX, errY, errW, 11, 0xFFFF3333.toInt())
            context.method_51433(field_22793, errorMessage, errX + 6, errY + 2, 0xFF5555, true)
            context.method_51448().method_22909()
        } else if (errorMessage.isNotEmpty()) {
            errorMessage = ""
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // STATS BAR — rank, slots, XP, mode and augments
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawStatsBar(context: class_332, state: SyncStatePayload, sx: Int, sy: Int, sw: Int) {
        // Fills an 18-px strip with two 9-px text rows. Row 1 holds the rank, the XP bar and the
        // slot count. Row 2 holds the mode selector, the enabled-augment count, and the upgrade
        // and augment buttons. It also refreshes xpBarRect, modeTextRect, augmentButtonRect,
        // upgradeButtonRect and augmentRect for input and tooltips.
        context.method_25294(sx, sy, sx + sw, sy + 18, 0x88000000.toInt())

        // Row 1: Rank + Slots + XP bar
        val row1Y = sy + 1
        val rankStr = class_2561.method_43469("gui.cobblemon_expeditions.rank", state.expeditionRank).string
        context.method_51433(field_22793, rankStr, sx + 3, row1Y, 0xFFFF55, true)
        val rankW = field_22793.method_1727(rankStr)

        val slotsStr = class_2561.method_43469("gui.cobblemon_expeditions.slots", state.activeExpeditions.size, state.maxSlots).string
        val slotsW = field_22793.method_1727(slotsStr)
        context.method_51433(field_22793, slotsStr, sx + sw - slotsW - 3, row1Y, 0xCCCCCC, true)

        // XP bar fill in middle
        val xpBarX = sx + rankW + 7
        // The bar takes the width the rank and slot strings leave, minus 16 px of spacing, but
        // never less than 30 px.
        val xpBarW = (sw - rankW - slotsW - 16).coerceAtLeast(30)
        context.method_25294(xpBarX, row1Y, xpBarX + xpBarW, row1Y + 7, 0xFF333333.toInt())
        // The fill is the XP fraction of the bar width, truncated and capped at the full width: 50
        // of 200 XP on a 100-px bar fills 25 px. A zero or negative rankXPForNext skips the fill,
        // which also avoids dividing by zero.
        if (state.rankXPForNext > 0) {
            val fill = ((state.rankXP.toFloat() / state.rankXPForNext) * xpBarW).toInt().coerceAtMost(xpBarW)
            context.method_25294(xpBarX, row1Y, xpBarX + fill, row1Y + 7, 0xFF44AA44.toInt())
        }
        val xpStr = "${state.rankXP}/${state.rankXPForNext}"
        context.method_51433(field_22793, xpStr, xpBarX + 2, row1Y, 0xFFFFFF, true)

        // Store the xp bar rect for tooltip hit detection
        xpBarRect = Rect(xpBarX, row1Y, xpBarW, 7)

        // Row 2: Mode selector + Augments button + Upgrade button
        val row2Y = sy + 10
        // A blank selectedModeName falls back to a translation key built from the mode
        // identifier's path (method_12832). That key goes through displayString like any name
        // supplied by the server.
        val curMode = state.selectedModeName.ifBlank { "mode.cobblemon_expeditions.${state.selectedMode.method_12832()}" }
        val modeName = displayString(curMode)
        val modeStr = class_2561.method_43469("gui.cobblemon_expeditions.mode", modeName).string
        val modeColor = 0xAAAAFF
        context.method_51433(field_22793, modeStr, sx + 3, row2Y, modeColor, true)
        val modeW = field_22793.method_1727(modeStr)

        // Switch arrows — compact
        val arrowStr = "◀ ▶"
        val arrowX = sx + 3 + modeW + 4
        val arrowW = field_22793.method_1727(arrowStr)
        // Hover highlight for mode text
        val mc = class_310.method_1551()
        // drawStatsBar is not passed the mouse position, so it derives one from field_1729 scaled
        // by the window ratios shown. That position is used only to tint the mode text and arrows
        // on hover.
        val mouseGuiX = (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4489()).toInt()
        val mouseGuiY = (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4506()).toInt()
        // The hover rect covers the mode text, a 4-px gap, the arrows and 2 px more, starting one
        // pixel above the text row. modeTextRect below repeats the same area for clicks and
        // tooltips.
        val modeHoverRect = Rect(sx + 3, row2Y - 1, modeW + 4 + arrowW + 2, 10)
        val isModeHover = modeHoverRect.contains(mouseGuiX, mouseGuiY)
        val arrowColor = if (isModeHover) 0xAAAAFF else 0x666688
        context.method_51433(field_22793, arrowStr, arrowX, row2Y, arrowColor, true)
        // On hover the mode text is drawn a second time, in a lighter colour, over the first.
        if (isModeHover) {
            context.method_51433(field_22793, modeStr, sx + 3, row2Y, 0xCCCCFF, true)
        }
        modeTextRect = Rect(sx + 3, row2Y - 1, modeW + 4 + arrowW + 2, 10)

        // Augments button
        val augBtnStr = class_2561.method_43471("gui.cobblemon_expeditions.augment_button").string
        val augBtnW = field_22793.method_1727(augBtnStr) + 6
        // The augment button is right-aligned. The upgrade button, when shown, sits 3 px to its
        // left, so its position depends on the width of the augment label.
        val augBtnX = sx + sw - augBtnW - 2
        val augBtnColor = if (augmentPanelOpen) 0xFF55FF55.toInt() else 0xFFAA55FF.toInt()
        val augBtnBg = if (augmentPanelOpen) 0xFF334433.toInt() else 0xFF333344.toInt()
        context.method_25294(augBtnX, row2Y - 1, augBtnX + augBtnW, row2Y + 9, augBtnBg)
        context.method_49601(augBtnX, row2Y - 1, augBtnW, 10, augBtnColor)
        context.method_51433(field_22793, augBtnStr, augBtnX + 3, row2Y, augBtnColor, true)
        augmentButtonRect = Rect(augBtnX, row2Y - 1, augBtnW, 10)

        // Upgrade button (if can upgrade)
        if (state.upgradeMaterial.isNotEmpty() && state.boardTier < 5) {
            val upgradeStr = "${class_2561.method_43471("gui.cobblemon_expeditions.upgrade").string} ▲"
            val upgradeW = field_22793.method_1727(upgradeStr) + 6
            val upgradeX = augBtnX - upgradeW - 3
            context.method_25294(upgradeX, row2Y - 1, upgradeX + upgradeW, row2Y + 9, 0xFF333344.toInt())
            context.method_49601(upgradeX, row2Y - 1, upgradeW, 10, getTierColor())
            context.method_51433(field_22793, upgradeStr, upgradeX + 3, row2Y, getTierColor(), true)
            upgradeButtonRect = Rect(upgradeX, row2Y - 1, upgradeW, 10)
        } else {
            upgradeButtonRect = Rect(0, 0, 0, 0)
        }

        // Active augments indicator
        val augCount = state.enabledAugments.size
        // The ✦×N count sits 6 px after the mode arrows, and its rect drives the enabled-augment
        // tooltip.
        if (augCount > 0) {
            val augIndStr = "✦×$augCount"
            val augIndX = arrowX + arrowW + 6
            context.method_51433(field_22793, augIndStr, augIndX, row2Y, 0xAA55FF, true)
            augmentRect = Rect(augIndX, row2Y - 1, field_22793.method_1727(augIndStr), 10)
        } else {
            augmentRect = Rect(0, 0, 0, 0)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // SECTION BOX — Labeled container with border
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawSection(context: class_332, sx: Int, sy: Int, sw: Int, sh: Int, label: String, borderColor: Int) {
        // Fills the box, outlines it and writes the label 3 px in and 2 px down. Callers start
        // their content 12 px below sy to clear that label.
        context.method_25294(sx, sy, sx + sw, sy + sh, 0x88000000.toInt())
        context.method_49601(sx, sy, sw, sh, borderColor)
        // Section label
        context.method_51433(field_22793, label, sx + 3, sy + 2, borderColor, true)
    }

    /**
     * Draws nested 1-px outlines, each inset one more pixel on every side. Thickness 2 gives
     * outlines at offsets 0 and 1.
     */
    private fun drawThickBorder(context: class_332, bx: Int, by: Int, bw: Int, bh: Int, color: Int, thickness: Int) {
        for (i in 0 until thickness) {
            context.method_49601(bx + i, by + i, bw - i * 2, bh - i * 2, color)
        }
    }

    /**
     * Places the two toggles at the right of the list header: sort order at sw - 14 from the
     * section start, and hide-locked 14 px to its left. The click handler checks both rects before
     * the list rows.
     */
    private fun drawExpeditionHeaderToggles(context: class_332, sx: Int, sy: Int, sw: Int) {
        val w = 12
        val h = 10
        sortOrderBtnRect = Rect(sx + sw - w - 2, sy + 1, w, h)
        hideLockedBtnRect = Rect(sx + sw - w * 2 - 4, sy + 1, w, h)
        drawHeaderToggle(context, hideLockedBtnRect, ToggleIcon.SLASH, ClientUiPrefs.hideLockedExpeditions)
        // The sort toggle shows an up arrow in the active style when sorting ascending, and a down
        // arrow in the inactive style when descending.
        drawHeaderToggle(
            context,
            sortOrderBtnRect,
            if (ClientUiPrefs.sortPowerAscending) ToggleIcon.ARROW_UP else ToggleIcon.ARROW_DOWN,
            ClientUiPrefs.sortPowerAscending
        )
    }

    /**
     * Active and inactive toggles differ only in fill, border and glyph colour. The glyph is drawn
     * pixel by pixel inside r.
     */
    private fun drawHeaderToggle(context: class_332, r: Rect, icon: ToggleIcon, active: Boolean) {
        val bg = if (active) 0xFF334433.toInt() else 0xFF222233.toInt()
        val border = if (active) 0xFF55AA55.toInt() else 0xFF555566.toInt()
        val fg = if (active) 0xFF99FF99.toInt() else 0xFFAAAAAA.toInt()
        context.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, bg)
        context.method_49601(r.x, r.y, r.w, r.h, border)
        when (icon) {
            ToggleIcon.SLASH -> drawSlashIcon(context, r, fg)
            ToggleIcon.ARROW_UP -> drawTriangleIcon(context, r, true, fg)
            ToggleIcon.ARROW_DOWN -> drawTriangleIcon(context, r, false, fg)
        }
    }

    /**
     * Draws a 6-px diagonal from bottom-left to top-right, centred in r, one pixel per column:
     * column i is drawn at row size - 1 - i.
     */
    private fun drawSlashIcon(context: class_332, r: Rect, color: Int) {
        val size = 6
        val sx = r.x + (r.w - size) / 2
        val sy = r.y + (r.h - size) / 2
        for (i in 0 until size) {
            val px = sx + i
            val py = sy + (size - 1 - i)
            context.method_25294(px, py, px + 1, py + 1, color)
        }
    }

    /**
     * Draws a 3-row triangle 6 px wide, centred in r, with each row inset one more pixel per side.
     * Pointing up, row 0 is inset 2 (2 px wide) and row 2 is inset 0 (6 px wide). Pointing down
     * reverses the order.
     */
    private fun drawTriangleIcon(context: class_332, r: Rect, pointingUp: Boolean, color: Int) {
        val width = 6
        val height = 3
        val sx = r.x + (r.w - width) / 2
        val sy = r.y + (r.h - height) / 2
        for (row in 0 until height) {
            val inset = if (pointingUp) (height - 1 - row) else row
            context.method_25294(sx + inset, sy + row, sx + width - inset, sy + row + 1, color)
        }
    }

    /**
     * Only one toggle tooltip can show, and the else branch returns, so nothing is drawn outside
     * both rects. The hide-locked key follows the current on/off state.
     */
    private fun drawHeaderToggleTooltips(context: class_332, mouseX: Int, mouseY: Int) {
        val text = when {
            hideLockedBtnRect.contains(mouseX, mouseY) ->
                if (ClientUiPrefs.hideLockedExpeditions) {
                    "gui.cobblemon_expeditions.toggle_hide_locked.on"
                } else {
                    "gui.cobblemon_expeditions.toggle_hide_locked.off"
                }
            sortOrderBtnRect.contains(mouseX, mouseY) ->
                "gui.cobblemon_expeditions.toggle_sort"
            else -> return
        }
        context.method_51438(field_22793, class_2561.method_43471(text), mouseX, mouseY)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // AVAILABLE EXPEDITIONS LIST — Scrollable, shows name + tier + power
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawAvailableExpeditions(context: class_332, state: SyncStatePayload, rect: Rect) {
        // Uses the same sorted, filtered list as selection, clicks and tooltips, so a row index
        // here is the same value stored in selectedExpeditionIndex.
        val exps = getSortedExpeditions(state)
        if (exps.isEmpty()) {
            // If everything is filtered out (hideLocked on + all locked), say so; otherwise genuinely empty.
            val key = if (ClientUiPrefs.hideLockedExpeditions && state.availableExpeditions.isNotEmpty())
                "gui.cobblemon_expeditions.all_locked_hidden"
            else
                "gui.cobblemon_expeditions.none_available"
            context.method_51433(field_22793, class_2561.method_43471(key).string, rect.x + 2, rect.y + 2, 0x888888, false)
            return
        }

        // Each card: name + power, an optional second name line, then duration + type chips.
        val maxVisible = rect.h / expLineH
        var rowY = rect.y

        // An offset past the end draws no cards, because coerceAtMost caps the end of the range
        // below its start.
        for (i in expeditionScrollOffset until (expeditionScrollOffset + maxVisible).coerceAtMost(exps.size)) {
            if (rowY + expLineH > rect.y + rect.h) break
            val exp = exps[i]

            val isSelected = i == selectedExpeditionIndex
            val rowIsBoss = exp.isBoss
            // A boss with cooldown remaining keeps the boss background but gets the dimmer stripe
            // and name colour.
            val cooldownOnBoss = rowIsBoss && exp.bossCooldownRemaining > 0
            val rowBg = when {
                rowIsBoss && isSelected -> 0x88664422.toInt()
                rowIsBoss -> 0x44442211
                isSelected -> 0x88446644.toInt()
                else -> 0x44333333
            }
            // Each card is filled 33 px tall, so consecutive cards leave a 1-px gap.
            context.method_25294(rect.x, rowY, rect.x + rect.w, rowY + expLineH - 1, rowBg)

            // Gold left stripe marks boss expeditions so they stand out from the regular list.
            if (rowIsBoss) {
                val stripe = if (cooldownOnBoss) 0xFF884444.toInt() else 0xFFFFAA00.toInt()
                context.method_25294(rect.x, rowY, rect.x + 2, rowY + expLineH - 1, stripe)
            }

            // Color-coded tier strip on the right edge.
            context.method_25294(rect.x + rect.w - 2, rowY, rect.x + rect.w, rowY + expLineH - 1, BoardScreenText.tierColor(exp.tier))

            // Row 1: name (left, wrapped) + power requirement (right)
            val powerStr = "Pwr:${exp.requiredPower}"
            val powerW = field_22793.method_1727(powerStr)
            // Power is right-aligned 5 px from the edge, clear of the 2-px tier strip.
            context.method_51433(field_22793, powerStr, rect.x + rect.w - powerW - 5, rowY + 2, 0xFFAA55, false)

            val bossPrefix = if (rowIsBoss) "★ " else ""
            val nameColor = when {
                !rowIsBoss -> 0xFFFFFF
                cooldownOnBoss -> 0xAA6644
                else -> 0xFFAA00
            }
            val fullName = bossPrefix + displayString(exp.name)
            // The first name line gets the width left of the power label. Any rest of the name
            // gets almost the full card width on a second line at rowY + 12.
            val nameMax = rect.w - powerW - 8
            val line1 = wrapLineByWord(fullName, nameMax)
            context.method_51433(field_22793, line1, rect.x + 2, rowY + 2, nameColor, false)
            // Relies on wrapLineByWord returning a prefix of its input, since the remainder is cut
            // at line1.length. A name that fits whole skips the second line, and a remainder too
            // long for the second line is cut again by wrapLineByWord.
            if (line1.length < fullName.length) {
                val rest = fullName.substring(line1.length).trimStart()
                val clipped = wrapLineByWord(rest, rect.w - 6)
                val restColor = if (rowIsBoss) nameColor else 0xDDDDDD
                context.method_51433(field_22793, clipped, rect.x + 2, rowY + 12, restColor, false)
            }

            // Duration + type chips
            val typesY = rowY + 23
            var startX = rect.x + 2
            // Shows the effective duration that BoardPreviewMath computes for the current
            // snapshot, compacted, with a trailing space before the chips.
            val time = BoardScreenText.compactDuration(BoardPreviewMath.effectiveDurationSeconds(state, exp)) + " "
            context.method_51433(field_22793, time, startX, typesY, 0x999999, false)
            startX += field_22793.method_1727(time)
            // Each preferred type becomes either a TypeIcon, which advances 11 px, or a
            // three-letter text chip. Text is used when the name does not resolve to an
            // ElementalType, or after any earlier TypeIcon failure.
            exp.preferredTypes.forEach { type ->
                val elemType = getElementalType(type)
                if (elemType == null || !typeIconCompatible) {
                    // Unresolved types are coloured by getTypeColor. Both text paths OR in
                    // 0xFF000000 so the colour is drawn fully opaque.
                    val chipColor = (elemType?.hue ?: getTypeColor(type)) or 0xFF000000.toInt()
                    val shortName = type.take(3)
                    context.method_51433(field_22793, shortName, startX, typesY, chipColor, false)
                    startX += field_22793.method_1727(shortName) + 2
                } else {
                    // The first throw clears typeIconCompatible for the rest of the screen's life.
                    // The failing chip is redrawn as text so the row stays complete.
                    try {
                        TypeIcon(startX, typesY - 1, elemType, small = true).render(context)
                        startX += 11
                    } catch (e: Throwable) {
                        typeIconCompatible = false
                        context.method_51433(field_22793, type.take(3), startX, typesY, elemType.hue or 0xFF000000.toInt(), false)
                        startX += field_22793.method_1727(type.take(3)) + 2
                    }
                }
            }

            // Dark wash over rank-locked rows
            if (isRankLocked(state, exp)) {
                context.method_25294(rect.x, rowY, rect.x + rect.w, rowY + expLineH - 1, 0x77000000)
            }
            rowY += expLineH
        }

        // Scroll indicators
        if (expeditionScrollOffset > 0) {
            context.method_51433(field_22793, "^", rect.x + rect.w - 8, rect.y, 0x888888, false)
        }
        if (expeditionScrollOffset + maxVisible < exps.size) {
            context.method_51433(field_22793, "v", rect.x + rect.w - 8, rect.y + rect.h - 8, 0x888888, false)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // FILTER BAR — Type filter + search
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawFilterBar(context: class_332, rect: Rect) {
        // From the left, the bar holds a type label area (clicks in fx..fx+64), the search box at
        // fx+66 that is fw - 112 wide, Best at fw - 46 and Clear at fw - 22, all 10 px high. The
        // click handler repeats these offsets, so both places must change together. With fw = 176,
        // the search box spans fx+66..fx+130 and Best starts at fx+130.
        val fx = rect.x
        val fy = rect.y
        val fw = rect.w

        // Type filter label
        if (typeFilter.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.type_all").string, fx, fy + 1, 0xAAAAFF, false)
        } else {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.type_label").string, fx, fy + 1, 0xAAAAFF, false)
            val elemType = getElementalType(typeFilter)
            if (elemType != null) {
                // If the icon throws, the flag flips before the name is drawn, so this same pass
                // already uses the narrower text offset of 29.
                if (typeIconCompatible) {
                    try {
                        TypeIcon(fx + 29, fy - 1, elemType, small = true).render(context)
                    } catch (e: Throwable) {
                        typeIconCompatible = false
                    }
                }
                val typeColor = elemType.hue or 0xFF000000.toInt()
                context.method_51433(field_22793, getTranslatedTypeName(typeFilter), fx + if (typeIconCompatible) 41 else 29, fy + 1, typeColor, false)
            } else {
                val typeColor = getTypeColor(typeFilter) or 0xFF000000.toInt()
                context.method_51433(field_22793, typeFilter, fx + 29, fy + 1, typeColor, false)
            }
        }

        // Search box
        val sbX = fx + 66
        val sbW = fw - 112
        context.method_25294(sbX, fy, sbX + sbW, fy + 10, if (searchFocused) 0xFF333355.toInt() else 0xFF222233.toInt())
        context.method_49601(sbX, fy, sbW, 10, 0xFF555577.toInt())
        // Placeholder text shows only when the box is empty and unfocused. While focused, a
        // trailing underscore marks the typing position. The query text is not trimmed to the box
        // width.
        val searchDisplay = if (searchQuery.isEmpty() && !searchFocused) class_2561.method_43471("gui.cobblemon_expeditions.search").string else searchQuery + if (searchFocused) "_" else ""
        val searchColor = if (searchQuery.isEmpty() && !searchFocused) 0x666666 else 0xDDDDDD
        context.method_51433(field_22793, searchDisplay, sbX + 2, fy + 1, searchColor, false)

        // Best button
        val bestX = fx + fw - 46
        context.method_25294(bestX, fy, bestX + 22, fy + 10, 0xFF334433.toInt())
        context.method_49601(bestX, fy, 22, 10, 0xFF55AA55.toInt())
        context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.best").string, bestX + 2, fy + 1, 0x55FF55, false)

        // Clear button
        val clearX = fx + fw - 22
        context.method_25294(clearX, fy, clearX + 20, fy + 10, 0xFF443333.toInt())
        context.method_49601(clearX, fy, 20, 10, 0xFFAA5555.toInt())
        context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.clear").string, clearX + 2, fy + 1, 0xFF5555, false)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // POKEMON GRID — Scrollable grid with type coloring
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawPokemonGrid(context: class_332, state: SyncStatePayload, rect: Rect) {
        // Draws the filtered list in rows of five, starting at pokemonScrollOffset. The offset is
        // clamped here, so a shorter list after filtering never leaves the view past its end.
        val pokemon = getFilteredPokemon(state)
        if (pokemon.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.no_pokemon").string, rect.x + 2, rect.y + 4, 0x888888, false)
            return
        }

        // Ceiling division: 11 pokemon give (11 + 4) / 5 = 3 rows, so with 3 visible rows
        // maxScroll is 0. 16 pokemon give 4 rows and maxScroll 1.
        val totalRows = (pokemon.size + pokeCols - 1) / pokeCols
        val visibleRows = rect.h / pokeCellH
        val maxScroll = (totalRows - visibleRows).coerceAtLeast(0)
        pokemonScrollOffset = pokemonScrollOffset.coerceIn(0, maxScroll)

        for (row in 0 until visibleRows) {
            for (col in 0 until pokeCols) {
                // With offset 2, row 1 and column 3, the cell shows entry (1 + 2) * 5 + 3 = 18.
                // The tooltip and click code use the same formula.
                val idx = (row + pokemonScrollOffset) * pokeCols + col
                // This break leaves only the column loop. Every later row starts further past the
                // end, so those rows break at their first column.
                if (idx >= pokemon.size) break
                val poke = pokemon[idx]
                val cx = rect.x + col * pokeCellW
                val cy = rect.y + row * pokeCellH
                if (cy + pokeCellH > rect.y + rect.h) break
                drawPokemonCell(context, poke, cx, cy)
            }
        }

        // Scroll indicators
        if (pokemonScrollOffset > 0) context.method_51433(field_22793, "^", rect.x + rect.w - 8, rect.y, 0x888888, false)
        if (pokemonScrollOffset < maxScroll) context.method_51433(field_22793, "v", rect.x + rect.w - 8, rect.y + rect.h - 8, 0x888888, false)
    }

    /**
     * Draws one 34×34 cell in three steps. First come the background and outline, chosen by lock,
     * selection or types. Then the model, or a name if the model fails. Last the text overlays.
     * Lock takes precedence over selection for both colours.
     */
    private fun drawPokemonCell(context: class_332, poke: SyncStatePayload.PartyPokemonInfo, cx: Int, cy: Int) {
        val isSelected = poke.uuid in selectedPokemonUuids
        val isLocked = poke.locked
        val w = pokeCellW - 2
        val h = pokeCellH - 2

        // Background by lock/selection state
        val bg = when {
            isLocked -> 0xAA442222.toInt()
            isSelected -> 0xAA224422.toInt()
            else -> 0x66333333
        }
        context.method_25294(cx, cy, cx + w, cy + h, bg)

        if (isLocked) {
            context.method_49601(cx, cy, w, h, 0xFFAA3333.toInt())
        } else if (isSelected) {
            context.method_49601(cx, cy, w, h, 0xFF33AA33.toInt())
        } else if (poke.types.size >= 2) {
            val c1 = getTypeColor(poke.types[0]) or 0xFF000000.toInt()
            val c2 = getTypeColor(poke.types[1]) or 0xFF000000.toInt()
            // Blend: draw two color bands
            val mid = cx + w / 2
            context.method_25294(cx, cy, mid, cy + 1, c1)
            context.method_25294(mid, cy, cx + w, cy + 1, c2)
            context.method_25294(cx, cy + h - 1, mid, cy + h, c1)
            context.method_25294(mid, cy + h - 1, cx + w, cy + h, c2)
            context.method_25294(cx, cy, cx + 1, cy + h, c1)
            context.method_25294(cx + w - 1, cy, cx + w, cy + h, c2)
        } else if (poke.types.isNotEmpty()) {
            context.method_49601(cx, cy, w, h, getTypeColor(poke.types[0]) or 0xFF000000.toInt())
        } else {
            context.method_49601(cx, cy, w, h, 0xFF555555.toInt())
        }

        // Render the 3D model scissored to the cell; show the species name if that fails.
        val modelRendered = tryRenderPokemonModel(context, poke, cx, cy, w, h)
        // The fallback label is the translated species name cut to five characters, coloured by
        // lock or selection state.
        if (!modelRendered) {
            val nameColor = if (isLocked) 0xFF5555 else if (isSelected) 0x55FF55 else 0xDDDDDD
            context.method_51433(field_22793, getTranslatedSpeciesName(poke.speciesId, poke.speciesName).take(5), cx + 2, cy + 2, nameColor, false)
        }

        // Overlays at z=100 so they sit above the model: level, lock mark,
        // hazard-counter star and fatigue dots.
        context.method_51448().method_22903()
        context.method_51448().method_22904(0.0, 0.0, 100.0)
        context.method_51433(field_22793, "Lv${poke.level}", cx + 2, cy + h - 10, 0xCCCCCC, false)
        if (isLocked) {
            context.method_51433(field_22793, "✖", cx + w - 9, cy + 2, 0xFF3333, true)
        }
        // The ★ needs both a selected expedition and an unlocked pokemon. BoardPreviewMath decides
        // whether the pokemon counters any of that expedition's hazards.
        val selExp = currentlySelectedExpedition()
        if (!isLocked && selExp != null && pokemonMitigatesAny(poke, selExp)) {
            context.method_51433(field_22793, "★", cx + w - 9, cy + h - 19, 0xFFD700, true)
        }
        val state = syncedState
        // Dots appear only when the snapshot enables fatigue. maxF clamps maxFatigue into 1..5, so
        // at most five dots show. With maxFatigue 4, totalW = 4 * 4 - 1 = 15 and the dots start
        // (34 - 15) / 2 = 9 px in.
        if (state != null && state.fatigueEnabled) {
            val maxF = state.maxFatigue.coerceAtLeast(1).coerceAtMost(5)
            val totalDots = 5.coerceAtMost(maxF)
            val dotW = 3
            val gap = 1
            val totalW = totalDots * (dotW + gap) - gap
            val startX = cx + (w - totalW) / 2
            val dotY = cy + 2
            for (d in 0 until totalDots) {
                val dx = startX + d * (dotW + gap)
                val color = when {
                    // All filled dots share one colour, chosen from the whole fatigue level. With
                    // maxF 4: level 4 takes the first colour, level 3 (>= maxF - 1) the second,
                    // level 2 (>= 4 / 2) the third, and level 1 the last. A level above maxF still
                    // fills every dot.
                    d < poke.fatigueLevel -> when {
                        poke.fatigueLevel >= maxF -> 0xFFFF0000.toInt()
                        poke.fatigueLevel >= maxF - 1 -> 0xFFFF6600.toInt()
                        poke.fatigueLevel >= maxF / 2 -> 0xFFFFCC00.toInt()
                        else -> 0xFF88CC00.toInt()
                    }
                    else -> 0xFF555555.toInt()
                }
                context.method_25294(dx, dotY, dx + dotW, dotY + dotW, color)
            }
        }
        context.method_51448().method_22909()
    }

    /**
     * Returns the Boolean that ProfilePokemonRenderer.draw returns. It returns false when the
     * species id does not parse, when no species matches it, or when anything throws; the caller
     * then draws the name instead.
     */
    private fun tryRenderPokemonModel(context: class_332, poke: SyncStatePayload.PartyPokemonInfo, cx: Int, cy: Int, cw: Int, ch: Int): Boolean {
        return try {
            val speciesId = class_2960.method_12829(poke.speciesId) ?: return false
            val species = PokemonSpecies.getByIdentifier(speciesId) ?: return false
            val renderable = RenderablePokemon(species, poke.aspects.toSet())
            // FloatingState is kept per uuid across passes, so each pokemon's model keeps its own
            // state between calls. Entries are never removed from this map anywhere in this class.
            val state = pokemonRenderStates.getOrPut(poke.uuid) { FloatingState() }
            val matrices = context.method_51448()
            matrices.method_22903()
            // The clip area is the cell inset by 1 px, which keeps the scaled model inside the
            // border.
            context.method_44379(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1)
            try {
                // The model origin is at the cell's horizontal centre and a quarter of (ch - 10)
                // down; for ch 34 that is cy + 6. It is then scaled 2.5× in x and y and turned 13°
                // about X and 35° about Y.
                matrices.method_22904(cx + cw / 2.0, cy + (ch - 10) * 0.25, 0.0)
                matrices.method_22905(2.5f, 2.5f, 1.0f)
                val rotation = Quaternionf().rotationXYZ(Math.toRadians(13.0).toFloat(), Math.toRadians(35.0).toFloat(), 0.0f)
                ProfilePokemonRenderer.draw(renderable, matrices, rotation, state, lastDelta, 4.5f)
            } finally {
                matrices.method_22909()
                context.method_44380()
            }
        } catch (e: Throwable) {
            false
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // SELECTION BAR — Shows selected info + GO button
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawSelectionBar(context: class_332, state: SyncStatePayload, rect: Rect, tierColor: Int) {
        // Shows the selected count against maxPartySize, the estimated power against the
        // requirement, the estimated success and a GO button. With no valid selection it shows a
        // prompt and returns, leaving goButtonRect where it was. A click there then reaches
        // tryStartExpedition, which returns at once because nothing is selected.
        context.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, 0x88000000.toInt())
        context.method_49601(rect.x, rect.y, rect.w, rect.h, tierColor)

        val selExp = getSortedExpeditions(state).getOrNull(selectedExpeditionIndex)
        if (selExp == null) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.select_expedition").string, rect.x + 4, rect.y + 5, 0x888888, false)
            return
        }

        val count = selectedPokemonUuids.size
        val selectedText = class_2561.method_43469("gui.cobblemon_expeditions.selected", count, selExp.maxPartySize).string
        context.method_51433(field_22793, selectedText, rect.x + 4, rect.y + 5, 0xCCCCCC, false)

        // Both estimates come from BoardPreviewMath using the current uuid set, so they refresh on
        // every pass as pokemon are toggled.
        val totalPower = estimatePower(state, selExp)
        val powerOk = totalPower >= selExp.requiredPower
        val powerStr = class_2561.method_43469("gui.cobblemon_expeditions.power", totalPower, selExp.requiredPower).string
        val powerColor = if (powerOk) 0x55FF55 else 0xFF5555
        context.method_51433(field_22793, powerStr, rect.x + 120, rect.y + 5, powerColor, false)

        // Success chance indicator
        val chance = estimateSuccessRate(state, selExp)
        val chanceStr = class_2561.method_43469("gui.cobblemon_expeditions.success_chance", chance).string
        // Success bands are 90 and above, 60–89, 30–59 and below 30, each with its own colour.
        val chanceColor = when {
            chance >= 90 -> 0x55FF55
            chance >= 60 -> 0xFFFF55
            chance >= 30 -> 0xFFAA00
            else -> 0xFF5555
        }
        // The chance text starts 4 px after the power text, so it moves with the width of the
        // power string.
        val chanceX = rect.x + 120 + field_22793.method_1727(powerStr) + 4
        context.method_51433(field_22793, chanceStr, chanceX, rect.y + 5, chanceColor, false)

        // GO button
        val minSize = selExp.minPartySize
        // canGo only tints the button; any click on GO still reaches tryStartExpedition. That
        // method runs the full list of checks, including the rank lock, boss cooldown and fatigue
        // checks this tint does not look at.
        val canGo = count in minSize..selExp.maxPartySize &&
                powerOk &&
                state.activeExpeditions.size < state.maxSlots
        // GO is 30 px wide, placed 4 px from the right and inset 2 px vertically, so for selH 18
        // it is 14 px high.
        val goX = rect.x + rect.w - 34
        val goY = rect.y + 2
        val goH = rect.h - 4
        val goBg = if (canGo) 0xFF225522.toInt() else 0xFF333333.toInt()
        val goBorder = if (canGo) 0xFF44CC44.toInt() else 0xFF555555.toInt()
        context.method_25294(goX, goY, goX + 30, goY + goH, goBg)
        context.method_49601(goX, goY, 30, goH, goBorder)
        context.method_51433(field_22793, "GO!", goX + 6, goY + 3, if (canGo) 0x55FF55 else 0x666666, true)
        goButtonRect = Rect(goX, goY, 30, goH)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ACTIVE EXPEDITIONS — Status display
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawActiveExpeditions(context: class_332, state: SyncStatePayload, rect: Rect) {
        // Draws one 10-px row per active expedition, in snapshot order, until the panel height
        // runs out. Rows that do not fit are not drawn, and the cancel click code stops at the
        // same row.
        if (state.activeExpeditions.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.none").string, rect.x + 2, rect.y + 2, 0x888888, false)
            return
        }

        var rowY = rect.y
        for (exp in state.activeExpeditions) {
            if (rowY + 10 > rect.y + rect.h) break
            val name = displayString(exp.expeditionName)
            val modeSymbol = getModeSymbol(exp.modeAtStart)
            val fullLabel = "$name ($modeSymbol)"
            // Zero or negative remaining time reads as done and hides the cancel button.
            val timeStr = if (exp.remainingSeconds <= 0) {
                class_2561.method_43471("gui.cobblemon_expeditions.done").string
            } else {
                formatTime(exp.remainingSeconds)
            }
            val timeColor = if (exp.remainingSeconds <= 0) 0x55FF55 else 0xCCCCCC
            // Cancel button (if running)
            val showCancel = exp.remainingSeconds > 0
            val cancelX = rect.x + rect.w - cancelBtnW
            if (showCancel) {
                context.method_25294(cancelX, rowY - 1, cancelX + cancelBtnW, rowY + 9, 0xFF552222.toInt())
                context.method_49601(cancelX, rowY - 1, cancelBtnW, 10, 0xFFAA5555.toInt())
                context.method_51433(field_22793, "✕", cancelX + 2, rowY, 0xFFAAAA, false)
            }

            // successChance is a fraction shown truncated: 0.756 becomes 75%.
            val detail = "$timeStr (${(exp.successChance * 100).toInt()}%)"
            val detailW = field_22793.method_1727(detail)
            val rightX = if (showCancel) cancelX - 2 else rect.x + rect.w - 2
            // The label gets the width left of the detail text (and of the cancel button when
            // shown), and method_27523 trims it to that width.
            val availW = rightX - detailW - rect.x - 4
            val displayName = field_22793.method_27523(fullLabel, availW)
            context.method_51433(field_22793, displayName, rect.x + 2, rowY, 0xAAFFAA, false)
            context.method_51433(field_22793, detail, rightX - detailW, rowY, timeColor, false)
            rowY += 10
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // REWARD INBOX — Unclaimed rewards
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawRewardInbox(context: class_332, state: SyncStatePayload, rect: Rect) {
        // Draws rows 12 px apart, each with an outcome-coloured label and a claim button as wide
        // as the claim text plus 4. The click handler recomputes claimW and the row positions the
        // same way.
        if (state.rewardInbox.isEmpty()) {
            context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.none").string, rect.x + 2, rect.y + 2, 0x888888, false)
            return
        }

        val claimText = class_2561.method_43471("gui.cobblemon_expeditions.claim_reward").string
        val claimW = field_22793.method_1727(claimText) + 4
        var rowY = rect.y

        for (reward in state.rewardInbox) {
            if (rowY + 12 > rect.y + rect.h) break

            // Any outcome name other than SUCCESS, PARTIAL and GREAT uses the last colour.
            val color = when (reward.outcomeName) {
                "SUCCESS" -> 0x55FF55
                "PARTIAL" -> 0xFFAA00
                "GREAT" -> 0xFFFF55
                else -> 0xFF5555
            }

            // Expedition name with outcome color
            val nameMaxW = rect.w - claimW - 6
            // XP and money suffixes appear only when positive. The combined label is trimmed to
            // leave room for the button.
            val xpStr = if (reward.playerXP > 0) " +${reward.playerXP}XP" else ""
            val dollarStr = if (reward.pokeDollars > 0) " +${reward.pokeDollars}$" else ""
            val rewardLabel = "${displayString(reward.expeditionName)}$xpStr$dollarStr"
            val label = field_22793.method_27523(rewardLabel, nameMaxW)
            context.method_51433(field_22793, label, rect.x + 2, rowY, color, false)

            // Claim button
            val claimX = rect.x + rect.w - claimW - 2
            context.method_25294(claimX, rowY - 1, claimX + claimW, rowY + 9, 0xFF334433.toInt())
            context.method_49601(claimX, rowY - 1, claimW, 10, 0xFF55AA55.toInt())
            context.method_51433(field_22793, claimText, claimX + 2, rowY, 0x55FF55, false)

            rowY += 12
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // TOOLTIPS
    // ═══════════════════════════════════════════════════════════════════════════

    private fun drawExpeditionTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        // Maps the mouse to a card with the same arithmetic as the click handler: row = relY / 34,
        // ignored beyond the visible count, then offset by expeditionScrollOffset. Hovering 40 px
        // into the content with offset 2 picks index 2 + 1 = 3.
        val exps = getSortedExpeditions(state)
        if (exps.isEmpty() || !expContentRect.contains(mouseX, mouseY)) return
        val relY = mouseY - expContentRect.y
        val maxVisible = expContentRect.h / expLineH
        val lineIdx = relY / expLineH
        if (lineIdx >= maxVisible) return
        val idx = expeditionScrollOffset + lineIdx
        if (idx !in exps.indices) return
        val exp = exps[idx]

        // Hold-Shift rule: Shift held swaps the plain tooltip for the drops preview.
        if (class_437.method_25443() && exp.rewards.isNotEmpty()) {
            // Only expeditions with rewards switch to the panel. With Shift held and no rewards,
            // the normal tooltip is shown.
            drawRewardPreviewPanel(context, exp, mouseX, mouseY)
            return
        }

        val tooltip = mutableListOf<class_2561>()
        tooltip.add(class_2561.method_43470(displayString(exp.name)).method_27694 { it.method_10982(true) })
        val desc = displayString(exp.description)
        if (desc.isNotEmpty()) {
            tooltip.add(class_2561.method_43470(desc).method_27694 { it.method_36139(0xAAAAAA) })
        }
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.duration", formatTime(BoardPreviewMath.effectiveDurationSeconds(state, exp))).string).method_27694 { it.method_36139(0xCCCCCC) })
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.required_power", exp.requiredPower).string).method_27694 { it.method_36139(0xFFAA55) })
        val reqTierName = BoardScreenText.tierName(exp.tier)
        val reqTierColor = BoardScreenText.tierColor(exp.tier) and 0xFFFFFF
        // The unlock rank is read from tierUnlockRanks at tier - 1, and is 0 when the list is
        // shorter than the tier.
        val reqRank = state.tierUnlockRanks.getOrNull(exp.tier - 1) ?: 0
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.required_tier", reqTierName, reqRank).string).method_27694 { it.method_36139(reqTierColor) })
        if (isRankLocked(state, exp)) {
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.rank_locked", state.expeditionRank).string).method_27694 { it.method_36139(0xFF5555).method_10982(true) })
        }

        val typesComponent = class_2561.method_43470("Types: ").method_27694 { it.method_36139(0xAAAAAA) }
        exp.preferredTypes.forEachIndexed { i, type ->
            val elemType = getElementalType(type)
            val typeColor = elemType?.hue ?: getTypeColor(type)
            typesComponent.method_10852(class_2561.method_43470(getTranslatedTypeName(type)).method_27694 { it.method_36139(typeColor) })
            if (i < exp.preferredTypes.size - 1) {
                typesComponent.method_10852(class_2561.method_43470(", ").method_27694 { it.method_36139(0x777777) })
            }
        }
        tooltip.add(typesComponent)

        if (exp.hazards.isNotEmpty()) {
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.hazards", exp.hazards.joinToString(", ")).string).method_27694 { it.method_36139(0xFF5555) })
            // Mitigation is judged only over the selected pokemon, so the checkmarks change as the
            // selection changes.
            val selectedParty = state.partyPokemon.filter { selectedPokemonUuids.contains(it.uuid) }
            for (hazard in exp.hazards) {
                val mitTypes = exp.hazardMitigatingTypes[hazard].orEmpty()
                val mitSpecies = exp.hazardMitigatingSpecies[hazard].orEmpty().toSet()
                val mitEgg = exp.hazardMitigatingEggGroups[hazard].orEmpty().toSet()
                // A pokemon covers a hazard if any of its types, its species id or any of its egg
                // groups appears in that hazard's lists. A missing map entry counts as an empty
                // list.
                val mitigators = selectedParty.filter { p ->
                    p.types.any { it in mitTypes } || p.speciesId in mitSpecies || p.eggGroups.any { it in mitEgg }
                }
                val marker = if (mitigators.isNotEmpty()) "§a✓" else "§7·"
                val parts = mutableListOf<String>()
                if (mitTypes.isNotEmpty()) parts.add("types: ${mitTypes.joinToString(",")}")
                // Species ids are shown without their namespace, so ns:name prints as name.
                if (mitSpecies.isNotEmpty()) parts.add("species: ${mitSpecies.joinToString(",") { it.substringAfter(":") }}")
                if (mitEgg.isNotEmpty()) parts.add("eggs: ${mitEgg.joinToString(",")}")
                val detail = if (parts.isEmpty()) "no mitigators defined" else parts.joinToString("  ")
                tooltip.add(class_2561.method_43470("  $marker §f$hazard§7 — $detail"))
                if (mitigators.isNotEmpty()) {
                    tooltip.add(class_2561.method_43470("    §aCovered by: ${mitigators.joinToString(", ") { it.speciesName }}"))
                }
            }
        }

        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.party_size", exp.minPartySize, exp.maxPartySize).string).method_27694 { it.method_36139(0xCCCCCC) })
        val rankXpText = class_2561.method_43469("gui.cobblemon_expeditions.rank_xp", exp.rankXp).string
        tooltip.add(class_2561.method_43470(rankXpText).method_27694 { it.method_36139(0xFFFF55) })
        if (exp.pokeDollars > 0) {
            tooltip.add(class_2561.method_43470("Pokédollars: ${exp.pokeDollars}").method_27694 { it.method_36139(0xFFCC00) })
        }
        if (exp.isBoss) {
            tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.boss_expedition").method_27694 { it.method_36139(0xFFAA00).method_10982(true) })
            // An empty entry cost falls back to one enchanted golden apple in the text. The shown
            // name drops the namespace and turns underscores into spaces.
            val costItem = exp.entryCostItem.ifEmpty { "minecraft:enchanted_golden_apple" }
            val costCount = if (exp.entryCostCount > 0) exp.entryCostCount else 1
            val costName = costItem.substringAfter(":").replace("_", " ")
            tooltip.add(class_2561.method_43469("gui.cobblemon_expeditions.boss_entry_cost", costCount, costName).method_27694 { it.method_36139(0xFFCC44) })
            if (exp.bossCooldownRemaining > 0) {
                // Treats the cooldown as milliseconds and shows whole hours, truncated: 7,200,000
                // / 3.6E6 = 2, and anything under an hour shows 0.
                val hrs = (exp.bossCooldownRemaining / 3.6E6).toLong()
                tooltip.add(class_2561.method_43469("gui.cobblemon_expeditions.boss_cooldown", hrs).method_27694 { it.method_36139(0xFF5555) })
            } else {
                tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.boss_ready").method_27694 { it.method_36139(0x55FF55) })
            }
        }
        // Preview hint (Shift switches to the drops preview — see gate at top).
        if (exp.rewards.isNotEmpty()) {
            tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.rewards_hint").method_27694 { it.method_36139(0x888888).method_10978(true) })
        }

        context.method_51434(field_22793, tooltip, mouseX, mouseY)
    }

    /** Shift-hold rewards panel — every possible drop, grouped by pool. Commands render as a labeled
     *  row each, items as an 8-wide grid. */
    private fun drawRewardPreviewPanel(context: class_332, exp: SyncStatePayload.AvailableExpeditionInfo, mouseX: Int, mouseY: Int) {
        // Measures first and draws second. Both passes group and split the entries the same way,
        // so any change to the drawn layout needs the same change in the size pass.
        val cols = 8
        val cell = 18
        val pad = 4
        // LinkedHashMap keeps the pools in the order they first appear in exp.rewards.
        val grouped = LinkedHashMap<String, MutableList<SyncStatePayload.RewardPreviewInfo>>()
        exp.rewards.forEach { grouped.getOrPut(it.pool) { mutableListOf() }.add(it) }

        var contentW = field_22793.method_1727(class_2561.method_43471("gui.cobblemon_expeditions.rewards_header").string)
        var contentH = field_22793.field_2000 + 2
        for ((pool, entries) in grouped) {
            val items = entries.filter { !it.isCommand }
            val commands = entries.filter { it.isCommand }
            // Item width is up to eight 18-px cells. Ten items give 8 columns (144 px) and (10 +
            // 7) / 8 = 2 rows.
            val itemCols = items.size.coerceAtMost(cols)
            val itemRows = (items.size + cols - 1) / cols
            contentW = maxOf(contentW, field_22793.method_1727(poolDisplayName(pool)), itemCols * cell)
            commands.forEach { contentW = maxOf(contentW, cell + 2 + field_22793.method_1727(commandRewardLabel(it))) }
            // Each pool adds a label line, its item rows, one 18-px row per command and 2 px of
            // spacing.
            contentH += field_22793.field_2000 + itemRows * cell + commands.size * cell + 2
        }
        val w = contentW + pad * 2
        val h = contentH + pad * 2
        // The panel starts 12 px right of and above the cursor. It flips to the left if it would
        // pass the right edge, moves up if it would pass the bottom, and is finally kept at
        // non-negative coordinates.
        var px = mouseX + 12
        var py = mouseY - 12
        if (px + w > field_22789) px = mouseX - w - 12
        if (py + h > field_22790) py = field_22790 - h
        px = px.coerceAtLeast(0)
        py = py.coerceAtLeast(0)

        context.method_25294(px, py, px + w, py + h, 0xF0100018.toInt())
        context.method_49601(px, py, w, h, getTierColor())

        var y = py + pad
        context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.rewards_header").string, px + pad, y, 0xFFFFFF, false)
        y += field_22793.field_2000 + 2
        for ((pool, entries) in grouped) {
            val items = entries.filter { !it.isCommand }
            val commands = entries.filter { it.isCommand }
            context.method_51433(field_22793, poolDisplayName(pool), px + pad, y, poolColor(pool), false)
            y += field_22793.field_2000
            items.forEachIndexed { i, r ->
                val ix = px + pad + (i % cols) * cell
                val iy = y + (i / cols) * cell
                // An item id that does not parse is skipped but keeps its grid slot, because the
                // position comes from the entry's index.
                val id = class_2960.method_12829(r.itemId) ?: return@forEachIndexed
                // The stack count is maxCount, at least 1, so the number in the slot shows the
                // largest count.
                val stack = class_1799(class_7923.field_41178.method_10223(id), r.maxCount.coerceAtLeast(1))
                context.method_51427(stack, ix, iy)
                context.method_51431(field_22793, stack, ix, iy)
            }
            val rows = (items.size + cols - 1) / cols
            y += rows * cell
            commands.forEach { c ->
                val id = class_2960.method_12829(c.itemId)
                if (id != null) context.method_51427(class_1799(class_7923.field_41178.method_10223(id)), px + pad, y)
                context.method_51433(field_22793, commandRewardLabel(c), px + pad + cell + 2, y + 4, 0xFFDD88, false)
                y += cell
            }
            y += 2
        }
    }

    /**
     * Trims the display name to 140 px, then appends the count. min = max of 1 or less adds
     * nothing, min = max = 3 adds ×3, and a range of 1 to 3 adds ×1-3.
     */
    private fun commandRewardLabel(c: SyncStatePayload.RewardPreviewInfo): String {
        val name = field_22793.method_27523(displayString(c.display), 140)
        return when {
            c.minCount == c.maxCount && c.maxCount <= 1 -> name
            c.minCount == c.maxCount -> "$name ×${c.maxCount}"
            else -> "$name ×${c.minCount}-${c.maxCount}"
        }
    }

    /**
     * The three standard pools use translation keys. Any other pool is shown with its first letter
     * capitalised, so legendary becomes Legendary.
     */
    private fun poolDisplayName(pool: String): String = when (pool) {
        "common", "uncommon", "rare" -> class_2561.method_43471("gui.cobblemon_expeditions.pool_$pool").string
        else -> pool.replaceFirstChar { it.uppercaseChar() }
    }

    /**
     * Pools other than the three named share the default colour.
     */
    private fun poolColor(pool: String): Int = when (pool) {
        "common" -> 0xAAAAAA
        "uncommon" -> 0x55FF55
        "rare" -> 0x55AAFF
        else -> 0xFFFFFF
    }

    /**
     * Finds the hovered cell with the same grid math as drawing and clicking. It then lists the
     * name, level, types, IV and EV figures, power, shiny bonus, countered hazards, lock or
     * selection state and fatigue.
     */
    private fun drawPokemonTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (!pokeGridRect.contains(mouseX, mouseY)) return
        val pokemon = getFilteredPokemon(state)
        val relX = mouseX - pokeGridRect.x
        val relY = mouseY - pokeGridRect.y
        val col = relX / pokeCellW
        val row = relY / pokeCellH
        val visRows = pokeGridRect.h / pokeCellH
        // Hovers past the last visible row, or on an index beyond the filtered list, show no
        // tooltip.
        if (row >= visRows || col >= pokeCols) return
        val idx = (row + pokemonScrollOffset) * pokeCols + col
        if (idx !in pokemon.indices) return
        val poke = pokemon[idx]

        val tooltip = mutableListOf<class_2561>()
        val tooltipName = getTranslatedSpeciesName(poke.speciesId, poke.speciesName)
        tooltip.add(class_2561.method_43470(tooltipName).method_27694 { it.method_10982(true) })
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.level", poke.level).string).method_27694 { it.method_36139(0xCCCCCC) })
        // Types with color
        val typesComp = class_2561.method_43470("Types: ").method_27694 { it.method_36139(0xAAAAAA) }
        poke.types.forEachIndexed { i, type ->
            val elemType = getElementalType(type)
            val typeColor = elemType?.hue ?: getTypeColor(type)
            typesComp.method_10852(class_2561.method_43470(getTranslatedTypeName(type)).method_27694 { it.method_36139(typeColor) })
            if (i < poke.types.size - 1) typesComp.method_10852(class_2561.method_43470(", ").method_27694 { it.method_36139(0x777777) })
        }
        tooltip.add(typesComp)
        tooltip.add(class_2561.method_43470("IV: ${poke.ivAvg}/31").method_27694 { it.method_36139(0xAAFFAA) })
        tooltip.add(class_2561.method_43470("EV: ${poke.evTotal}/510").method_27694 { it.method_36139(0xFFAAAA) })
        val currentExp = currentlySelectedExpedition()
        // contribution is the power for the selected expedition and baseline the power with none.
        // The green colour marks a pokemon whose power rises for the current pick. With no
        // selection both are the same call.
        val contribution = pokemonPower(poke, currentExp)
        val baseline = pokemonPower(poke, null)
        val powerColor = if (currentExp != null && contribution > baseline) 0x55FF55 else 0xFFAA55
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.pokemon_power", contribution).string).method_27694 { it.method_36139(powerColor) })
        if (poke.aspects.contains("shiny") && state.previewParams.shinyPowerMultiplier != 1.0) {
            // Trims trailing zeros from the two-decimal text: 1.5 prints as 1.5 and 2.0 as 2. The
            // line appears only for the shiny aspect and a multiplier other than exactly 1.0.
            val mult = "%.2f".format(Locale.ROOT, state.previewParams.shinyPowerMultiplier).trimEnd('0').trimEnd('.')
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.shiny_bonus", mult).string).method_27694 { it.method_36139(0x55FFFF) })
        }
        // The ★ in the cell gets its reason here — which selected-expedition hazards this poke counters.
        currentlySelectedExpedition()?.let { selExp ->
            val countered = pokemonMitigatedHazards(poke, selExp)
            if (countered.isNotEmpty()) {
                tooltip.add(class_2561.method_43470("§6★ Counters: §f${countered.joinToString(", ")}"))
            }
        }
        // Locked wins over selected, matching the cell colours.
        if (poke.locked) {
            tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.on_expedition").method_27694 { it.method_36139(0xFF5555).method_10982(true) })
        } else if (poke.uuid in selectedPokemonUuids) {
            tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.selected_label").method_27694 { it.method_36139(0x55FF55) })
        }
        // Fatigue line — shown whenever the fatigue system is on. Shows current stacks,
        // recovery countdown when relevant, and an "Exhausted" warning at max.
        if (state.fatigueEnabled) {
            val fatColor = when {
                poke.fatigueLevel >= state.maxFatigue -> 0xFF5555
                poke.fatigueLevel > 0 -> 0xFFAA00
                else -> 0x55FF55
            }
            // Recovery time is shown in whole minutes, at least 1, so 90 s and 30 s both read 1m.
            // It is appended only when the pokemon has fatigue and a positive timer.
            val fatStr = if (poke.fatigueLevel > 0 && poke.fatigueRecoverySeconds > 0) {
                val mins = (poke.fatigueRecoverySeconds / 60).coerceAtLeast(1)
                class_2561.method_43469("gui.cobblemon_expeditions.fatigue_level", poke.fatigueLevel, state.maxFatigue).string + " - ${mins}m"
            } else {
                class_2561.method_43469("gui.cobblemon_expeditions.fatigue_level", poke.fatigueLevel, state.maxFatigue).string
            }
            tooltip.add(class_2561.method_43470(fatStr).method_27694 { it.method_36139(fatColor) })
            if (poke.fatigueLevel >= state.maxFatigue) {
                tooltip.add(class_2561.method_43471("gui.cobblemon_expeditions.fatigue_exhausted").method_27694 { it.method_36139(0xFF5555).method_10982(true) })
            }
        }
        context.method_51434(field_22793, tooltip, mouseX, mouseY)
    }

    // Mode descriptions may be translation keys: a key without a translation is hidden,
    // plain text is shown as is.
    private fun resolveModeDescription(raw: String): String {
        if (raw.isBlank()) return ""
        // A string with a dot and no space counts as a key. Its translation is returned, and a key
        // with no translation (the lookup gives back the raw string) becomes empty so the caller
        // leaves the line out. Text with spaces is returned unchanged.
        if ('.' in raw && ' ' !in raw) {
            val translated = class_2561.method_43471(raw).string
            return if (translated != raw) translated else ""
        }
        return raw
    }

    /**
     * A name or description given in the snapshot is used first. A blank one falls back to a key
     * built from the mode path, and the description line is dropped when that key has no
     * translation.
     */
    private fun drawModeTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (!modeTextRect.contains(mouseX, mouseY)) return
        val mode = state.selectedMode.method_12832()
        val rawName = state.selectedModeName.ifBlank { "mode.cobblemon_expeditions.$mode" }
        val modeName = BoardScreenText.displayString(rawName)
        val rawDesc = state.selectedModeDescription.ifBlank { "mode.cobblemon_expeditions.$mode.desc" }
        val modeDesc = resolveModeDescription(rawDesc)
        val tooltip = mutableListOf<class_2561>()
        tooltip.add(class_2561.method_43470(modeName).method_27694 { it.method_10982(true).method_36139(0xAAAAFF) })
        if (modeDesc.isNotEmpty()) {
            tooltip.add(class_2561.method_43470(modeDesc).method_27694 { it.method_36139(0xCCCCCC) })
        }
        tooltip.add(
            class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.mode_click_hint").string)
                .method_27694 { it.method_36139(0x888888).method_10978(true) }
        )
        // Hold-Shift rule: Shift held swaps the hint for the numeric stat readout.
        if (class_437.method_25443()) {
            val statLines = buildModeStatLines(state)
            // An empty list means every stat is at its neutral value, so a single none line
            // replaces the header.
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
        context.method_51434(field_22793, tooltip, mouseX, mouseY)
    }

    /** Numeric mode readout (Shift-hold only); a line is listed only for stats that are active. */
    private fun buildModeStatLines(state: SyncStatePayload): List<class_2561> {
        // Neutral baselines come from previewParams for the three override stats and are 1.0 or
        // 0.0 for the rest.
        val mp: SyncStatePayload.ModeStatsInfo = state.selectedModeStats
        val pp = state.previewParams
        val out = mutableListOf<class_2561>()
        // Formats with two decimals, then strips trailing zeros and a bare point: 1.50 prints 1.5,
        // 2.00 prints 2, and 0.25 stays 0.25.
        fun formatModeStat(v: Double): String = "%.2f".format(Locale.ROOT, v).trimEnd('0').trimEnd('.')
        fun addStat(label: String, value: Double, neutral: Double, higherIsBetter: Boolean, sentinel: Boolean, asInt: Boolean, signed: Boolean) {
            // Sentinel stats count as set whenever non-negative; the rest only when they differ from the baseline.
            val active = if (sentinel) value >= 0.0 else Math.abs(value - neutral) > 1e-6
            if (!active) return
            val isNeutral = Math.abs(value - neutral) <= 1e-6
            // A value above neutral is a boost when higher is better and a penalty otherwise. A
            // duration of 0.8 against 1.0, where higher is worse, is a boost. A success cap
            // override of 0.9 against a base of 0.95 is a penalty. A sentinel stat equal to its
            // base is still listed, in the neutral colour.
            val color = when {
                isNeutral -> 0xCCCCCC
                (value > neutral) == higherIsBetter -> 0x55FF55   // boost
                else -> 0xFF5555                                 // penalty
            }
            val formatted = when {
                // Signed integers get an explicit plus: 2 prints +2, -1 prints -1 and 0 prints 0.
                asInt && signed -> value.toInt().let { if (it > 0) "+$it" else "$it" }
                asInt -> value.toInt().toString()
                else -> formatModeStat(value)
            }
            out.add(class_2561.method_43470("  $label: $formatted").method_27694 { it.method_36139(color) })
        }
        // Only the success cap and the two type-bonus overrides are sentinels, so negative values
        // there mean no override. Slot bonus is the only signed integer. Exhaustion is shown as an
        // integer after truncation, so 1.5 prints 1.
        addStat("Duration Multiplier", mp.durationMultiplier, 1.0, false, false, false, false)
        addStat("Loot Roll Multiplier", mp.lootRollMultiplier, 1.0, true, false, false, false)
        addStat("Rare Weight Multiplier", mp.rareWeightMultiplier, 1.0, true, false, false, false)
        addStat("Success Cap", mp.successCapOverride, pp.successCap, true, true, false, false)
        addStat("Great Chance Adjust", mp.greatChanceAdjust, 0.0, true, false, false, false)
        addStat("Type Bonus / Match", mp.typeBonusOverride, pp.typeBonusPerMatch, true, true, false, false)
        addStat("Type Bonus Cap", mp.typeBonusCap, pp.typeBonusCap, true, true, false, false)
        addStat("Non-Match Penalty", mp.nonMatchingPenalty, 0.0, false, false, false, false)
        addStat("Slot Bonus", mp.slotBonus.toDouble(), 0.0, true, false, true, true)
        addStat("Hazard Multiplier", mp.hazardMultiplier, 1.0, false, false, false, false)
        addStat("Exhaustion Multiplier", mp.exhaustionMultiplier, 1.0, false, false, true, false)
        addStat("Pokémon XP Multiplier", mp.pokemonXpMultiplier, 1.0, true, false, false, false)
        return out
    }

    /**
     * Finds the first tier whose unlock rank is above the current rank. The XP needed is what
     * remains in the current rank plus getXPForNextRank for each rank in between. With rank 3, 40
     * XP, thresholds [0, 5, 10] and 100 and 150 XP for ranks 3 and 4, the target is tier 2 at rank
     * 5, needing 60 + 150 = 210 XP. If no threshold is above the rank, the max-tier line is shown.
     */
    private fun drawXpBarTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        // The w <= 0 test skips the zero rect left before the stats bar has been drawn.
        if (xpBarRect.w <= 0 || !xpBarRect.contains(mouseX, mouseY)) return
        val tooltip = mutableListOf<class_2561>()
        val curTierName = BoardScreenText.tierName(state.boardTier)
        val curTierColor = BoardScreenText.tierColor(state.boardTier) and 0xFFFFFF
        val headerText = class_2561.method_43469("gui.cobblemon_expeditions.xp_tooltip.title", state.expeditionRank, curTierName)
        tooltip.add(class_2561.method_43470(headerText.string).method_27694 { it.method_10982(true).method_36139(curTierColor) })

        val ranks = state.tierUnlockRanks
        val nextTierIdx = ranks.indexOfFirst { it > state.expeditionRank }
        if (nextTierIdx < 0) {
            tooltip.add(class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.xp_tooltip.max_tier").string).method_27694 { it.method_36139(0xFFCC00).method_10982(true) })
        } else {
            val targetRank = ranks[nextTierIdx]
            val targetTier = nextTierIdx + 1
            val targetTierName = BoardScreenText.tierName(targetTier)
            val targetTierColor = BoardScreenText.tierColor(targetTier) and 0xFFFFFF
            var xpNeeded = RankProgression.getXPForNextRank(state.expeditionRank) - state.rankXP
            for (r in (state.expeditionRank + 1) until targetRank) {
                xpNeeded += RankProgression.getXPForNextRank(r)
            }
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.xp_tooltip.next_tier", targetTierName, targetRank).string).method_27694 { it.method_36139(targetTierColor) })
            tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.xp_tooltip.xp_to_unlock", xpNeeded).string).method_27694 { it.method_36139(0x88FF88) })
        }

        context.method_51434(field_22793, tooltip, mouseX, mouseY)
    }

    /**
     * The enabled-augment indicator takes priority; otherwise the augment button shows a hint.
     * Enabled ids with no match in allAugments are skipped. This tooltip is drawn even while the
     * panel is open.
     */
    private fun drawAugmentTooltip(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (augmentRect.w > 0 && augmentRect.contains(mouseX, mouseY) && state.enabledAugments.isNotEmpty()) {
            val tooltip = mutableListOf<class_2561>()
            tooltip.add(class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.active_augments").string).method_27694 { it.method_10982(true).method_36139(0xAA55FF) })
            for (augId in state.enabledAugments) {
                val aug = state.allAugments.find { it.id == augId }
                if (aug != null) {
                    tooltip.add(class_2561.method_43470("  ${aug.icon} ${getAugmentDisplayName(aug)}").method_27694 { it.method_36139(aug.color) })
                }
            }
            context.method_51434(field_22793, tooltip, mouseX, mouseY)
        } else if (augmentButtonRect.w > 0 && augmentButtonRect.contains(mouseX, mouseY)) {
            val tooltip = mutableListOf<class_2561>()
            tooltip.add(class_2561.method_43470(class_2561.method_43471("gui.cobblemon_expeditions.augment_button_hint").string).method_27694 { it.method_36139(0xCCCCCC).method_10978(true) })
            context.method_51434(field_22793, tooltip, mouseX, mouseY)
        }
    }

    /**
     * Draws a fixed 220×160 overlay centred on the board, with 22-px rows clipped to the panel
     * starting at panelY + 14. With listH 142, six full rows fit: the loop allows maxVis + 1
     * entries, but the bottom check stops at the seventh. The click and scroll handlers recompute
     * these numbers from augmentPanelRect, so they must stay equal.
     */
    private fun drawAugmentPanel(context: class_332, state: SyncStatePayload, mouseX: Int, mouseY: Int) {
        if (!augmentPanelOpen) return

        val panelW = 220
        val panelH = 160
        val panelX = guiLeft + (guiWidth - panelW) / 2
        val panelY = guiTop + (guiHeight - panelH) / 2
        augmentPanelRect = Rect(panelX, panelY, panelW, panelH)

        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0111122.toInt())
        context.method_49601(panelX, panelY, panelW, panelH, 0xFFAA55FF.toInt())

        val titleStr = class_2561.method_43471("gui.cobblemon_expeditions.augment_panel_title").string
        context.method_51433(field_22793, titleStr, panelX + (panelW - field_22793.method_1727(titleStr)) / 2, panelY + 3, 0xAA55FF, true)

        // Close button
        val closeX = panelX + panelW - 10
        val closeY = panelY + 3
        // The close hover covers an inclusive 9×9 square from closeX, closeY, and the click
        // handler tests the same square.
        val closeHover = mouseX in closeX..(closeX + 8) && mouseY in closeY..(closeY + 8)
        context.method_51433(field_22793, "✕", closeX, closeY, if (closeHover) 0xFF5555 else 0xAAAAAA, true)

        val listY = panelY + 14
        val listH = panelH - 18
        val augments = state.allAugments
        val maxVis = listH / augmentEntryHeight

        // Clipping covers only the list area. It is released with method_44380 before the scroll
        // arrows are drawn, so the arrows are not clipped.
        context.method_44379(panelX + 1, listY, panelX + panelW - 1, panelY + panelH - 2)

        for (i in augmentPanelScroll until (augmentPanelScroll + maxVis + 1).coerceAtMost(augments.size)) {
            val ey = listY + (i - augmentPanelScroll) * augmentEntryHeight
            if (ey + augmentEntryHeight > panelY + panelH - 2) break
            val aug = augments[i]
            val purchased = aug.id in state.purchasedAugments
            val enabled = aug.id in state.enabledAugments
            val hoverEntry = mouseX in (panelX + 2)..(panelX + panelW - 2) && mouseY in ey..(ey + augmentEntryHeight - 1)

            val bgColor = when {
                hoverEntry && purchased && enabled -> 0x66335533
                hoverEntry && purchased -> 0x66333355
                hoverEntry -> 0x66333344
                purchased && enabled -> 0x44224422
                purchased -> 0x44222244
                else -> 0x44222233
            }
            context.method_25294(panelX + 2, ey, panelX + panelW - 2, ey + augmentEntryHeight - 1, bgColor)

            // Enabled is checked before purchased: enabled shows ✓, bought but off shows ○, and
            // not bought shows ✗.
            val statusIcon = if (enabled) "✓" else if (purchased) "○" else "✗"
            val statusColor = if (enabled) 0x55FF55 else if (purchased) 0xAAAA55 else 0xFF5555
            context.method_51433(field_22793, statusIcon, panelX + 4, ey + 2, statusColor, true)

            val augName = getAugmentDisplayName(aug)
            context.method_51433(field_22793, "${aug.icon} $augName", panelX + 14, ey + 2, aug.color, true)

            if (!purchased) {
                // An unbought entry shows its cost as the count and the item path with underscores
                // turned into spaces: 3 and ns:iron_ingot read 3× iron ingot.
                val costStr = "${aug.requiredCount}× ${aug.requiredItem.substringAfter(":").replace("_", " ")}"
                context.method_51433(field_22793, costStr, panelX + 14, ey + 12, 0x999999, false)
            } else if (enabled) {
                context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.augment_enabled").string, panelX + 14, ey + 12, 0x55AA55, false)
            } else {
                context.method_51433(field_22793, class_2561.method_43471("gui.cobblemon_expeditions.augment_disabled").string, panelX + 14, ey + 12, 0xAA5555, false)
            }

            val actionStr = when {
                !purchased -> class_2561.method_43471("gui.cobblemon_expeditions.augment_buy").string
                enabled -> class_2561.method_43471("gui.cobblemon_expeditions.augment_disable").string
                else -> class_2561.method_43471("gui.cobblemon_expeditions.augment_enable").string
            }
            val actionColor = when {
                !purchased -> 0xFFAA00
                enabled -> 0xFF5555
                else -> 0x55FF55
            }
            val actionW = field_22793.method_1727(actionStr)
            // The action word (buy, disable or enable) appears only on the hovered row.
            if (hoverEntry) {
                context.method_51433(field_22793, actionStr, panelX + panelW - actionW - 6, ey + 6, actionColor, true)
            }
        }

        context.method_44380()

        // Scroll indicators
        if (augmentPanelScroll > 0) {
            context.method_51433(field_22793, "▲", panelX + panelW - 10, listY, 0xAAAAFF, true)
        }
        if (augmentPanelScroll + maxVis < augments.size) {
            context.method_51433(field_22793, "▼", panelX + panelW - 10, panelY + panelH - 10, 0xAAAAFF, true)
        }

        // Draw tooltip on hover over individual augment entries
        for (i in augmentPanelScroll until (augmentPanelScroll + maxVis + 1).coerceAtMost(augments.size)) {
            val ey = listY + (i - augmentPanelScroll) * augmentEntryHeight
            if (ey + augmentEntryHeight > panelY + panelH - 2) break
            if (mouseX in (panelX + 2)..(panelX + panelW - 2) && mouseY in ey..(ey + augmentEntryHeight - 1)) {
                drawAugmentEntryTooltip(context, augments[i], mouseX, mouseY)
                break
            }
        }
    }

    /**
     * Lists only effects that differ from neutral. Speed is shown inverted from its multiplier:
     * 0.8 gives (1 - 0.8) * 100 = +20%, and 1.25 gives -25%. Percentages truncate toward zero, so
     * a tiny change can print as 0%.
     */
    private fun drawAugmentEntryTooltip(context: class_332, aug: SyncStatePayload.AugmentSyncInfo, mouseX: Int, mouseY: Int) {
        val tooltip = mutableListOf<class_2561>()
        val augName = getAugmentDisplayName(aug)
        tooltip.add(class_2561.method_43470("${aug.icon} $augName").method_27694 { it.method_10982(true).method_36139(aug.color) })

        // Description (shown only when it resolves as a translation key)
        val augDesc = class_2561.method_43471(aug.description).string
        if (augDesc != aug.description) {
            tooltip.add(class_2561.method_43470(augDesc).method_27694 { it.method_36139(0xCCCCCC) })
        }

        // Bonus lines with +/- prefix
        if (aug.speedMultiplier != 1.0) {
            val pct = ((1.0 - aug.speedMultiplier) * 100).toInt()
            tooltip.add(class_2561.method_43470("${if (pct > 0) "§a▸" else "§c▸"} ${if (pct > 0) "+" else ""}${pct}% expedition speed"))
        }
        if (aug.lootQuantityMultiplier != 1.0) {
            val pct = ((aug.lootQuantityMultiplier - 1.0) * 100).toInt()
            tooltip.add(class_2561.method_43470("${if (pct >= 0) "§a▸" else "§c▸"} ${if (pct >= 0) "+" else ""}${pct}% loot quantity"))
        }
        if (aug.lootQualityBonus != 0.0) {
            val pct = (aug.lootQualityBonus * 100).toInt()
            tooltip.add(class_2561.method_43470("${if (pct >= 0) "§a▸" else "§c▸"} ${if (pct >= 0) "+" else ""}${pct}% rare item chance"))
        }
        if (aug.tepBonus != 0.0) {
            // The TEP bonus prints as a truncated integer with its sign.
            tooltip.add(class_2561.method_43470("${if (aug.tepBonus >= 0) "§a▸" else "§c▸"} ${if (aug.tepBonus >= 0) "+" else ""}${aug.tepBonus.toInt()} TEP per pokémon"))
        }
        if (aug.successBonus != 0.0) {
            val pct = (aug.successBonus * 100).toInt()
            tooltip.add(class_2561.method_43470("${if (pct >= 0) "§a▸" else "§c▸"} ${if (pct >= 0) "+" else ""}${pct}% success chance"))
        }
        if (aug.fatigueReduction != 0) {
            // A positive fatigueReduction means less fatigue and prints with a minus sign, and a
            // negative one prints with a plus: 2 reads -2 and -1 reads +1.
            tooltip.add(class_2561.method_43470("${if (aug.fatigueReduction > 0) "§a▸" else "§c▸"} ${if (aug.fatigueReduction > 0) "-" else "+"}${kotlin.math.abs(aug.fatigueReduction)} fatigue per expedition"))
        }
        if (aug.xpMultiplier != 1.0) {
            val pct = ((aug.xpMultiplier - 1.0) * 100).toInt()
            tooltip.add(class_2561.method_43470("${if (pct >= 0) "§a▸" else "§c▸"} ${if (pct >= 0) "+" else ""}${pct}% rank XP"))
        }

        context.method_51434(field_22793, tooltip, mouseX, mouseY)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // MOUSE INPUT
    // ═══════════════════════════════════════════════════════════════════════════

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Handles a press in a strict priority order, and the first match consumes it. The order
        // is: open augment panel (modal), augment button, list toggles and rows, grid cells,
        // filter bar, GO, mode text, upgrade, cancel buttons, claim buttons. Positions come from
        // the rects and offsets of the last drawing pass, with coordinates truncated to Int.
        // Before any snapshot arrives, the press goes straight to super.
        val state = syncedState ?: return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        // Augment panel overlay
        if (augmentPanelOpen) {
            // Inside the panel, a hit on the close square closes it, a hit on a row sends a
            // purchase or toggle, and any other spot is still consumed. A click outside only
            // closes the panel and is not passed on.
            if (augmentPanelRect.contains(mx, my)) {
                // Close button
                val closeX = augmentPanelRect.x + augmentPanelRect.w - 10
                val closeY = augmentPanelRect.y + 3
                if (mx in closeX..(closeX + 8) && my in closeY..(closeY + 8)) {
                    augmentPanelOpen = false
                    playSound(class_3417.field_15015.comp_349(), 0.4f, 0.9f)
                    return true
                }
                // Augment entries
                val listY = augmentPanelRect.y + 14
                val listH = augmentPanelRect.h - 18
                val maxVis = listH / augmentEntryHeight
                val augments = state.allAugments
                for (i in augmentPanelScroll until (augmentPanelScroll + maxVis + 1).coerceAtMost(augments.size)) {
                    val ey = listY + (i - augmentPanelScroll) * augmentEntryHeight
                    if (ey + augmentEntryHeight > augmentPanelRect.y + augmentPanelRect.h - 2) break
                    if (mx in (augmentPanelRect.x + 2)..(augmentPanelRect.x + augmentPanelRect.w - 2) && my in ey..(ey + augmentEntryHeight - 1)) {
                        val aug = augments[i]
                        // Purchased ids send toggle and all others send purchase. The panel itself
                        // changes only when a new snapshot updates purchasedAugments and
                        // enabledAugments.
                        val action = if (aug.id in state.purchasedAugments) "toggle" else "purchase"
                        ClientPlatforms.get().sendToServer(ToggleAugmentPayload(aug.id, action, blockPos))
                        if (action == "purchase") {
                            playSound(class_3417.field_14815, 0.7f, 1.0f)
                        } else {
                            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.2f)
                        }
                        return true
                    }
                }
                return true // consumed click inside panel
            }
            // Click outside panel → close it
            augmentPanelOpen = false
            playSound(class_3417.field_15015.comp_349(), 0.4f, 0.9f)
            return true
        }

        // Augments button — open panel
        if (augmentButtonRect.w > 0 && augmentButtonRect.contains(mx, my)) {
            augmentPanelOpen = !augmentPanelOpen
            augmentPanelScroll = 0
            searchFocused = false
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.3f)
            return true
        }

        // 1. Expedition list header toggles and rows
        if (hideLockedBtnRect.contains(mx, my)) {
            toggleExpeditionList(state, true)
            return true
        }
        if (sortOrderBtnRect.contains(mx, my)) {
            toggleExpeditionList(state, false)
            return true
        }
        if (expContentRect.contains(mx, my)) {
            val relY = my - expContentRect.y
            val maxVisible = expContentRect.h / expLineH
            val rowInView = relY / expLineH
            // Clicking a card only changes the selected index and keeps the pokemon selection. A
            // click below the last card falls through to the later checks.
            if (rowInView < maxVisible) {
                val idx = expeditionScrollOffset + rowInView
                val exps = getSortedExpeditions(state)
                if (idx in exps.indices) {
                    selectedExpeditionIndex = idx
                    searchFocused = false
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 1.0f)
                    return true
                }
            }
        }

        // 2. Pokemon grid cells
        if (pokeGridRect.contains(mx, my)) {
            searchFocused = false
            val pokemon = getFilteredPokemon(state)
            val relX = mx - pokeGridRect.x
            val relY = my - pokeGridRect.y
            val col = relX / pokeCellW
            val row = relY / pokeCellH
            val visibleRows = pokeGridRect.h / pokeCellH
            if (col < pokeCols && row < visibleRows) {
                val idx = (row + pokemonScrollOffset) * pokeCols + col
                if (idx in pokemon.indices) {
                    val poke = pokemon[idx]
                    // Locked pokemon cannot be selected. The click is still consumed and plays a
                    // different sound.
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

        // 3. Filter bar sub-widgets (type filter, search box, Best button, Clear button)
        if (filterBarRect.contains(mx, my)) {
            val fx = filterBarRect.x
            val fw = filterBarRect.w
            // Type filter area
            if (mx in fx..(fx + 64)) {
                when (button) {
                    0 -> cycleTypeFilter(state)
                    1 -> cycleTypeFilterBack(state)
                    2 -> {
                        typeFilter = ""
                        pokemonScrollOffset = 0
                    }
                }
                playSound(class_3417.field_15015.comp_349(), 0.3f, 1.4f)
                searchFocused = false
                return true
            }
            // Search box
            val sbX = fx + 66
            val sbW = fw - 112
            // Search is checked before Best, so the shared edge pixel at fx + 130 (when fw is 176)
            // focuses the search box.
            if (mx in sbX..(sbX + sbW)) {
                searchFocused = true
                return true
            }
            // Best button
            val bestX = fx + fw - 46
            if (mx in bestX..(bestX + 22)) {
                selectBestPokemon(state)
                searchFocused = false
                playSound(class_3417.field_14725.comp_349(), 0.5f, 1.2f)
                return true
            }
            // Clear button
            val clearX = fx + fw - 22
            if (mx in clearX..(clearX + 20)) {
                selectedPokemonUuids.clear()
                searchFocused = false
                playSound(class_3417.field_15015.comp_349(), 0.4f, 0.7f)
                return true
            }
        } else if (searchFocused) {
            searchFocused = false
        }

        // 4. GO button
        if (goButtonRect.contains(mx, my)) {
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.0f)
            tryStartExpedition(state)
            searchFocused = false
            return true
        }

        // 5. Mode text click — cycle modes
        if (modeTextRect.contains(mx, my)) {
            val modes = state.availableModes
            if (modes.isNotEmpty()) {
                // The new mode goes to the server, and the label keeps showing state.selectedMode
                // until the next snapshot. Left click steps forward and right click back, with
                // wrap-around: with three modes and the current one at index 2, left gives 0 and
                // right gives 1. A current mode missing from the list gives indexOf -1, so left
                // click picks index 0.
                val currentIdx = modes.indexOf(state.selectedMode)
                val newIdx = when (button) {
                    0 -> (currentIdx + 1) % modes.size   // Left click: next mode
                    1 -> (currentIdx - 1 + modes.size) % modes.size  // Right click: previous mode
                    else -> -1
                }
                if (newIdx >= 0) {
                    ClientPlatforms.get().sendToServer(SetModePayload(modes[newIdx], boardTier))
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 1.1f)
                }
            }
            // Clicks on the mode text are consumed even with no modes or an unhandled button.
            searchFocused = false
            return true
        }

        // 6. Upgrade button
        if (upgradeButtonRect.w > 0 && upgradeButtonRect.contains(mx, my)) {
            ClientPlatforms.get().sendToServer(UpgradeBoardPayload(blockPos))
            playSound(class_3417.field_15015.comp_349(), 0.5f, 1.0f)
            searchFocused = false
            return true
        }

        // 7. Cancel expedition buttons (✕)
        if (activeExpRect.contains(mx, my)) {
            // Walks the rows exactly as drawActiveExpeditions does: 10 px apart, stopping at the
            // panel bottom. Finished rows are skipped but still take up their row.
            var rowY = activeExpRect.y
            val cancelX = activeExpRect.x + activeExpRect.w - cancelBtnW
            for (exp in state.activeExpeditions) {
                // Rows past the panel are not drawn, so they cannot be hit either.
                if (rowY + 10 > activeExpRect.y + activeExpRect.h) break
                val showCancel = exp.remainingSeconds > 0
                if (!showCancel) { rowY += 10; continue }
                if (mx in cancelX..(cancelX + cancelBtnW) && my in (rowY - 1)..(rowY + 9)) {
                    ClientPlatforms.get().sendToServer(CancelExpeditionPayload(exp.instanceId, blockPos))
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 0.8f)
                    searchFocused = false
                    return true
                }
                rowY += 10
            }
        }

        // 8. Claim buttons
        if (rewardPanelRect.contains(mx, my)) {
            // The claim width and row spacing are recomputed as in drawRewardInbox. A change to
            // the claim text key or padding there must be mirrored here.
            val claimText = class_2561.method_43471("gui.cobblemon_expeditions.claim_reward").string
            val claimW = field_22793.method_1727(claimText) + 4
            var rowY = rewardPanelRect.y
            for (reward in state.rewardInbox) {
                if (rowY + 12 > rewardPanelRect.y + rewardPanelRect.h) break
                val claimX = rewardPanelRect.x + rewardPanelRect.w - claimW - 2
                if (mx in claimX..(claimX + claimW) && my in (rowY - 1)..(rowY + 9)) {
                    ClientPlatforms.get().sendToServer(ClaimRewardPayload(reward.rewardId, blockPos))
                    playSound(class_3417.field_14627, 0.8f, 1.0f)
                    searchFocused = false
                    return true
                }
                rowY += 12
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Scrolls the region under the cursor in whole steps: positive scrollY moves toward the
        // top, and toInt truncates, so a 0.5 step moves nothing. Each offset is clamped to 0..size
        // - visible; 7 expeditions with 3 visible allow offsets 0..4.
        val state = syncedState ?: return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        // Augment panel scroll
        if (augmentPanelOpen && augmentPanelRect.contains(mx, my)) {
            val listH = augmentPanelRect.h - 18
            val maxVis = listH / augmentEntryHeight
            val maxScroll = (state.allAugments.size - maxVis).coerceAtLeast(0)
            augmentPanelScroll = (augmentPanelScroll - scrollY.toInt()).coerceIn(0, maxScroll)
            return true
        }

        if (expContentRect.contains(mx, my)) {
            val maxVisible = expContentRect.h / expLineH
            val maxScroll = (getSortedExpeditions(state).size - maxVisible).coerceAtLeast(0)
            expeditionScrollOffset = (expeditionScrollOffset - scrollY.toInt()).coerceIn(0, maxScroll)
            return true
        }

        if (pokeGridRect.contains(mx, my)) {
            val pokemon = getFilteredPokemon(state)
            val totalRows = (pokemon.size + pokeCols - 1) / pokeCols
            val visibleRows = pokeGridRect.h / pokeCellH
            val maxScroll = (totalRows - visibleRows).coerceAtLeast(0)
            pokemonScrollOffset = (pokemonScrollOffset - scrollY.toInt()).coerceIn(0, maxScroll)
            return true
        }

        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // KEYBOARD INPUT
    // ═══════════════════════════════════════════════════════════════════════════

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // While the search box is focused, every key is consumed and none reaches super; Escape
        // only unfocuses the box. Backspace drops one character and resets the grid to its first
        // row.
        if (searchFocused) {
            when (keyCode) {
                256 -> { searchFocused = false; return true } // ESC
                259 -> { // BACKSPACE
                    if (searchQuery.isNotEmpty()) {
                        searchQuery = searchQuery.dropLast(1)
                        pokemonScrollOffset = 0
                    }
                    return true
                }
                257 -> { // ENTER
                    searchFocused = false
                    return true
                }
                else -> return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only letters, digits, spaces and hyphens are added; other characters are swallowed while
        // focused. Each addition resets the grid scroll because the filtered list changes.
        if (searchFocused) {
            if (chr.isLetterOrDigit() || chr == ' ' || chr == '-') {
                searchQuery += chr
                pokemonScrollOffset = 0
                return true
            }
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // HELPER FUNCTIONS
    // ═══════════════════════════════════════════════════════════════════════════

    // Unlocks are derived from the current rank and tierUnlockRanks.
    private fun getSortedExpeditions(state: SyncStatePayload): List<SyncStatePayload.AvailableExpeditionInfo> {
        // Builds the list that every caller indexes: it drops rank-locked entries when hiding is
        // on, then orders by requiredPower ascending or descending. Both sorts are stable, so
        // equal powers keep snapshot order. Drawing, tooltips, clicks, scrolling, the Best pick
        // and start all call this, so an index means the same expedition in each while preferences
        // and snapshot stay unchanged.
        val visible = if (ClientUiPrefs.hideLockedExpeditions) {
            state.availableExpeditions.filterNot { isRankLocked(state, it) }
        } else {
            state.availableExpeditions
        }
        return if (ClientUiPrefs.sortPowerAscending) {
            visible.sortedBy { it.requiredPower }
        } else {
            visible.sortedByDescending { it.requiredPower }
        }
    }

    /**
     * Scans all thresholds and keeps the last index whose rank has been reached, plus one.
     * Thresholds [0, 5, 10] and rank 7 give tier 2. Reaching no threshold, or an empty list,
     * leaves tier 1.
     */
    private fun unlockedTierFor(state: SyncStatePayload): Int {
        var tier = 1
        for (i in state.tierUnlockRanks.indices) {
            if (state.expeditionRank >= state.tierUnlockRanks[i]) tier = i + 1
        }
        return tier
    }

    private fun isRankLocked(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Boolean =
        exp.tier > unlockedTierFor(state)

    /**
     * Captures the selected expedition before the preference changes, then finds it again by
     * expeditionId in the new list; if it is now hidden, the index becomes -1. The list scroll
     * resets because old offsets no longer match the new order.
     */
    private fun toggleExpeditionList(state: SyncStatePayload, toggleHide: Boolean) {
        val selected = currentlySelectedExpedition()
        if (toggleHide) {
            ClientUiPrefs.toggleHideLocked()
        } else {
            ClientUiPrefs.toggleSortAscending()
        }
        val refreshed = getSortedExpeditions(state)
        selectedExpeditionIndex = selected?.let { prev -> refreshed.indexOfFirst { it.expeditionId == prev.expeditionId } } ?: -1
        expeditionScrollOffset = 0
        playSound(class_3417.field_15015.comp_349(), 0.5f, 1.2f)
    }

    /** Whether this pokemon counters any hazard of the expedition (drives the ★ cell marker). */
    private fun pokemonMitigatesAny(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): Boolean = BoardPreviewMath.pokemonMitigatesAny(poke, exp)

    /** Which of the expedition's hazards this poke counters, for tooltips. */
    private fun pokemonMitigatedHazards(
        poke: SyncStatePayload.PartyPokemonInfo,
        exp: SyncStatePayload.AvailableExpeditionInfo,
    ): List<String> = BoardPreviewMath.pokemonMitigatedHazards(poke, exp)

    /**
     * Reads syncedState directly, so drawing helpers that are not passed the snapshot can use it.
     */
    private fun currentlySelectedExpedition(): SyncStatePayload.AvailableExpeditionInfo? {
        val st = syncedState ?: return null
        return getSortedExpeditions(st).getOrNull(selectedExpeditionIndex)
    }

    /** Delegates to the shared formula in BoardPreviewMath. */
    private fun pokemonPower(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo?): Int =
        BoardPreviewMath.pokemonPower(syncedState!!, poke, exp)

    /**
     * Works on a copy of the party. It keeps pokemon with a type equal to typeFilter, ignoring
     * case, then those whose translated or raw species name contains the search text, also
     * ignoring case. The result is sorted by level, highest first, with ties in party order. The
     * grid, its tooltip, the click handler and scrolling all call this, so one index means the
     * same pokemon in each.
     */
    private fun getFilteredPokemon(state: SyncStatePayload): List<SyncStatePayload.PartyPokemonInfo> {
        var result = state.partyPokemon.toList()

        // Type filter
        if (typeFilter.isNotEmpty()) {
            result = result.filter { poke ->
                poke.types.any { it.equals(typeFilter, ignoreCase = true) }
            }
        }

        // Search filter
        if (searchQuery.isNotEmpty()) {
            result = result.filter { poke ->
                getTranslatedSpeciesName(poke.speciesId, poke.speciesName).contains(searchQuery, ignoreCase = true) ||
                        poke.speciesName.contains(searchQuery, ignoreCase = true)
            }
        }

        return result.sortedByDescending { it.level }
    }

    /**
     * Steps through the sorted distinct party types, passing through the empty filter: with fire,
     * grass and water the order is none → fire → grass → water → none. A filter not found among
     * the party's types resets to none.
     */
    private fun cycleTypeFilter(state: SyncStatePayload) {
        val allTypes = state.partyPokemon.flatMap { it.types }.distinct().sorted()
        if (allTypes.isEmpty()) { typeFilter = ""; return }
        val currentIdx = allTypes.indexOf(typeFilter)
        typeFilter = if (currentIdx >= 0 && currentIdx < allTypes.size - 1) {
            allTypes[currentIdx + 1]
        } else if (typeFilter.isEmpty()) {
            allTypes[0]
        } else {
            ""
        }
        pokemonScrollOffset = 0
    }

    /**
     * Runs the same cycle in reverse: none → water → grass → fire → none. A filter not found also
     * resets to none.
     */
    private fun cycleTypeFilterBack(state: SyncStatePayload) {
        val allTypes = state.partyPokemon.flatMap { it.types }.distinct().sorted()
        if (allTypes.isEmpty()) { typeFilter = ""; return }
        val currentIdx = allTypes.indexOf(typeFilter)
        typeFilter = if (currentIdx <= 0) {
            if (typeFilter.isEmpty()) allTypes.last() else ""
        } else {
            allTypes[currentIdx - 1]
        }
        pokemonScrollOffset = 0
    }

    /**
     * Replaces the selection with the strongest ready pokemon, skipping locked ones and, when
     * fatigue is on, those at max fatigue. Candidates rank by level × (1 + matches ×
     * typeBonusPerMatch), so level 50 with one match and a 0.1 bonus scores 55. With no expedition
     * selected, the top six are taken.
     */
    private fun selectBestPokemon(state: SyncStatePayload) {
        val exps = getSortedExpeditions(state)
        val selExp = exps.getOrNull(selectedExpeditionIndex)
        // Without a selected expedition, preferred types are empty so ranking is by level alone.
        // requiredPower becomes Int.MAX_VALUE, but that branch returns before it is used.
        val maxSize = selExp?.maxPartySize ?: 6
        val preferredTypes = selExp?.preferredTypes ?: emptyList()
        val requiredPower = selExp?.requiredPower ?: Int.MAX_VALUE

        selectedPokemonUuids.clear()
        val p = state.previewParams
        val sorted = state.partyPokemon
            .filter { !it.locked && (!state.fatigueEnabled || it.fatigueLevel < state.maxFatigue) }
            .sortedByDescending { poke ->
                val typeMatches = poke.types.count { it in preferredTypes }
                poke.level * (1.0 + typeMatches * p.typeBonusPerMatch)
            }
        if (selExp == null) {
            sorted.take(maxSize).forEach { selectedPokemonUuids.add(it.uuid) }
            return
        }

        // Add the strongest candidates until the power requirement and the minimum party size, or
        // the party limit, is reached.
        for (poke in sorted) {
            if (selectedPokemonUuids.size >= maxSize) break
            selectedPokemonUuids.add(poke.uuid)
            // estimatePower reads selectedPokemonUuids, so each added pokemon counts in the next
            // estimate. The loop stops once both power and minimum size are met, which can leave
            // fewer than maxSize selected.
            val power = estimatePower(state, selExp)
            if (power >= requiredPower && selectedPokemonUuids.size >= selExp.minPartySize) break
        }
    }

    /**
     * Validates in a fixed order and shows only the first failure: rank lock, empty selection,
     * minimum size, maximum size, power, free slots, boss cooldown, then fatigue. On success it
     * sends the uuids in set order and clears the local selection at once, without waiting for the
     * server's reply.
     */
    private fun tryStartExpedition(state: SyncStatePayload) {
        val exps = getSortedExpeditions(state)
        val selExp = exps.getOrNull(selectedExpeditionIndex) ?: return
        val uuids = selectedPokemonUuids.toList()

        if (isRankLocked(state, selExp)) {
            // Looks up the unlock rank the same way as the expedition tooltip: tierUnlockRanks at
            // tier - 1, or 0 when the list is too short.
            val reqRank = state.tierUnlockRanks.getOrNull(selExp.tier - 1) ?: 0
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.rank_locked", reqRank, state.expeditionRank).string)
            return
        }

        if (uuids.isEmpty()) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.select_pokemon").string)
            return
        }
        if (uuids.size < selExp.minPartySize) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.min_pokemon", selExp.minPartySize).string)
            return
        }
        if (uuids.size > selExp.maxPartySize) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.max_pokemon", selExp.maxPartySize).string)
            return
        }
        val totalPower = estimatePower(state, selExp)
        if (totalPower < selExp.requiredPower) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.not_enough_power", selExp.requiredPower).string)
            return
        }
        if (state.activeExpeditions.size >= state.maxSlots) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.no_slots").string)
            return
        }
        if (selExp.isBoss && selExp.bossCooldownRemaining > 0) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.boss_cooldown").string)
            return
        }
        if (state.fatigueEnabled) {
            // Only uuids found in the current party are checked, so an unknown uuid does not count
            // as fatigued.
            val fatigued = uuids.any { uuid ->
                val info = state.partyPokemon.find { it.uuid == uuid }
                info != null && info.fatigueLevel >= state.maxFatigue
            }
            if (fatigued) {
                showError(class_2561.method_43471("gui.cobblemon_expeditions.error.pokemon_fatigued").string)
                return
            }
        }

        ClientPlatforms.get().sendToServer(StartExpeditionPayload(selExp.expeditionId, uuids, blockPos))
        selectedPokemonUuids.clear()
        selectedExpeditionIndex = -1
    }

    /**
     * Public, so code outside the screen can post a message. Each call replaces the current text
     * and restarts the three-second window on the wall clock.
     */
    fun showError(msg: String) {
        errorMessage = msg
        errorTimer = System.currentTimeMillis() + 3000
        playSound(class_3417.field_14624.comp_349(), 0.6f, 0.5f)
    }

    /**
     * Plays nothing when field_1724 is null.
     */
    private fun playSound(sound: class_3414, volume: Float, pitch: Float) {
        val player = class_310.method_1551().field_1724 ?: return
        player.method_5783(sound, volume, pitch)
    }

    // Delegates to the shared formula in BoardPreviewMath.
    private fun estimatePower(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Int =
        BoardPreviewMath.estimatePower(state, selectedPokemonUuids, exp)

    /** Delegates to the shared formula in BoardPreviewMath. */
    private fun estimateSuccessRate(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Int =
        BoardPreviewMath.estimateSuccessRate(state, selectedPokemonUuids, exp)

    /**
     * When no fallback is given, the species id itself is used.
     */
    private fun getTranslatedSpeciesName(speciesId: String, fallback: String = speciesId): String =
        PokemonI18n.speciesName(speciesId, fallback)

    private fun getTranslatedTypeName(type: String): String =
        PokemonI18n.typeName(type)

    private fun getAugmentDisplayName(aug: SyncStatePayload.AugmentSyncInfo): String =
        BoardScreenText.augmentDisplayName(aug)

    private fun displayString(raw: String): String = BoardScreenText.displayString(raw)

    private fun wrapLineByWord(text: String, maxWidth: Int): String = BoardScreenText.wrapLineByWord(field_22793, text, maxWidth)

    private fun getModeSymbol(modePath: String): String = BoardScreenText.modeSymbol(modePath)

    private fun formatTime(totalSeconds: Long): String = BoardScreenText.shortDuration(totalSeconds)

    /**
     * Uses the constructor tier, not state.boardTier.
     */
    private fun getTierColor(): Int = BoardScreenText.tierColor(boardTier)

    private fun getTierName(): String = BoardScreenText.tierName(boardTier)

    private fun getTypeColor(type: String): Int = BoardScreenText.typeColor(type)

    private fun getElementalType(typeName: String): ElementalType? = BoardScreenText.elementalType(typeName)

    /**
     * Both ranges are inclusive, so the hit area spans w + 1 by h + 1 pixels: Rect(10, 10, 12, 10)
     * matches x 10..22 and y 10..20.
     */
    data class Rect(val x: Int, val y: Int, val w: Int, val h: Int) {
        fun contains(mx: Int, my: Int) = mx in x..(x + w) && my in y..(y + h)
    }

    private enum class ToggleIcon { SLASH, ARROW_UP, ARROW_DOWN }
}
