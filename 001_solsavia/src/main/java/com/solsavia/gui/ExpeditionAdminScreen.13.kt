package com.solsavia.gui

import com.solsavia.network.c2s.AdminSavePayload
import com.solsavia.platform.ClientPlatforms
import com.solsavia.player.RankProgression
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * Admin editor that keeps JSON copies of expeditions, loot tables, modes, hazards, augments and
 * board unlock ranks, records each edit in the dirty and deleted sets, and sends them all at once
 * from flushAllPendingSaves.
 */
class ExpeditionAdminScreen : class_437(class_2561.method_43473()) {

    // ── Constants ─────────────────────────────────────────────────────────────

    private val GSON = Gson()

    // ── Data ─────────────────────────────────────────────────────────────────

    private var expeditions = mutableMapOf<String, JsonObject>()
    private var lootTables  = mutableMapOf<String, JsonObject>()
    private var modes       = mutableMapOf<String, JsonObject>()
    private var hazards     = mutableMapOf<String, JsonObject>()
    private var augments    = mutableMapOf<String, JsonObject>()
    private var boardTierUnlockRanks: List<Int> = emptyList()

    private var statusMessage = ""
    private var statusTimer = 0L

    // ── Dirty-tracking for bulk save ─────────────────────────────────────────

    private val dirtyExpeditionIds  = mutableSetOf<String>()
    private val dirtyLootTableIds   = mutableSetOf<String>()
    private val dirtyAugmentIds     = mutableSetOf<String>()
    private val dirtyModeIds        = mutableSetOf<String>()
    private var hazardsDirty        = false
    private var boardsDirty         = false
    private val deletedExpeditions  = mutableSetOf<String>()
    private val deletedLootTables   = mutableSetOf<String>()
    private val deletedAugments     = mutableSetOf<String>()
    private val deletedModes        = mutableSetOf<String>()

    private val renamedFrom         = mutableMapOf<String, String>()

    private val unsavedExpeditions  = mutableSetOf<String>()
    private val unsavedLootTables   = mutableSetOf<String>()
    private val unsavedAugments     = mutableSetOf<String>()
    private val unsavedModes        = mutableSetOf<String>()

    private var editingKey: String? = null
    private var editBuffer = ""

    private var guiLeft  = 0
    private var guiWidth = 0
    private var contentY = 0
    private var contentH = 0

    private val BOARD_NAMES: List<String> = emptyList()
    private val BOARD_COLORS: List<Int> = emptyList()

    private fun createNewHazard() {
        val newId = "custom_hazard_${hazards.size + 1}"
        val obj = JsonObject()
        obj.addProperty("penalty", -0.1)
        // The palette entry is picked by the hazard count and wraps around the palette. An entry
        // that does not parse falls back to grey 0x888888.
        obj.addProperty("color", parseHexColor(HAZARD_COLOR_PALETTE[hazards.size % HAZARD_COLOR_PALETTE.size]) ?: 0x888888)
        obj.add("mitigating_types", JsonArray())
        obj.add("mitigating_species", JsonArray())
        obj.add("mitigating_egg_groups", JsonArray())
        hazards[newId] = obj
        hazardsDirty = true
        showStatus(tr("gui.cobblemon_expeditions.admin.created", newId))
    }

    private fun saveHazards() {
        // This only reports the change as queued. The hazard payload is built in
        // flushAllPendingSaves while hazardsDirty is set.
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.queued"))
    }

    // ── Board Editor Panel ────────────────────────────────────────────────────

