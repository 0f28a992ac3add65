package com.solsavia.gui

import com.google.gson.JsonObject
import net.minecraft.class_2561
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(class_2561.method_43473()) {

    private var selectedEntry: String? = null

    private fun buildExpeditionRows(json: JsonObject): List<DetailRow> {
        val rows = mutableListOf<DetailRow>()

        // When nothing is selected, the header title is an empty string.
        val title = selectedEntry?.let { getEntryListLabel(it, json) } ?: ""
        // 0xAA333355 does not fit in an Int, so the literal is a Long. toInt() keeps the same 32
        // bits, with alpha AA in the top byte, as a negative Int.
        rows.add(
            DetailRow.Header(
                title,
                0xAA333355.toInt()
            )
        )

        // Values are read as strings so they can be shown as typed. Missing keys fall back to tier
        // "1", 1800 seconds (30 minutes) and required power "60".
        val tierVal = json["tier"]?.asString ?: "1"
        rows.add(
            DetailRow.Field(
                key = "tier",
                label = tr("gui.cobblemon_expeditions.admin.tier"),
                value = tierVal,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.tier"
            )
        )
        val durVal = json["duration_seconds"]?.asString ?: "1800"
        rows.add(
            DetailRow.Field(
                key = "duration_seconds",
                label = tr("gui.cobblemon_expeditions.admin.duration"),
                value = durVal,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.duration"
            )
        )
        val reqPowerVal = json["required_power"]?.asString ?: "60"
        rows.add(
            DetailRow.Field(
                key = "required_power",
                label = tr("gui.cobblemon_expeditions.admin.required_power"),
                value = reqPowerVal,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.required_power"
            )
        )

        // A missing array gives an empty choice list rather than no row, so the field is always
        // present.
        val types = json.getAsJsonArray("preferred_types")?.map { it.asString } ?: emptyList()
        rows.add(
            DetailRow.SelectField(
                key = "preferred_types",
                label = tr("gui.cobblemon_expeditions.admin.types"),
                choices = types,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.types"
            )
        )

        val hazards = json.getAsJsonArray("hazards")?.map { it.asString } ?: emptyList()
        rows.add(
            DetailRow.SelectField(
                key = "hazards",
                label = tr("gui.cobblemon_expeditions.admin.hazards"),
                choices = hazards,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.hazards"
            )
        )

        // Both bounds are read as ints and shown in a single row; the defaults are 1 to 6.
        val minParty = json["min_party_size"]?.asInt ?: 1
        val maxParty = json["max_party_size"]?.asInt ?: 6
        rows.add(
            DetailRow.NumericPair(
                key = "party_size",
                label = tr("gui.cobblemon_expeditions.admin.party_size"),
                minValue = minParty,
                maxValue = maxParty,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.party_size"
            )
        )

        // A blank loot table gives no choices instead of one empty choice.
        val lootTable = json["loot_table"]?.asString ?: ""
        rows.add(
            DetailRow.SelectField(
                key = "loot_table",
                label = tr("gui.cobblemon_expeditions.admin.loot_table"),
                choices = if (lootTable.isNotBlank()) listOf(lootTable) else emptyList(),
                false,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.loot_table"
            )
        )

        rows.add(DetailRow.Spacer())

        // The budget header and its three rows appear only when a "loot_budget" object exists.
        // Each missing tier shows "0", and only the common row has a tooltip.
        val lootBudget = json.getAsJsonObject("loot_budget")
        if (lootBudget != null) {
            rows.add(
                DetailRow.Header(
                    tr("gui.cobblemon_expeditions.admin.loot_budget"),
                    0xAA335533.toInt()
                )
            )
            val commonVal = lootBudget["common"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "loot_budget.common",
                    label = tr("gui.cobblemon_expeditions.admin.pool.common"),
                    value = commonVal,
                    color = 0x55FF55,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.loot_budget"
                )
            )
            val uncommonVal = lootBudget["uncommon"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "loot_budget.uncommon",
                    label = tr("gui.cobblemon_expeditions.admin.pool.uncommon"),
                    value = uncommonVal,
                    color = 0x5555FF
                )
            )
            val rareVal = lootBudget["rare"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "loot_budget.rare",
                    label = tr("gui.cobblemon_expeditions.admin.pool.rare"),
                    value = rareVal,
                    color = 0xAA55FF
                )
            )
        }

        rows.add(DetailRow.Spacer())

        val rankXp = json["rank_xp"]?.asString ?: "5"
        rows.add(
            DetailRow.Field(
                key = "rank_xp",
                label = tr("gui.cobblemon_expeditions.admin.rank_xp"),
                value = rankXp,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.rank_xp"
            )
        )
        val dollars = json["poke_dollars"]?.asString ?: "0"
        rows.add(
            DetailRow.Field(
                key = "poke_dollars",
                label = tr("gui.cobblemon_expeditions.admin.poke_dollars"),
                value = dollars,
                color = 0xFFCC00,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.poke_dollars"
            )
        )
        val cooldown = json["cooldown_seconds"]?.asString ?: "0"
        rows.add(
            DetailRow.Field(
                key = "cooldown_seconds",
                label = tr("gui.cobblemon_expeditions.admin.cooldown"),
                value = cooldown,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.cooldown"
            )
        )

        // repeatable defaults to true and is drawn green when true, red when false.
        val repeatable = json["repeatable"]?.asBoolean ?: true
        rows.add(
            DetailRow.Field(
                key = "repeatable",
                label = tr("gui.cobblemon_expeditions.admin.repeatable"),
                value = repeatable.toString(),
                color = if (repeatable) 0x55FF55 else 0xFF5555,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.repeatable"
            )
        )
        val minTep = json["min_tep"]?.asString ?: "0"
        rows.add(
            DetailRow.Field(
                key = "min_tep",
                label = tr("gui.cobblemon_expeditions.admin.min_tep"),
                value = minTep,
                color = 0xFFFF55,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.min_tep"
            )
        )
        // is_boss defaults to false, and it also decides whether the entry cost rows below are
        // added.
        val isBoss = json["is_boss"]?.asBoolean ?: false
        rows.add(
            DetailRow.Field(
                key = "is_boss",
                label = tr("gui.cobblemon_expeditions.admin.is_boss"),
                value = isBoss.toString(),
                color = if (isBoss) 0xFFAA00 else 0x888888,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.is_boss"
            )
        )

        // The entry cost rows exist only for boss expeditions; a missing item is passed on as an
        // empty string.
        if (isBoss) {
            val entryCostItem = json["entry_cost_item"]?.asString ?: ""
            val entryCostDisplay = entryCostItem.ifEmpty { "(use global config)" }
            rows.add(
                DetailRow.ItemField(
                    key = "entry_cost_item",
                    label = tr("gui.cobblemon_expeditions.admin.entry_cost_item"),
                    value = entryCostItem,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.entry_cost_item"
                )
            )
            val entryCostCount = json["entry_cost_count"]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = "entry_cost_count",
                    label = tr("gui.cobblemon_expeditions.admin.entry_cost_count"),
                    value = entryCostCount,
                    color = 0xFFCC44,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.entry_cost_count"
                )
            )
        }

        return rows
    }

    // -----------------------------------------------------------------------
    // Loot Table Editor
    // -----------------------------------------------------------------------

    private fun buildLootTableRows(json: JsonObject): List<DetailRow> {
        val rows = mutableListOf<DetailRow>()
        // Without a "pools" object the editor gets no rows at all.
        val pools = json.getAsJsonObject("pools") ?: return rows

        val poolColors = mapOf(
            "common" to 0xAA336633.toInt(),
            "uncommon" to 0xAA335566.toInt(),
            "rare" to 0xAA553366.toInt()
        )
        val poolLabelKeys = mapOf(
            "common" to "gui.cobblemon_expeditions.admin.pool.common",
            "uncommon" to "gui.cobblemon_expeditions.admin.pool.uncommon",
            "rare" to "gui.cobblemon_expeditions.admin.pool.rare"
        )

        // Pools are walked in this fixed order, so any other pool name under "pools" is never
        // shown. A pool without an object or an entries array is skipped entirely, including its
        // header and add buttons.
        for (poolName in listOf("common", "uncommon", "rare")) {
            val poolObj = pools.getAsJsonObject(poolName) ?: continue
            val arr = poolObj.getAsJsonArray("entries") ?: continue
            val labelKey = poolLabelKeys[poolName] ?: poolName
            rows.add(
                DetailRow.Header(
                    tr(labelKey),
                    poolColors[poolName] ?: 0xAA333333.toInt()
                )
            )

            var totalWeight = 0
            // Weights are summed before any row is built so each LootItem can carry the pool
            // total; a missing weight counts as 1. For example, weights 3, 1 and one missing give
            // 5, so the first entry holds 3 of 5.
            for (e in arr) totalWeight += (e.asJsonObject["weight"]?.asInt ?: 1)

            // idx is the entry's position within this pool's entries array, not across all pools.
            for ((idx, el) in arr.withIndex()) {
                val entry = el.asJsonObject
                val command = entry["command"]?.asString ?: ""
                // A non-blank command makes this a command entry, shown by its icon or a command
                // block; otherwise the item is shown, or stone when no item is given.
                val iconItem = if (command.isNotBlank()) entry["icon"]?.asString ?: "minecraft:command_block"
                              else entry["item"]?.asString ?: "minecraft:stone"
                val weight = entry["weight"]?.asInt ?: 1
                val counts = entry.getAsJsonArray("count")
                // The count array is read as [min, max]; with no count array the entry shows 1 to
                // 1.
                val minC = counts?.get(0)?.asInt ?: 1
                val maxC = counts?.get(1)?.asInt ?: 1
                val display = entry["display"]?.asString ?: ""
                rows.add(
                    DetailRow.LootItem(
                        poolKey = poolName,
                        entryIndex = idx,
                        item = iconItem,
                        weight = weight,
                        totalWeight = totalWeight,
                        minCount = minC,
                        maxCount = maxC,
                        command = command,
                        display = display
                    )
                )
            }
            // The action string carries the pool name, for example "add_loot_rare" for the item
            // button and "add_cmd_rare" for the command button below.
            rows.add(
                DetailRow.AddButton(
                    "  + ${tr("gui.cobblemon_expeditions.admin.add_item")}  ",
                    action = "add_loot_$poolName"
                )
            )
            rows.add(
                DetailRow.AddButton(
                    "  + ${tr("gui.cobblemon_expeditions.admin.add_command")}  ",
                    action = "add_cmd_$poolName"
                )
            )
            rows.add(DetailRow.Spacer())
        }

        return rows
    }

    // -----------------------------------------------------------------------
    // Mode Editor
    // -----------------------------------------------------------------------

    private fun buildModeRows(json: JsonObject): List<DetailRow> {
        val rows = mutableListOf<DetailRow>()

        val translationKey = json["translation_key"]?.asString ?: ""
        val rawName = json["name"]?.asString ?: ""
        // The name comes from an explicit "name" first, then from the resolved translation key,
        // and finally from the id when the key is blank.
        val displayName = if (rawName.isNotBlank()) rawName
        else resolveDisplayString(translationKey.ifBlank { json["id"]?.asString ?: "" })

        rows.add(
            DetailRow.Header(
                displayName,
                0xAA335533.toInt()
            )
        )

        // The id is shown read-only, while name and description below can be edited.
        rows.add(
            DetailRow.Field(
                key = "id",
                label = "ID",
                value = json["id"]?.asString ?: "",
                editable = false,
                color = 0xAAAAFF
            )
        )
        rows.add(
            DetailRow.Field(
                key = "name",
                label = "Name",
                value = displayName,
                editable = true,
                color = 0xAAFFAA,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.mode_name"
            )
        )
        val description = json["description"]?.asString ?: ""
        val resolvedDescription = if (description.isNotBlank()) description
        else if (translationKey.isNotBlank()) {
            val descKey = "$translationKey.desc"
            val translated = tr(descKey)
            // A result equal to the key itself is taken as "no translation", so the description
            // stays blank instead of showing the raw key.
            if (translated != descKey) translated else ""
        } else ""

        rows.add(
            DetailRow.Field(
                key = "description",
                label = "Description",
                value = resolvedDescription,
                editable = true,
                color = 0xCCCCCC,
                tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.mode_description"
            )
        )

        // linkedMapOf keeps insertion order, so the rows appear in exactly this order. Any
        // multiplier missing from the JSON is shown as "0".
        val fields = linkedMapOf(
            "duration_multiplier" to "Duration Mult",
            "loot_roll_multiplier" to "Loot Roll Mult",
            "rare_weight_multiplier" to "Rare Weight Mult",
            "success_cap_override" to "Success Cap",
            "great_chance_adjust" to "Great Chance Adj",
            "type_bonus_override" to "Type Bonus Override",
            "type_bonus_cap" to "Type Bonus Cap",
            "non_matching_penalty" to "Non-Match Penalty",
            "slot_bonus" to "Slot Bonus",
            "hazard_multiplier" to "Hazard Mult",
            "exhaustion_multiplier" to "Exhaustion Mult",
            "pokemon_xp_multiplier" to "Pokemon XP Mult"
        )

        for ((key, label) in fields) {
            // Each tooltip key is built from the field key, for example
            // "gui.cobblemon_expeditions.admin.tooltip.mode_slot_bonus".
            val value = json[key]?.asString ?: "0"
            rows.add(
                DetailRow.Field(
                    key = key,
                    label = label,
                    value = value,
                    editable = true,
                    color = 0xFFFF55,
                    tooltipKey = "gui.cobblemon_expeditions.admin.tooltip.mode_$key"
                )
            )
        }

        return rows
    }
}
