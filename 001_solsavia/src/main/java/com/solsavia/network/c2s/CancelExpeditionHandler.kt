/*
 * Cancels one of the player's active expeditions. It looks the instance up by id in the player's
 * data and rejects unknown or already resolved instances with an error packet. For the rest, it
 * releases every Pokémon lock, removes the instance, marks the data changed and sends a state
 * sync.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.network.ModPackets
import net.minecraft.class_3222

object CancelExpeditionHandler {
    fun handle(payload: CancelExpeditionPayload, player: class_3222) {
        player.field_13995.execute {
            // With no manager present the request is dropped silently.
            val manager = SolsaVia.manager ?: return@execute
            val uuid = player.method_5667()
            val data = manager.getOrCreate(uuid)

            val instance = data.getActiveExpedition(payload.instanceId)
            if (instance == null) {
                ModPackets.sendError(player, "NOT_FOUND", "Expedition not found")
                return@execute
            }

            if (instance.resolved) {
                ModPackets.sendError(player, "ALREADY_DONE", "Expedition already completed")
                return@execute
            }

            // Unlock all Pokemon from this expedition
            for (pokemonUuid in instance.pokemonUuids) {
                // Each lock is cleared both in `lockService` and in the player's data record.
                SolsaVia.lockService.unlockPokemon(uuid, pokemonUuid)
                data.removeLock(pokemonUuid)
            }

            data.removeActiveExpedition(instance.instanceId)
            data.setChanged()

            // Sync state
            val boardTier = (player.method_37908().method_8321(payload.boardPos) as? ExpeditionBoardBlockEntity)?.tier
                ?: SolsaVia.config.getTierForRank(data.expeditionRank)
            // The tier comes from the board at `boardPos` when that is a board entity, otherwise
            // from the player's expedition rank.
            ModPackets.sendStateSync(player, data, boardTier)
        }
    }
}
