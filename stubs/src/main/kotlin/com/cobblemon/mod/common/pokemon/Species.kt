// Stand-in for Cobblemon's Species: a species' name, id, types, base stats and egg groups.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.egg.EggGroup
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

class Species(
    /** Display name, e.g. "Bulbasaur". */
    val name: String,
    val nationalPokedexNumber: Int,
    val primaryType: ElementalType,
    val secondaryType: ElementalType?,
    val baseStats: Map<Stat, Int>,
    val eggGroups: Set<EggGroup>,
) {
    /** `cobblemon:<lowercase name>`. */
    val resourceIdentifier: class_2960 = class_2960.method_60655("cobblemon", name.lowercase())

    val translatedName: class_5250
        get() = class_2561.method_43470(name)

    /** A new Pokémon of this species at [level]. */
    fun create(level: Int = 10, shiny: Boolean = false): Pokemon = Pokemon(this, level, shiny)

    override fun toString() = resourceIdentifier.toString()
}
