// Stand-in for Cobblemon's Stats: the six permanent stats.
package com.cobblemon.mod.common.api.pokemon.stats

enum class Stats(override val showdownId: String) : Stat {
    HP("hp"),
    ATTACK("atk"),
    DEFENCE("def"),
    SPECIAL_ATTACK("spa"),
    SPECIAL_DEFENCE("spd"),
    SPEED("spe");
}