    private fun drawBoardsPanel(ctx: class_332, dx: Int, dy: Int, dw: Int, dh: Int, mx: Int, my: Int) {
        val title = tr("gui.cobblemon_expeditions.admin.tab.boards")
        ctx.method_25294(dx + 2, dy + 2, dx + dw - 2, dy + 14, 0xAA333355.toInt())
        ctx.method_51433(field_22793, title, dx + 5, dy + 3, 0xFFFFFF, true)

        // Description
        val desc = "Set the rank required to unlock each board tier"
        ctx.method_51433(field_22793, desc, dx + 6, dy + 18, 0x888888, false)

        // Draw each tier row
        val rowH = 24
        var drawY = dy + 32
        // Both the drawing and the click handling stop at five tiers, so any further unlock ranks
        // get no row.
        for (tier in boardTierUnlockRanks.indices.take(5)) {
            // Falls back to "Tier N" (1-based) when BOARD_NAMES has no entry at this index.
            val boardName = BOARD_NAMES.getOrElse(tier) { "Tier ${tier+1}" }
            val boardColor = BOARD_COLORS.getOrElse(tier) { 0xFF888888.toInt() }
            val rank = boardTierUnlockRanks[tier]

            // Stops before a row would reach the bottom 14 px of the panel. handleBoardsPanelClick
            // uses the same test, so hidden rows cannot be clicked.
            if (drawY + rowH > dy + dh - 14) break

            // Row background
            ctx.method_25294(dx + 4, drawY, dx + dw - 4, drawY + rowH - 2, 0x44000000)

            // Colored board name badge
            val nameW = field_22793.method_1727("$boardName Board") + 8
            // Keeps only the RGB of the board colour and forces alpha to 0xCC. For example
            // 0xFF888888 becomes 0xCC888888. The OR is done in Long so the high bit does not
            // sign-extend.
            ctx.method_25294(dx + 6, drawY + 2, dx + 6 + nameW, drawY + 14, (0xCC000000L or (boardColor.toLong() and 0xFFFFFFL)).toInt())
            ctx.method_51433(field_22793, "$boardName Board", dx + 10, drawY + 4, 0xFFFFFF, true)

            val labelX = dx + 10 + nameW + 8
            ctx.method_51433(field_22793, "Required Rank: ", labelX, drawY + 4, 0xAAAAAA, false)
            
            val rankKey = "board_rank_$tier"
            val rankValX = labelX + field_22793.method_1727("Required Rank: ")
            if (editingKey == rankKey) {
                ctx.method_25294(rankValX, drawY + 2, rankValX + 30, drawY + 14, 0xFF333355.toInt())
                ctx.method_49601(rankValX, drawY + 2, 30, 12, 0xFFAAAAFF.toInt())
                ctx.method_51433(field_22793, "$editBuffer\u258c", rankValX + 2, drawY + 4, 0xFFFFFF, false)
            } else {
                val rankStr = rank.toString()
                // This hover box is 30x12, matching the hit area in handleBoardsPanelClick.
                val isHov = mx in rankValX..(rankValX + 30) && my in (drawY+2)..(drawY+14)
                if (isHov) ctx.method_25294(rankValX, drawY + 2, rankValX + 30, drawY + 14, 0x44444466)
                ctx.method_51433(field_22793, rankStr, rankValX + 2, drawY + 4, 0xFFFF55, false)
            }

            // The XP preview follows the edit buffer while typing. "-3" is clamped to 0 and shows
            // the no-XP text, and non-numeric input falls back to the stored rank.
            val reqRank = if (editingKey == rankKey) editBuffer.toIntOrNull()?.coerceAtLeast(0) ?: rank else rank
            val xpNeeded = totalXpToReachRank(reqRank)
            val xpDisplay = if (reqRank <= 0) {
                tr("gui.cobblemon_expeditions.admin.boards.no_xp_required")
            } else {
                tr("gui.cobblemon_expeditions.admin.boards.xp_required", xpNeeded)
            }
            ctx.method_51433(field_22793, xpDisplay, rankValX + 38, drawY + 4, 0x88FF88, false)
            
            drawY += rowH
        }
    }

    /**
     * Sums the XP needed to leave each rank below the target. For example, target 3 adds
     * getXPForNextRank(0), (1) and (2). A target of zero or less costs 0.
     */
    private fun totalXpToReachRank(targetRank: Int): Int {
        if (targetRank <= 0) return 0
        var total = 0
        for (i in 0 until targetRank) {
            total += RankProgression.getXPForNextRank(i)
        }
        return total
    }

    /**
     * The hit-testing must mirror the layout in drawBoardsPanel: the same dx/dw derivation, rowH,
     * row cut-off and label widths. If the two diverge, clicks land on the wrong tier or on
     * nothing.
     */
    private fun handleBoardsPanelClick(mx: Int, my: Int): Boolean {
        val dx = guiLeft + 4; val dw = guiWidth - 8; val dy = contentY; val dh = contentH
        val rowH = 24
        var drawY = dy + 32
        for (tier in boardTierUnlockRanks.indices.take(5)) {
            if (drawY + rowH > dy + dh - 14) break
            val boardName = BOARD_NAMES.getOrElse(tier) { "Tier ${tier+1}" }
            val nameW = field_22793.method_1727("$boardName Board") + 8
            val labelX = dx + 10 + nameW + 8
            val rankValX = labelX + field_22793.method_1727("Required Rank: ")

            if (mx in rankValX..(rankValX + 30) && my in (drawY+2)..(drawY+14)) {
                editingKey = "board_rank_$tier"
                // Editing starts from the current rank, so an untouched buffer keeps the value.
                editBuffer = boardTierUnlockRanks[tier].toString()
                playSound(class_3417.field_15015.comp_349(), 0.3f, 1.2f)
                return true
            }
            
            drawY += rowH
        }
        return false
    }

