// Stand-in for Cobblemon's ElementalTypes: the table of the 18 elemental types.
package com.cobblemon.mod.common.api.types

object ElementalTypes {
    private val types = mutableListOf<ElementalType>()

    private fun register(name: String, hue: Int): ElementalType =
        ElementalType(name, hue, types.size).also { types.add(it) }

    @JvmField val NORMAL = register("normal", 0xA8A878)
    @JvmField val FIRE = register("fire", 0xF08030)
    @JvmField val WATER = register("water", 0x6890F0)
    @JvmField val GRASS = register("grass", 0x78C850)
    @JvmField val ELECTRIC = register("electric", 0xF8D030)
    @JvmField val ICE = register("ice", 0x98D8D8)
    @JvmField val FIGHTING = register("fighting", 0xC03028)
    @JvmField val POISON = register("poison", 0xA040A0)
    @JvmField val GROUND = register("ground", 0xE0C068)
    @JvmField val FLYING = register("flying", 0xA890F0)
    @JvmField val PSYCHIC = register("psychic", 0xF85888)
    @JvmField val BUG = register("bug", 0xA8B820)
    @JvmField val ROCK = register("rock", 0xB8A038)
    @JvmField val GHOST = register("ghost", 0x705898)
    @JvmField val DRAGON = register("dragon", 0x7038F8)
    @JvmField val DARK = register("dark", 0x705848)
    @JvmField val STEEL = register("steel", 0xB8B8D0)
    @JvmField val FAIRY = register("fairy", 0xEE99AC)

    /** The type named [name] (case ignored), or null. */
    @JvmStatic fun get(name: String): ElementalType? = types.firstOrNull { it.name.equals(name, ignoreCase = true) }

    @JvmStatic fun all(): List<ElementalType> = types.toList()
}
