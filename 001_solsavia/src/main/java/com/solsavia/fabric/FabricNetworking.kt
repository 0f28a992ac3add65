/*
 * Tells Fabric how to decode nine client-to-server payload types and encode five server-to-client
 * ones, then binds each of the nine client payloads to a handler. Each receiver passes the decoded
 * payload and the player who sent it, taken from the receive context. Seven client payloads go to
 * a handler object of their own, and two go to shared functions on ModPackets. Payload types are
 * registered before any receiver, so every receiver's ID already has a codec when it is bound.
 */
package com.solsavia.fabric

import com.solsavia.network.ModPackets
import com.solsavia.network.c2s.AdminSaveHandler
import com.solsavia.network.c2s.AdminSavePayload
import com.solsavia.network.c2s.CancelExpeditionHandler
import com.solsavia.network.c2s.CancelExpeditionPayload
import com.solsavia.network.c2s.ClaimRewardHandler
import com.solsavia.network.c2s.ClaimRewardPayload
import com.solsavia.network.c2s.CloseBoardPayload
import com.solsavia.network.c2s.RequestStatePayload
import com.solsavia.network.c2s.SetModeHandler
import com.solsavia.network.c2s.SetModePayload
import com.solsavia.network.c2s.StartExpeditionHandler
import com.solsavia.network.c2s.StartExpeditionPayload
import com.solsavia.network.c2s.ToggleAugmentHandler
import com.solsavia.network.c2s.ToggleAugmentPayload
import com.solsavia.network.c2s.UpgradeBoardHandler
import com.solsavia.network.c2s.UpgradeBoardPayload
import com.solsavia.network.s2c.ErrorPayload
import com.solsavia.network.s2c.OpenAdminPayload
import com.solsavia.network.s2c.OpenBoardPayload
import com.solsavia.network.s2c.SyncLocksPayload
import com.solsavia.network.s2c.SyncStatePayload

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking

/** Registers the mod's network payload types with Fabric's PayloadTypeRegistry and global receivers. */
object FabricNetworking {
    /** Registers all C2S and S2C payload types and their server-side receivers. */
    fun registerAll() {
        // ── C2S payloads (client → server) ────────────────────────────────
        PayloadTypeRegistry.playC2S().register(StartExpeditionPayload.ID, StartExpeditionPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(ClaimRewardPayload.ID, ClaimRewardPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetModePayload.ID, SetModePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(CancelExpeditionPayload.ID, CancelExpeditionPayload.CODEC)
        // RequestStatePayload has no handler class of its own; its receiver below sends it to
        // ModPackets.
        PayloadTypeRegistry.playC2S().register(RequestStatePayload.ID, RequestStatePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(AdminSavePayload.ID, AdminSavePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(CloseBoardPayload.ID, CloseBoardPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(UpgradeBoardPayload.ID, UpgradeBoardPayload.CODEC)
        // Every client-to-server type registered in this block gets exactly one global receiver in
        // the receiver block below.
        PayloadTypeRegistry.playC2S().register(ToggleAugmentPayload.ID, ToggleAugmentPayload.CODEC)

        // ── S2C payloads (server → client) ────────────────────────────────
        PayloadTypeRegistry.playS2C().register(SyncStatePayload.ID, SyncStatePayload.CODEC)
        // These types are only registered here, so the server can encode them; nothing in this
        // method receives them. FabricPlatform.sendToPlayer is one path that sends payloads like
        // these.
        PayloadTypeRegistry.playS2C().register(ErrorPayload.ID, ErrorPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenBoardPayload.ID, OpenBoardPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenAdminPayload.ID, OpenAdminPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(SyncLocksPayload.ID, SyncLocksPayload.CODEC)

        // ── Server-side receivers ──────────────────────────────────────────
        ServerPlayNetworking.registerGlobalReceiver(StartExpeditionPayload.ID) { payload, context ->
            StartExpeditionHandler.handle(payload, context.player())
        }
        // Each receiver forwards context.player(), so the handler acts on the player whose client
        // sent the packet.
        ServerPlayNetworking.registerGlobalReceiver(ClaimRewardPayload.ID) { payload, context ->
            ClaimRewardHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(SetModePayload.ID) { payload, context ->
            SetModeHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(CancelExpeditionPayload.ID) { payload, context ->
            CancelExpeditionHandler.handle(payload, context.player())
        }
        // Both RequestState and CloseBoard go through ModPackets functions that take the payload
        // and the player, in the same shape as the handler objects.
        ServerPlayNetworking.registerGlobalReceiver(RequestStatePayload.ID) { payload, context ->
            ModPackets.handleRequestState(payload, context.player())
        }
        // AdminSave is forwarded like the other payloads, together with the sending player.
        ServerPlayNetworking.registerGlobalReceiver(AdminSavePayload.ID) { payload, context ->
            AdminSaveHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(CloseBoardPayload.ID) { payload, context ->
            ModPackets.handleCloseBoard(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(UpgradeBoardPayload.ID) { payload, context ->
            UpgradeBoardHandler.handle(payload, context.player())
        }
        // ToggleAugment is the last of the nine client payloads to get a receiver.
        ServerPlayNetworking.registerGlobalReceiver(ToggleAugmentPayload.ID) { payload, context ->
            ToggleAugmentHandler.handle(payload, context.player())
        }
    }
}
