/*
 * Builds the hover help for the expedition board's catalog list. It maps the mouse position to a
 * catalog row using the scroll offset and a fixed row height. Depending on what is held or
 * hovered, it shows one of three cards: a floating reward grid, a single tier card, or a full
 * card. The full card lists duration, power, tier, rank lock, types, hazard coverage by the
 * selected party, party size, rewards in rank XP and Pokédollars, and boss terms. The reward grid
 * is measured in one pass and drawn in a second pass that must advance by the same amounts.
 */
package com.solsavia.gui

import com.solsavia.gui.chrome.Panel
import com.solsavia.gui.theme.BoardTheme
import com.solsavia.network.s2c.SyncStatePayload
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import java.util.UUID

class ExpeditionBoardScreen : class_437(class_2561.method_43473()) {

    /**
     * UUIDs of the party members currently picked; the hazard lines test only these members for
     * coverage.
     */
    private val selectedPokemonUuids = mutableSetOf<UUID>()
    /**
     * Index of the first expedition row in view; it is added to the on-screen row to find the
     * hovered entry.
     */
    private var expeditionScrollOffset = 0
    private lateinit var layout: BoardLayout
    /**
     * Screen-area divisor used to find the visible area when the reward panel is placed.
     */
    private var scale = 1.0f
    private val theme = BoardTheme.active

    /**
     * Fixed row height of 4 px that the hover math uses to turn a pixel offset into a row.
     */
    private val expLineH = 0 + 4
    /**
     * Starts as a zero-sized rect, so hit tests use whatever area was last assigned here.
     */
    private var expContentRect: Rect = Rect(0, 0, 0, 0)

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
        tooltip.add(class_2561.method_43470(class_2561.method_43469("gui.cobblemon_expeditions.duration", formatTime(BoardPreviewMath.effectiveDurationSeconds(state, exp))).string).method_27694 { it.method_36139(0xCCCCCC) })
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

}
