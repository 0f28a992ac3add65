/*
 * Draws parts of an expedition board from a SyncStatePayload: a selection bar for the chosen
 * expedition with its GO button, the list of running expeditions, the reward inbox and hover
 * tooltips. Each draw method gets the rect it fills and the mouse position, which it uses only for
 * placement and hover highlighting. The methods share the screen's state: the selected UUID set,
 * the layout, the preview power and success numbers, and augmentPanelOpen, which mutes hover
 * highlights while it is set. slidingNames scrolls text that is too wide for its lane and tracks
 * each lane under a string key, so keys must stay the same from one frame to the next.
 */
package com.solsavia.gui

import com.solsavia.gui.chrome.ButtonRenderer
import com.solsavia.gui.chrome.Chrome
import com.solsavia.gui.chrome.IconSheet
import com.solsavia.gui.chrome.ScrollingText
import com.solsavia.gui.chrome.TooltipRenderer
import com.solsavia.gui.theme.BoardTheme
import com.solsavia.network.s2c.SyncStatePayload
import com.mojang.blaze3d.systems.RenderSystem
import java.util.UUID
import kotlin.math.min
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class ExpeditionBoardScreen : class_437(class_2561.method_43473()) {

    /**
     * Its size is the party count that is checked against the expedition's min and max party size.
     */
    private val selectedPokemonUuids: MutableSet<UUID>
    private val cancelBtnW: Int
    private var layout: BoardLayout
    private var scale: Float
    /**
     * Set from layout.goButton on every selection-bar draw that has an expedition selected, so it
     * follows the current layout.
     */
    private var goButtonRect: Rect
    private val theme: BoardTheme
    /**
     * While true, hover highlights on the cancel and claim buttons are not shown.
     */
    private var augmentPanelOpen: Boolean
    private var previewPower: Int
    /**
     * Shown as a whole percentage, unlike the 0..1 fraction used by active expeditions.
     */
    private var previewSuccess: Int

    // Sliding names for marquee
    private val slidingNames: ScrollingText

    // Shared renderer for the hover card.
    private val hoverCards: TooltipRenderer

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

        val totalPeogenies = selectedPokemonUuids.size
        val selectedText = class_2561.method_43469(
            "gui.cobblemon_expeditions.selected", totalPeogenies, selected.maxPartySize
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
        val validParty = totalPeogenies in selected.minPartySize..selected.maxPartySize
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
            val outcomeStartX = row.x + 10
            // Example: row.x 10 and claimRect.x 200 give start 20 and maxSplit (200-20-6)/2 = 87,
            // so a 40 px outcome keeps its full width.
            val maxSplit = (claimRect.x - outcomeStartX - 6) / 2
            val outcomeLaneW = min(field_22793.method_1727(outcomeStr), maxSplit.coerceAtLeast(0))
            val outcomeEnd = claimRect.x - 3
            // Continuing the example, the outcome lane runs from 157 up to 197.
            val outcomeStartStr = outcomeEnd - outcomeLaneW

            // The XP and money parts are added only when positive, so zero rewards show the plain
            // name.
            val xpStr = if (reward.playerXP > 0) " +${reward.playerXP}XP" else ""
            val pdStr = if (reward.pokeDollars > 0) " +${reward.pokeDollars}$" else ""
            val name = "${displayString(reward.expeditionName)}$xpStr$pdStr"
            // In the example this leaves 157-20-3 = 134 px for the name, or 0 if the outcome lane
            // reaches the start.
            val nameWidth = (outcomeStartStr - outcomeStartX - 3).coerceAtLeast(0)

            // Name and outcome scroll independently, each under its own key.
            slidingNames.draw(
                context, field_22793, "reward:${reward.rewardId}", name,
                Rect(outcomeStartX, y, nameWidth, field_22793.field_2000), theme.textOnPanel
            )
            slidingNames.draw(
                context, field_22793, "outcome:${reward.rewardId}", outcomeStr,
                Rect(outcomeStartStr, y, outcomeLaneW, field_22793.field_2000), outcomeColor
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
}
