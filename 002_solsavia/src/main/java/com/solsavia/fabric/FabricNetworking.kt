/*
 * Registers every custom payload type with its codec in both directions. It then binds each
 * client-to-server payload to the server code that acts on it. The nine C2S entries let the server
 * decode requests such as starting, cancelling or claiming an expedition, and upgrading a board.
 * The seven S2C entries supply codecs for the payloads that the client receivers decode. Once the
 * types are known, each C2S ID gets a receiver that forwards the payload and the sending player to
 * a handler object. Two IDs go to ModPackets instead.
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
import com.solsavia.network.s2c.PlaySoundPayload
import com.solsavia.network.s2c.SetSoundVolumePayload
import com.solsavia.network.s2c.SyncLocksPayload
import com.solsavia.network.s2c.SyncStatePayload
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking

object FabricNetworking {
    fun registerAll() {
        // The C2S codecs are registered before any receiver is bound. A payload ID with no codec
        // in PayloadTypeRegistry cannot be decoded, so the receivers below would never be handed
        // that payload.
        PayloadTypeRegistry.playC2S().register(StartExpeditionPayload.ID, StartExpeditionPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(ClaimRewardPayload.ID, ClaimRewardPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetModePayload.ID, SetModePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(CancelExpeditionPayload.ID, CancelExpeditionPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(RequestStatePayload.ID, RequestStatePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(AdminSavePayload.ID, AdminSavePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(CloseBoardPayload.ID, CloseBoardPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(UpgradeBoardPayload.ID, UpgradeBoardPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(ToggleAugmentPayload.ID, ToggleAugmentPayload.CODEC)

        // These S2C IDs must match the ones that FabricSolsaViaClient registers
        // receivers for, such as OpenBoardPayload and SyncStatePayload. Without its entry here, a
        // payload of that type could not be encoded to send.
        PayloadTypeRegistry.playS2C().register(SyncStatePayload.ID, SyncStatePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(ErrorPayload.ID, ErrorPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenBoardPayload.ID, OpenBoardPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenAdminPayload.ID, OpenAdminPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(SyncLocksPayload.ID, SyncLocksPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(PlaySoundPayload.ID, PlaySoundPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(SetSoundVolumePayload.ID, SetSoundVolumePayload.CODEC)

        // Every receiver passes context.player(), the player whose connection carried the packet,
        // so the handler acts for the sender.
        ServerPlayNetworking.registerGlobalReceiver(StartExpeditionPayload.ID) { payload, context ->
            StartExpeditionHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(ClaimRewardPayload.ID) { payload, context ->
            ClaimRewardHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(SetModePayload.ID) { payload, context ->
            SetModeHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(CancelExpeditionPayload.ID) { payload, context ->
            CancelExpeditionHandler.handle(payload, context.player())
        }
        // RequestStatePayload is the request the client sends right after it shows a board screen.
        // ModPackets.handleRequestState answers it, rather than a dedicated handler object.
        ServerPlayNetworking.registerGlobalReceiver(RequestStatePayload.ID) { payload, context ->
            ModPackets.handleRequestState(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(AdminSavePayload.ID) { payload, context ->
            AdminSaveHandler.handle(payload, context.player())
        }
        // CloseBoardPayload is likewise routed through ModPackets rather than through its own
        // handler.
        ServerPlayNetworking.registerGlobalReceiver(CloseBoardPayload.ID) { payload, context ->
            ModPackets.handleCloseBoard(payload, context.player())
        }
        // The remaining receivers follow the same pattern. The handler alone decides what the
        // payload does, and no receiver here replies or returns anything itself.
        ServerPlayNetworking.registerGlobalReceiver(UpgradeBoardPayload.ID) { payload, context ->
            UpgradeBoardHandler.handle(payload, context.player())
        }
        ServerPlayNetworking.registerGlobalReceiver(ToggleAugmentPayload.ID) { payload, context ->
            ToggleAugmentHandler.handle(payload, context.player())
        }
    }
}
