// Stand-in for Cobblemon's Stat interface: a key for a Pokémon's stat values.
package com.cobblemon.mod.common.api.pokemon.stats

interface Stat {
    val showdownId: String
}
