// Stand-in for Cobblemon's main object: gives access to the Pokémon storage.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager

object Cobblemon {
    const val MODID = "cobblemon"

    @JvmStatic val storage: PokemonStoreManager = PokemonStoreManager()
}
