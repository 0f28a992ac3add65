// Stand-in for Cobblemon's ElementalType: one of the 18 Pokémon types.
package com.cobblemon.mod.common.api.types

/** [name] is the lowercase type id; [textureXMultiplier] is the type's column in Cobblemon's type icon sheet. */
class ElementalType(val name: String, val hue: Int, val textureXMultiplier: Int) {
    override fun toString() = name
}
