/*
 * Gives read access to a player's party and PC pokemon as PokemonSnapshot values keyed by UUID,
 * plus an ownership check and experience grants.
 */
package com.solsavia.cobblemon

import java.util.Optional
import java.util.UUID
import net.minecraft.class_3222

interface PokemonAccessService {
    fun getParty(player: class_3222): List<PokemonSnapshot>
    fun getPCPokemon(player: class_3222): List<PokemonSnapshot>
    fun getSnapshot(player: class_3222, pokemonUuid: UUID): Optional<PokemonSnapshot>
    fun pokemonBelongsToPlayer(player: class_3222, pokemonUuid: UUID): Boolean
    fun addExperience(player: class_3222, pokemonUuid: UUID, xp: Int)
}
