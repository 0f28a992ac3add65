// Stand-in for Cobblemon's ExperienceSource: where experience given to a Pokémon comes from.
package com.cobblemon.mod.common.api.pokemon.experience

interface ExperienceSource {
    fun isSidemod(): Boolean = false
}
