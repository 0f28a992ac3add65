// Stand-in for Cobblemon's PokemonSpecies registry: a small fixed table of common species.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.pokemon.egg.EggGroup
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup.*
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    /**
     * Cobblemon loads its species from data, well over these 25. This stub knows only the species
     * added below, so any other identifier, name or dex number gives null.
     */
    private val table = mutableListOf<Species>()

    /** [base] holds the base stats in the order HP, Attack, Defence, Sp. Attack, Sp. Defence, Speed. */
    private fun add(name: String, dex: Int, primary: ElementalType, secondary: ElementalType?, base: IntArray, vararg eggs: EggGroup) {
        table.add(Species(name, dex, primary, secondary, Stats.values().zip(base.toList()).toMap(), eggs.toSet()))
    }

    init {
        val t = ElementalTypes
        add("Bulbasaur", 1, t.GRASS, t.POISON, intArrayOf(45, 49, 49, 65, 65, 45), MONSTER, GRASS)
        add("Charmander", 4, t.FIRE, null, intArrayOf(39, 52, 43, 60, 50, 65), MONSTER, DRAGON)
        add("Squirtle", 7, t.WATER, null, intArrayOf(44, 48, 65, 50, 64, 43), MONSTER, WATER_1)
        add("Caterpie", 10, t.BUG, null, intArrayOf(45, 30, 35, 20, 20, 45), BUG)
        add("Pidgey", 16, t.NORMAL, t.FLYING, intArrayOf(40, 45, 40, 35, 35, 56), FLYING)
        add("Pikachu", 25, t.ELECTRIC, null, intArrayOf(35, 55, 40, 50, 50, 90), FIELD, FAIRY)
        add("Sandshrew", 27, t.GROUND, null, intArrayOf(50, 75, 85, 20, 30, 40), FIELD)
        add("Vulpix", 37, t.FIRE, null, intArrayOf(38, 41, 40, 50, 65, 65), FIELD)
        add("Jigglypuff", 39, t.NORMAL, t.FAIRY, intArrayOf(115, 45, 20, 45, 25, 20), FAIRY)
        add("Growlithe", 58, t.FIRE, null, intArrayOf(55, 70, 45, 70, 50, 60), FIELD)
        add("Abra", 63, t.PSYCHIC, null, intArrayOf(25, 20, 15, 105, 55, 90), HUMAN_LIKE)
        add("Machop", 66, t.FIGHTING, null, intArrayOf(70, 80, 50, 35, 35, 35), HUMAN_LIKE)
        add("Geodude", 74, t.ROCK, t.GROUND, intArrayOf(40, 80, 100, 30, 30, 20), MINERAL)
        add("Magnemite", 81, t.ELECTRIC, t.STEEL, intArrayOf(25, 35, 70, 95, 55, 45), MINERAL)
        add("Gastly", 92, t.GHOST, t.POISON, intArrayOf(30, 35, 30, 100, 35, 80), AMORPHOUS)
        add("Onix", 95, t.ROCK, t.GROUND, intArrayOf(35, 45, 160, 30, 45, 70), MINERAL)
        add("Scyther", 123, t.BUG, t.FLYING, intArrayOf(70, 110, 80, 55, 80, 105), BUG)
        add("Magikarp", 129, t.WATER, null, intArrayOf(20, 10, 55, 15, 20, 80), WATER_2, DRAGON)
        add("Gyarados", 130, t.WATER, t.FLYING, intArrayOf(95, 125, 79, 60, 100, 81), WATER_2, DRAGON)
        add("Lapras", 131, t.WATER, t.ICE, intArrayOf(130, 85, 80, 85, 95, 60), MONSTER, WATER_1)
        add("Eevee", 133, t.NORMAL, null, intArrayOf(55, 55, 50, 45, 65, 55), FIELD)
        add("Snorlax", 143, t.NORMAL, null, intArrayOf(160, 110, 65, 65, 110, 30), MONSTER)
        add("Dragonite", 149, t.DRAGON, t.FLYING, intArrayOf(91, 134, 95, 100, 100, 80), WATER_1, DRAGON)
        add("Mewtwo", 150, t.PSYCHIC, null, intArrayOf(106, 110, 90, 154, 90, 130), UNDISCOVERED)
        add("Umbreon", 197, t.DARK, null, intArrayOf(95, 65, 110, 60, 130, 65), FIELD)
    }

    /** Every species in the table. */
    @JvmStatic val species: Collection<Species> get() = table.toList()

    @JvmStatic fun getByIdentifier(identifier: class_2960): Species? = table.firstOrNull { it.resourceIdentifier == identifier }

    /** Looks a species up by name (case ignored), with or without the `cobblemon:` namespace. */
    @JvmStatic fun getByName(name: String): Species? =
        table.firstOrNull { it.name.equals(name.substringAfter(':'), ignoreCase = true) }

    @JvmStatic fun getByPokedexNumber(ndex: Int): Species? = table.firstOrNull { it.nationalPokedexNumber == ndex }
}
