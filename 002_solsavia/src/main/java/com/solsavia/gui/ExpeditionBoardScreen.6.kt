/*
 * Builds the expedition board screen's hover tooltips and its augment overlay panel from a synced
 * state payload. The Rect fields hold hit areas that tooltip methods test the mouse against.
 * drawAugmentPanel rewrites augmentPanelRect each frame while the panel is open. The upgrade
 * tooltip asks BoardUpgradeCost.allocate how much of each cost part the player's inventory covers.
 * The panel lists allAugments starting at augmentPanelScroll, clipped to its interior, and draws
 * the hovered entry's tooltip only after the clip ends.
 */
package com.solsavia.gui

import com.solsavia.block.BoardUpgradeCost
import com.solsavia.gui.chrome.IconSheet
import com.solsavia.gui.chrome.Panel
import com.solsavia.gui.theme.BoardTheme
import com.solsavia.network.s2c.SyncStatePayload
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * The panel is centred inside the 320x240 box whose top-left corner is guiLeft/guiTop, so both
 * must hold the board's position before drawAugmentPanel runs.
 */
class ExpeditionBoardScreen : class_437(class_2561.method_43470("expedition_board")) {
    private val guiWidth = 320
    private val guiHeight = 240
    private var guiLeft = 0
    private var guiTop = 0
    private val theme = BoardTheme.current()

    /**
     * Every hit area starts with width 0, and the tooltip methods check w > 0 first, so nothing
     * reacts to hover until a rect has been given a real size.
     */
    private var upgradeButtonRect = Rect(0, 0, 0, 0)
    private var augmentRect = Rect(0, 0, 0, 0)
    private var augmentButtonRect = Rect(0, 0, 0, 0)
    private var augmentPanelOpen = false
    private var augmentPanelRect = Rect(0, 0, 0, 0)
    /**
     * This is the index of the first augment row shown; rows before it are skipped by both loops
     * in drawAugmentPanel.
     */
    private var augmentPanelScroll = 0
    /**
     * With the 142 px list area, 142 / 24 gives maxVisible = 5.
     */
    private val augmentEntryHeight = 24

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
        // Centring arithmetic: (320 - 220) / 2 = 50 and (240 - 160) / 2 = 40 px from the board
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
        // Row k starts at panelY + 14 + 24k; for k = 5 it ends at panelY + 158, exactly the limit,
        // so six rows draw.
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

}
