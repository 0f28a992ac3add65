/*
 * Turns Cobblemon's live party and PC storage into read-only PokemonSnapshot values and applies XP
 * changes back to the real Pokemon objects. Every lookup scans the party first and then the PC,
 * and the PC is searched only while the config flag allowPCSelection is on; that flag is re-read
 * on every call. Storage errors are logged and become empty results, so callers get an empty list,
 * an empty Optional or a no-op rather than an exception.
 */
package com.solsavia.cobblemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import com.solsavia.SolsaVia
import net.minecraft.class_3222
import net.minecraft.class_7923
import java.util.Optional
import java.util.UUID

class CobblemonAccessAdapter : PokemonAccessService {

    companion object {
        /** Fixed stat order used for ivs/evs arrays. */
        private val STAT_ORDER = listOf(
            Stats.HP,
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
        )
    }

    override fun getParty(player: class_3222): List<PokemonSnapshot> {
        return try {
            val party = Cobblemon.storage.getParty(player)
            // Null slots are dropped, so the list holds only filled slots. An exception partway
            // through returns an empty list, not a partial one.
            party.mapNotNull { pokemon -> pokemon?.toSnapshot() }
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to read party for {}", player.method_5477().string, e)
            emptyList()
        }
    }

    override fun getPCPokemon(player: class_3222): List<PokemonSnapshot> {
        // With the flag off, PC storage is never opened, so no error can be logged from it.
        if (!SolsaVia.config.general.allowPCSelection) {
            return emptyList()
        }
        return try {
            val pc = Cobblemon.storage.getPC(player)
            pc.mapNotNull { pokemon -> pokemon?.toSnapshot() }
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Failed to read PC for {}", player.method_5477().string, e)
            emptyList()
        }
    }

    override fun getSnapshot(player: class_3222, pokemonUuid: UUID): Optional<PokemonSnapshot> {
        return try {
            // Check party first
            val party = Cobblemon.storage.getParty(player)
            // The party is fully searched before the PC, so a UUID found in the party is returned
            // from there even if it also appears in the PC.
            for (pokemon in party) {
                if (pokemon != null && pokemon.uuid == pokemonUuid) {
                    return Optional.of(pokemon.toSnapshot())
                }
            }
            // Check PC if allowed
            if (SolsaVia.config.general.allowPCSelection) {
                val pc = Cobblemon.storage.getPC(player)
                for (pokemon in pc) {
                    if (pokemon != null && pokemon.uuid == pokemonUuid) {
                        return Optional.of(pokemon.toSnapshot())
                    }
                }
            }
            Optional.empty()
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to lookup pokemon {}", pokemonUuid, e)
            Optional.empty()
        }
    }

    override fun pokemonBelongsToPlayer(player: class_3222, pokemonUuid: UUID): Boolean {
        // Ownership here means found in the party or in an allowed PC. With the PC flag off, a
        // Pokemon stored only in the PC reports false. Any lookup or conversion error also yields
        // false.
        return getSnapshot(player, pokemonUuid).isPresent
    }

    override fun addExperience(player: class_3222, pokemonUuid: UUID, xp: Int) {
        try {
            // An unknown UUID returns without logging. findPokemon has no try of its own, so
            // storage errors reach the catch below.
            val pokemon = findPokemon(player, pokemonUuid) ?: return
            pokemon.addExperience(ExpeditionExperienceSource, xp)
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Failed to add XP to pokemon {}", pokemonUuid, e)
        }
    }

    /** Named ExperienceSource implementation for expedition XP grants. */
    private object ExpeditionExperienceSource : ExperienceSource {
        override fun isSidemod(): Boolean = true
    }

    /**
     * Finds a pokemon by UUID in the player's party or PC (if allowed).
     * Returns the actual Pokemon object for in-place mutation (e.g. addExperience).
     */
    private fun findPokemon(player: class_3222, pokemonUuid: UUID): Pokemon? {
        // Uses the same search order and PC flag as getSnapshot, but returns the live object so
        // changes apply to it directly.
        val party = Cobblemon.storage.getParty(player)
        for (pokemon in party) {
            if (pokemon != null && pokemon.uuid == pokemonUuid) return pokemon
        }
        if (SolsaVia.config.general.allowPCSelection) {
            val pc = Cobblemon.storage.getPC(player)
            for (pokemon in pc) {
                if (pokemon != null && pokemon.uuid == pokemonUuid) return pokemon
            }
        }
        return null
    }

    /**
     * Converts a Cobblemon Pokemon object into our lightweight PokemonSnapshot.
     */
    private fun Pokemon.toSnapshot(): PokemonSnapshot {
        val types = mutableListOf<String>()
        // The primary type always comes first, followed by the secondary type when there is one,
        // so the list has one or two entries.
        types.add(primaryType.name.lowercase())
        secondaryType?.let { types.add(it.name.lowercase()) }

        // Resolve held item via class_7923.field_41178 (Item registry)
        val stack = heldItem()
        // An empty stack maps to null. Any other stack maps to its registry id.
        val heldItemId = if (stack.method_7960()) {
            null
        } else {
            class_7923.field_41178.method_10221(stack.method_7909())
        }

        // IV/EV arrays in fixed order: HP, Atk, Def, SpA, SpD, Spe
        val ivsArray = STAT_ORDER.map { stat -> ivs.get(stat) ?: 0 }.toIntArray()
        // A stat with no stored value becomes 0, so both arrays always have six entries. For
        // example, if only HP=31 is set, the result is [31,0,0,0,0,0].
        val evsArray = STAT_ORDER.map { stat -> evs.get(stat) ?: 0 }.toIntArray()

        val speciesId = species.resourceIdentifier.toString()
        val aspectList = aspects.toList()
        // Egg groups are stored as lowercased showdown ids.
        val eggGroups = species.eggGroups.map { it.showdownID.lowercase() }

        return PokemonSnapshot(
            uuid = uuid,
            speciesName = species.name,
            speciesId = speciesId,
            aspects = aspectList,
            level = level,
            types = types,
            heldItem = heldItemId,
            ivs = ivsArray,
            evs = evsArray,
            eggGroups = eggGroups,
            hp = currentHealth
        )
    }
}
