/*
 * Changes the selected expedition mode when a client asks. It checks that the mode exists, that
 * the tier's unlocked modes include it and that the mode isn't locked, and it replies with an
 * error code at the first check that fails. Otherwise it stores the mode and sends a state sync.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.data.BoardTierDefinition
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.network.ModPackets
import net.minecraft.class_3222

object SetModeHandler {

    fun handle(payload: SetModePayload, player: class_3222) {
        player.field_13995.execute {
            val manager = SolsaVia.manager ?: return@execute
            val uuid = player.method_5667()
            val data = manager.getOrCreate(uuid)

            // Validate mode exists
            val mode = ExpeditionRegistry.getMode(payload.modeId)
            if (mode == null) {
                ModPackets.sendError(player, "UNKNOWN_MODE", "Mode not found: ${payload.modeId}")
                return@execute
            }
            // The tier is clamped to 1 to 5, so 9 counts as 5 and 0 counts as 1; the unlock check
            // uses the default definition for that tier, not the board itself.
            val boardTier = payload.boardTier.coerceIn(1, 5)
            if (payload.modeId !in BoardTierDefinition.getDefault(boardTier).unlockedModes) {
                ModPackets.sendError(player, "MODE_NOT_UNLOCKED", "Mode not unlocked on this board: ${payload.modeId}")
                return@execute
            }
            if (data.isModeLocked()) {
                ModPackets.sendError(player, "MODE_LOCKED", "Mode cannot change while an expedition runs")
                return@execute
            }

            // Stored only after these checks pass, so a refused id leaves the current selection
            // unchanged.
            data.selectedMode = payload.modeId
            data.setChanged()
            ModPackets.sendStateSync(player, data, boardTier)
        }
    }
}
