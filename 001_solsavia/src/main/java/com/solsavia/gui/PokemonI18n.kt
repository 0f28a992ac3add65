package com.solsavia.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies

import net.minecraft.class_2561
import net.minecraft.class_2960

/**
 * Localized Pokémon species and type names, falling back to the given text when no translation
 * can be resolved.
 */
object PokemonI18n {

    /**
     * Fallbacks are cached too, so a failed lookup is never retried and later calls get the first
     * fallback given.
     */
    private val speciesNameCache = HashMap<String, String>()

    fun speciesName(speciesId: String, fallback: String = speciesId): String =
        speciesNameCache.getOrPut(speciesId) {
            try {
                val identifier = class_2960.method_12829(speciesId)
                    ?: return@getOrPut fallback
                val species = PokemonSpecies.getByIdentifier(identifier)
                    ?: return@getOrPut fallback
                species.translatedName.string
            } catch (e: Exception) {
                fallback
            }
        }

    /** Localized name of a Cobblemon element type. */
    fun typeName(type: String): String = class_2561.method_43471("cobblemon.type.$type").string
}
