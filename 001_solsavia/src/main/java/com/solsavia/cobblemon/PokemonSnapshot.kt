package com.solsavia.cobblemon

import java.util.UUID

import net.minecraft.class_2960

/**
 * Snapshot of a Pokémon's properties.
 * Equality and hashing use only the UUID.
 */
data class PokemonSnapshot(
    val uuid: UUID,
    val speciesName: String,        // "pikachu"
    val speciesId: String,          // full species identifier
    val aspects: List<String>,      // e.g. ["shiny"] or ["gmax"]
    val level: Int,
    val types: List<String>,        // e.g. ["electric"] or ["fire", "flying"]
    val heldItem: class_2960?,
    val ivs: IntArray,
    val evs: IntArray,
    val eggGroups: List<String> = emptyList(),
    val hp: Int = 0
) {
    /**
     * An empty IV array returns 0.0 instead of dividing by zero. For example, [31, 31, 0, 0, 0, 0]
     * gives 62 / 6 ≈ 10.33.
     */
    fun avgIV(): Double {
        if (ivs.isEmpty()) return 0.0
        return ivs.sum().toDouble() / ivs.size
    }

    fun totalEVs(): Int = evs.sum()

    fun isShiny(): Boolean = aspects.contains("shiny")

    /**
     * Two snapshots of the same Pokémon taken at different levels or with different items count as
     * equal, so sets and map keys collapse them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PokemonSnapshot) return false
        return uuid == other.uuid
    }

    override fun hashCode(): Int = uuid.hashCode()
}
