/*
 * Builds the hover tooltips for the expedition board: one for a Pokémon grid cell, one for the
 * selected mode label and one for the rank XP bar. Each tooltip is a list of styled lines passed
 * to drawHoverCard. Each draw method returns at once unless the mouse lies inside its lateinit
 * rectangle, so those rectangles must be assigned before any tooltip is drawn. Content comes from
 * the SyncStatePayload snapshot, plus this screen's selection set and scroll offset. Small helpers
 * format reward labels, pool names and colours, mode descriptions and mode stat changes.
 */
package com.solsavia.gui

import com.solsavia.gui.theme.BoardTheme
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.player.RankProgression
import java.util.Locale
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

// This file holds one part of the expedition board screen: the tooltips for Pokemon, modes and the XP bar,
// plus the helpers that turn labels and stats into display text.
// Members used here but declared in other parts:
//   private fun drawHoverCard(context: class_332, lines: List<class_2561>, mouseX: Int, mouseY: Int)
//   private fun currentlySelectedExpedition(): SyncStatePayload.AvailableExpeditionInfo?
//   private fun pokemonMitigatedHazards(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo): List<String>
//   private fun pokemonPower(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo?): Int
//   private fun getFilteredPokemon(state: SyncStatePayload): List<SyncStatePayload.PartyPokemonInfo>
//   private fun getTranslatedSpeciesName(speciesId: String, fallback: String): String
//   private fun getTranslatedTypeName(type: String): String
//   private fun displayString(raw: String): String
//   private fun getTypeColor(type: String): Int
//   private fun getElementalType(typeName: String): ElementalType?
class ExpeditionBoardScreen : class_437(class_2561.method_43471("gui.cobblemon_expeditions.board.title")) {

    /**
     * UUIDs the player has picked. The Pokémon tooltip reads this set to add the selected label,
     * but a locked Pokémon shows the on-expedition line instead.
     */
    private val selectedPokemonUuids = mutableSetOf<UUID>()
    /**
     * Scroll position counted in whole grid rows, not pixels. The index formula in
     * drawPokemonTooltip adds it to the hovered row before multiplying by pokeCols.
     */
    private var pokemonScrollOffset = 0

    // Pokemon Column Components
    private val pokeCols = 6
    /**
     * Cell size in pixels. The mouse offset is divided by this value to find the hovered column
     * and row.
     */
    private val pokeCellW = 42
    private val pokeCellH = 42

    /**
     * Read before assignment, this property throws, so it must be set before drawPokemonTooltip
     * runs.
     */
    private lateinit var pokeGridRect: Rect
    /**
     * Hit area for the mode tooltip; like pokeGridRect, it must be assigned before the mode
     * tooltip is drawn.
     */
    private lateinit var modeTextRect: Rect

    /**
     * Hit area of the XP bar; a width of zero or less turns its tooltip off completely.
     */
    private lateinit var xpBarRect: Rect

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
        val payload = currentlySelectedExpedition()
        val power = pokemonPower(poke, payload)
        val basePower = pokemonPower(poke, null)
        // Green only when an expedition is selected and raises power above the baseline; otherwise
        // orange.
        val powerColor = if (payload != null && power > basePower) 0x55FF55 else 0xFFAA55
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
        // Adds a line only when the value differs from its baseline; with sentinel set, 0 means the baseline is inherited
        fun add(label: String, value: Double, baseline: Double, higherIsBetter: Boolean, sentinel: Boolean, intFormat: Boolean = false, signed: Boolean = false) {
            // With sentinel set, 0 means the mode does not override the setting, so it is skipped
            // even if its baseline is non-zero.
            if (sentinel && value == 0.0) return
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
        add("Slot Bonus", s.slotBonus, 0.0, true, false, intFormat = true, signed = true)
        add("Hazard Multiplier", s.hazardMultiplier, 1.0, false, false)
        add("Exhaustion Multiplier", s.exhaustionMultiplier, 1.0, false, false, intFormat = true)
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

}
