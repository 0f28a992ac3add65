package com.solsavia.gui

import net.minecraft.class_2561
import net.minecraft.class_437

class ExpeditionAdminScreen : class_437(class_2561.method_43470("Expeditions Admin")) {

    companion object {
        /**
         * Every entry has a color in TYPE_COLORS under the same name.
         */
        val POKEMON_TYPES = listOf("Normal","Fire","Water","Grass","Electric","Ice","Fighting","Poison","Ground","Flying","Psychic","Bug","Rock","Ghost","Dragon","Dark","Steel","Fairy")

        // Default hazard IDs, shown in the UI with known colors.
        val DEFAULT_HAZARD_TYPES = listOf(
              "cold", "dark", "water", "venom", "poison", "toxic",
              "wild", "psychic", "lightning", "mountain",
              "rough-terrain", "steep-inclines", "tricky-terrain", "urban", "rocky"
        )
        val EGG_GROUPS = listOf("Monster", "Water 1", "Water 2", "Water 3", "Flying", "Field", "Dragon", "Ground", "Fairy", "Plant", "Humanoid", "Mineral", "Indeterminate", "Ditto")


        /**
         * Colors are ARGB with full alpha. 0xFF... literals exceed Int.MAX_VALUE and so are Long;
         * toInt() keeps the same 32 bits as a negative Int. Keys must match POKEMON_TYPES spelling
         * exactly.
         */
        val TYPE_COLORS = mapOf(
            "Normal" to 0xFFA8A878.toInt(), "Fire" to 0xFFF08030.toInt(), "Water" to 0xFF6890F0.toInt(),
            "Grass" to 0xFF78C850.toInt(), "Electric" to 0xFFF8D030.toInt(), "Ice" to 0xFF98D8D8.toInt(),
            "Fighting" to 0xFFC03028.toInt(), "Poison" to 0xFFA040A0.toInt(), "Ground" to 0xFFE0C068.toInt(),
            "Flying" to 0xFFA890F0.toInt(), "Psychic" to 0xFFF85888.toInt(), "Bug" to 0xFFA8B820.toInt(),
            "Rock" to 0xFFB8A038.toInt(), "Ghost" to 0xFF705898.toInt(), "Dragon" to 0xFF7038F8.toInt(),
            "Dark" to 0xFF705848.toInt(), "Steel" to 0xFFB8B8D0.toInt(), "Fairy" to 0xFFEE99AC.toInt()
        )
        /**
         * Keys match DEFAULT_HAZARD_TYPES. Some hazards share a color (venom and poison, mountain
         * and rocky). Dark, water, psychic and lightning reuse the matching type colors.
         */
        val HAZARD_COLORS = mapOf(
            "cold" to 0xFF87CEEB.toInt(), "dark" to 0xFF705848.toInt(), "water" to 0xFF6890F0.toInt(),
            "venom" to 0xFF9B59B6.toInt(), "poison" to 0xFF9B59B6.toInt(), "toxic" to 0xFF7B3B7B.toInt(),
            "wild" to 0xFF8B6914.toInt(), "psychic" to 0xFFF85888.toInt(), "lightning" to 0xFFF8D030.toInt(),
            "mountain" to 0xFF8B7355.toInt(), "rough-terrain" to 0xFF6B8B3B.toInt(),
            "steep-inclines" to 0xFF9B8B6B.toInt(), "tricky-terrain" to 0xFF5B8B5B.toInt(),
            "urban" to 0xFF808080.toInt(), "rocky" to 0xFF8B7355.toInt()
        )
        /**
         * Hex strings with no alpha byte, unlike the Int maps above. Twelve entries.
         */
        val HAZARD_COLOR_PALETTE = listOf("#87CEEB", "#9B59B6", "#7B3B7B", "#8B6914", "#F85888", "#6890F0", "#F8D030", "#8B7355", "#6B8B3B", "#9B8B6B", "#5B8B5B", "#808080")
    }

    // ── Detail Row Types ──
    sealed class DetailRow(val height: Int = 12) {
        class AddButton(val label: String, val actionKey: String) : DetailRow()

        /**
         * valueColor defaults to 0xCCCCCC, plain RGB with a zero alpha byte.
         */
        class Field(
            val key: String, val label: String, val value: String,
            val editable: Boolean = true,
            val valueColor: Int = 0xCCCCCC,
            val tooltipKey: String? = null
        ) : DetailRow()

        /**
         * Fixed at 26 rather than the default 12 of most rows.
         */
        class HazardEntry(val hazardId: String, val penalty: Double, val mitigatingTypes: List<String>) : DetailRow(26)

        class Header(val label: String, val color: Int, h: Int = 14) : DetailRow(h)

        class ItemField(val key: String, val label: String, val itemId: String, val tooltipKey: String? = null) : DetailRow()

        // Command entries take two lines, plain items one.
        class LootItem(
            val poolName: String, val index: Int, val itemId: String,
            val weight: Int, val totalWeight: Int,
            val minCount: Int, val maxCount: Int,
            val command: String = "", val display: String = ""
        ) : DetailRow(if (command.isNotBlank()) 24 else 12) {
            /**
             * Uses the same blank test as the row height, so a whitespace-only command counts as a
             * plain item with height 12.
             */
            val isCommand: Boolean get() = command.isNotBlank()
        }

        class NumericPair(val key: String, val label: String, val min: Int, val max: Int, val tooltipKey: String? = null) : DetailRow()

        class SelectField(
            val key: String, val label: String, val values: List<String>,
            val multiSelect: Boolean = true,
            val tooltipKey: String? = null
        ) : DetailRow()

        class Spacer : DetailRow(6)
    }

    private data class SpeciesPickerLayout(val px:Int, val py:Int, val pw:Int, val ph:Int, val gridX:Int, val gridY:Int, val cols:Int, val rowsVisible:Int)
}