    private fun saveBoards() {
        setChanged()
        showStatus(tr("gui.cobblemon_expeditions.admin.queued"))
    }

    // ── Flush all pending saves to server ─────────────────────────────────────

    private fun flushAllPendingSaves(): Int {
        // Returns the number of payloads sent, one per saved or deleted id, plus one each for
        // hazards and boards when those are dirty.
        var ops = 0
        // Dirty expeditions — send save payload
        for (id in dirtyExpeditionIds) {
            // An id that is dirty but no longer in the map is skipped without a payload, yet the
            // set is still cleared below, so that edit is dropped.
            val obj = expeditions[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("expedition", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted expeditions — send delete payload
        for (id in deletedExpeditions) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("expedition", id, "", "delete"))
            ops++
        }
        // Dirty loot tables
        for (id in dirtyLootTableIds) {
            val obj = lootTables[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("loot_table", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted loot tables
        for (id in deletedLootTables) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("loot_table", id, "", "delete"))
            ops++
        }
        // Dirty augments
        for (id in dirtyAugmentIds) {
            val obj = augments[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("augment", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted augments
        for (id in deletedAugments) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("augment", id, "", "delete"))
            ops++
        }
        // Dirty modes
        for (id in dirtyModeIds) {
            val obj = modes[id] ?: continue
            ClientPlatforms.get().sendToServer(AdminSavePayload("mode", id, GSON.toJson(obj), "save"))
            ops++
        }
        // Deleted modes
        for (id in deletedModes) {
            ClientPlatforms.get().sendToServer(AdminSavePayload("mode", id, "", "delete"))
            ops++
        }
        // Hazards
        if (hazardsDirty) {
            // All hazards travel as one object keyed by hazard id, under a single fixed id, so
            // every hazard is resent when any one changes.
            val arr = JsonObject()
            hazards.forEach { (k, v) -> arr.add(k, v) }
            ClientPlatforms.get().sendToServer(AdminSavePayload("hazard", "cobblemon_expeditions:hazards", GSON.toJson(arr), "save"))
            ops++
        }
        // Boards
        if (boardsDirty) {
            val obj = JsonObject()
            val arr = JsonArray()
            // For example, ranks [0, 5, 10] are sent as {"tierUnlockRanks":[0,5,10]}.
            boardTierUnlockRanks.forEach { arr.add(it) }
            obj.add("tierUnlockRanks", arr)
            ClientPlatforms.get().sendToServer(AdminSavePayload("boards", "cobblemon_expeditions:boards", GSON.toJson(obj), "save"))
            ops++
        }
        // All tracking is cleared once the payloads are handed to sendToServer. Nothing here waits
        // for a server reply or resends.
        dirtyExpeditionIds.clear()
        dirtyLootTableIds.clear()
        dirtyAugmentIds.clear()
        dirtyModeIds.clear()
        deletedExpeditions.clear()
        deletedLootTables.clear()
        deletedAugments.clear()
        deletedModes.clear()
        unsavedExpeditions.clear()
        unsavedLootTables.clear()
        unsavedAugments.clear()
        unsavedModes.clear()
        renamedFrom.clear()
        hazardsDirty = false
        boardsDirty  = false
        return ops
    }

    // ── Expedition / Loot table defaults ──────────────────────────────────────

    private fun createDefaultExpedition(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("tier", 1)
        obj.addProperty("duration_seconds", 1800)
        obj.addProperty("required_power", 60)
        val types = JsonArray(); types.add("normal"); obj.add("preferred_types", types)
        val hazs = JsonArray(); obj.add("hazards", hazs)
        obj.addProperty("max_party_size", 6)
        obj.addProperty("min_party_size", 1)
        obj.addProperty("loot_table", "cobblemon_expeditions:cave_delve")
        val budget = JsonObject()
        budget.addProperty("common", 2); budget.addProperty("uncommon", 1); budget.addProperty("rare", 0)
        obj.add("loot_budget", budget)
        obj.addProperty("rank_xp", 5)
        obj.addProperty("poke_dollars", 0)
        val display = JsonObject()
        display.addProperty("name", "New Expedition")
        display.addProperty("description", "A new expedition.")
        display.addProperty("icon", "minecraft:paper")
        obj.add("display", display)
        obj.addProperty("cooldown_seconds", 0)
        obj.addProperty("repeatable", true)
        obj.addProperty("min_tep", 0)
        obj.addProperty("is_boss", false)
        obj.addProperty("entry_cost_item", "")
        obj.addProperty("entry_cost_count", 0)
        return obj
    }

    private fun createDefaultLootTable(): JsonObject {
        val obj = JsonObject()
        val pools = JsonObject()
        for (poolName in listOf("common", "uncommon", "rare")) {
            val pool = JsonObject()
            val entries = JsonArray()
            if (poolName == "common") {
                val e = JsonObject()
                e.addProperty("item", "cobblemon:poke_ball")
                e.addProperty("weight", 20)
                val count = JsonArray(); count.add(1); count.add(3)
                e.add("count", count)
                entries.add(e)
            }
            pool.add("entries", entries)
            pools.add(poolName, pool)
        }
        obj.add("pools", pools)
        return obj
    }

    // ── Mode / Augment defaults ───────────────────────────────────────────────

    private fun createDefaultMode(fullId: String): JsonObject {
        // With no colon the namespace defaults to cobblemon_expeditions, and substringAfter
        // returns the whole id. So "foo" gives mode.cobblemon_expeditions.foo, and "a:b" gives
        // mode.a.b.
        val ns   = fullId.substringBefore(':', "cobblemon_expeditions")
        val path = fullId.substringAfter(':')
        val obj  = JsonObject()
        obj.addProperty("id",                    fullId)
        obj.addProperty("translation_key",       "mode.$ns.$path")
        obj.addProperty("name",                  "")
        obj.addProperty("description",           "")
        obj.addProperty("duration_multiplier",   1.0)
        obj.addProperty("loot_roll_multiplier",  1.0)
        obj.addProperty("rare_weight_multiplier", 1.0)
        obj.addProperty("success_cap_override",  -1.0)
        obj.addProperty("great_chance_adjust",   0.0)
        obj.addProperty("type_bonus_override",   -1.0)
        obj.addProperty("type_bonus_cap",        -1.0)
        obj.addProperty("non_matching_penalty",  0.0)
        obj.addProperty("slot_bonus",            0)
        obj.addProperty("hazard_multiplier",     1.0)
        obj.addProperty("exhaustion_multiplier", 1)
        obj.addProperty("pokemon_xp_multiplier", 1.0)
        return obj
    }

    private fun createDefaultAugment(name: String): JsonObject {
        val obj = JsonObject()
        obj.addProperty("id",           name)
        obj.addProperty("name",         "augment.cobblemon_expeditions.$name.name")
        obj.addProperty("description",  "augment.cobblemon_expeditions.$name.desc")
        obj.addProperty("icon",         "✦")
        obj.addProperty("color",        0xCCCCCC)
        obj.addProperty("required_item", "minecraft:diamond")
        obj.addProperty("required_count", 1)
        obj.addProperty("speed_multiplier",        1.0)
        obj.addProperty("loot_quantity_multiplier", 1.0)
        obj.addProperty("loot_quality_bonus",       0.0)
        obj.addProperty("tep_bonus",               0.0)
        obj.addProperty("success_bonus",            0.0)
        obj.addProperty("fatigue_reduction",        0)
        obj.addProperty("xp_multiplier",            1.0)
        return obj
    }

    // ── Status + helpers ──────────────────────────────────────────────────────

    fun showStatus(msg: String) {
        statusMessage = msg
        // statusTimer holds an absolute wall-clock deadline 3000 ms ahead, not a countdown.
        statusTimer = System.currentTimeMillis() + 3000
    }

    /**
     * Appends the block cursor glyph and cuts the text down to maxWidth pixels only when it does
     * not fit.
     */
    private fun cursorTrim(buffer: String, maxWidth: Int): String {
        val full = "$buffer\u258c"
        if (field_22793.method_1727(full) <= maxWidth) return full
        return field_22793.method_27524(full, maxWidth, true)
    }

    // ── Sound + rendering helpers ─────────────────────────────────────────────

    private fun playSound(sound: class_3414, volume: Float, pitch: Float) {
        // Plays nothing when there is no client player.
        class_310.method_1551().field_1724?.method_5783(sound, volume, pitch)
    }

    private fun drawBorder(ctx: class_332, bx: Int, by: Int, bw: Int, bh: Int, color: Int, t: Int) {
        // Draws t nested one-pixel outlines, each inset by one. With t = 2 and bw = 10, the
        // outlines are 10 and 8 wide.
        for (i in 0 until t) {
            ctx.method_49601(bx + i, by + i, bw - i * 2, bh - i * 2, color)
        }
    }

    private fun typeBadgeColor(type: String): Int {
        return TYPE_COLORS.getOrDefault(type, 0x888888)
    }

    private fun speciesBadgeColor(species: String): Int {
        return 0x55AAFF
    }

    private fun eggGroupBadgeColor(group: String): Int {
        return 0xCC9966

    }

    companion object {
        private val TYPE_COLORS: Map<String, Int> = emptyMap()
        private val HAZARD_COLOR_PALETTE: List<String> = emptyList()
    }
}
