/*
 * Registers every custom payload type with NeoForge when the mod bus fires
 * RegisterPayloadHandlersEvent, pairing each payload's ID and codec with a handler.
 * Client-to-server payloads pass through the dispatch helper, which narrows the sender to a
 * ServerPlayer before calling the shared handler objects or ModPackets. Server-to-client payloads
 * are forwarded straight to NeoForgeClientReceivers, ignoring the context; that object moves the
 * work onto the client thread itself. Any payload type that is missing from this registration has
 * no handler on either side.
 */
package com.solsavia.neoforge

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
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.handling.IPayloadContext

@EventBusSubscriber(modid = "cobblemon_expeditions", bus = EventBusSubscriber.Bus.MOD)
object NeoForgeNetworking {

    @SubscribeEvent
    fun onRegister(event: RegisterPayloadHandlersEvent) {
        // Every payload is registered under version "1". NeoForge compares this string between
        // client and server during connection, so it should change whenever any codec's wire
        // format does.
        val r = event.registrar("1")

        // C2S
        r.playToServer(StartExpeditionPayload.ID, StartExpeditionPayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> StartExpeditionHandler.handle(p, sp) }
        }
        r.playToServer(ClaimRewardPayload.ID, ClaimRewardPayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> ClaimRewardHandler.handle(p, sp) }
        }
        r.playToServer(SetModePayload.ID, SetModePayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> SetModeHandler.handle(p, sp) }
        }
        r.playToServer(CancelExpeditionPayload.ID, CancelExpeditionPayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> CancelExpeditionHandler.handle(p, sp) }
        }
        // State requests and board closes go to functions on ModPackets rather than to dedicated
        // handler objects.
        r.playToServer(RequestStatePayload.ID, RequestStatePayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> ModPackets.handleRequestState(p, sp) }
        }
        r.playToServer(AdminSavePayload.ID, AdminSavePayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> AdminSaveHandler.handle(p, sp) }
        }
        r.playToServer(CloseBoardPayload.ID, CloseBoardPayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> ModPackets.handleCloseBoard(p, sp) }
        }
        r.playToServer(UpgradeBoardPayload.ID, UpgradeBoardPayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> UpgradeBoardHandler.handle(p, sp) }
        }
        r.playToServer(ToggleAugmentPayload.ID, ToggleAugmentPayload.CODEC) { p, ctx ->
            ctx.dispatch { sp -> ToggleAugmentHandler.handle(p, sp) }
        }

        // S2C
        r.playToClient(SyncStatePayload.ID, SyncStatePayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handleSync(p)
        }
        r.playToClient(ErrorPayload.ID, ErrorPayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handleError(p)
        }
        // The board screen opened here sends a RequestStatePayload back, which the
        // RequestStatePayload registration above receives.
        r.playToClient(OpenBoardPayload.ID, OpenBoardPayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handleOpenBoard(p)
        }
        r.playToClient(OpenAdminPayload.ID, OpenAdminPayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handleOpenAdmin(p)
        }
        r.playToClient(SyncLocksPayload.ID, SyncLocksPayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handleLockSync(p)
        }
        r.playToClient(PlaySoundPayload.ID, PlaySoundPayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handlePlaySound(p)
        }
        r.playToClient(SetSoundVolumePayload.ID, SetSoundVolumePayload.CODEC) { p, _ ->
            NeoForgeClientReceivers.handleSetSoundVolume(p)
        }
    }

    /**
     * The block is a crossinline inline lambda, so it cannot return non-locally from the
     * registration handler. Each handler body therefore runs only through this helper.
     */
    private inline fun IPayloadContext.dispatch(crossinline block: (ServerPlayer) -> Unit) {
        // If the sender is not a ServerPlayer, the payload is a silent no-op, so handlers only
        // ever receive a server-side player.
        val sp = player() as? ServerPlayer ?: return
        block(sp)
    }
}
