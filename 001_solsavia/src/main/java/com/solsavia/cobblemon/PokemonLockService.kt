package com.solsavia.cobblemon

import java.util.UUID

/**
 * Locks are keyed by owner and pokemon UUID. isLocked uses the any-owner check when the owner is
 * null.
 */
interface PokemonLockService {
    fun lockPokemon(ownerUuid: UUID, pokemonUuid: UUID, expeditionId: UUID)
    fun unlockPokemon(ownerUuid: UUID, pokemonUuid: UUID)
    fun isLockedFor(ownerUuid: UUID, pokemonUuid: UUID): Boolean
    fun isLockedForAnyone(pokemonUuid: UUID): Boolean

    /**
     * Lock check that routes to [isLockedFor] when [ownerUuid] is known,
     * falling back to [isLockedForAnyone] when it is null.
     */
    fun isLocked(ownerUuid: UUID?, pokemonUuid: UUID): Boolean =
        if (ownerUuid != null) isLockedFor(ownerUuid, pokemonUuid)
        else isLockedForAnyone(pokemonUuid)
}
