/*
 * Handles server-to-client payloads by handing each one to the client main thread with
 * Minecraft.execute, then acting on the current screen or on client-side lock and sound state.
 * Opening a board shows the board screen and then asks the server for that board's state. Later
 * state syncs are applied only while an ExpeditionBoardScreen is still the current screen;
 * otherwise they are dropped. Errors go to whichever of the two expedition screens is showing.
 */
package com.solsavia.neoforge

import com.solsavia.gui.ClientExpeditionLocks
import com.solsavia.gui.ClientSounds
import com.solsavia.gui.ExpeditionAdminScreen
import com.solsavia.gui.ExpeditionBoardScreen
import com.solsavia.network.c2s.RequestStatePayload
import com.solsavia.network.s2c.ErrorPayload
import com.solsavia.network.s2c.OpenAdminPayload
import com.solsavia.network.s2c.OpenBoardPayload
import com.solsavia.network.s2c.PlaySoundPayload
import com.solsavia.network.s2c.SetSoundVolumePayload
import com.solsavia.network.s2c.SyncLocksPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.ClientPlatforms
import net.minecraft.client.Minecraft

/**
 * NeoForge S2C handlers that route to client-only screen classes. References to
 * [ExpeditionBoardScreen] / [ExpeditionAdminScreen] / [Minecraft] live here and are
 * reached only through the lambdas passed to `playToClient`.
 */
internal object NeoForgeClientReceivers {

    fun handleOpenBoard(payload: OpenBoardPayload) {
        Minecraft.getInstance().execute {
            val screen = ExpeditionBoardScreen(payload.boardTier, payload.blockPos)
            Minecraft.getInstance().setScreen(screen)
            // The request is sent after setScreen, so the board screen is already current when
            // handleSync checks for it. The tier and position are echoed from the opening payload.
            ClientPlatforms.get().sendToServer(RequestStatePayload(payload.boardTier, payload.blockPos))
        }
    }

    /**
     * Stores the payload on the screen before calling onStateSynced, so the callback reads the new
     * state.
     */
    fun handleSync(payload: SyncStatePayload) {
        Minecraft.getInstance().execute {
            (Minecraft.getInstance().screen as? ExpeditionBoardScreen)?.let { it.syncedState = payload; it.onStateSynced() }
        }
    }

    fun handleError(payload: ErrorPayload) {
        Minecraft.getInstance().execute {
            val screen = Minecraft.getInstance().screen
            // The board screen shows the message as is. The admin screen gets it with the §c
            // formatting code, which Minecraft renders red. With any other screen open, or none,
            // the error is dropped.
            when (screen) {
                is ExpeditionBoardScreen -> screen.showError(payload.message)
                is ExpeditionAdminScreen -> screen.showStatus("§c${payload.message}")
            }
        }
    }

    /**
     * Always replaces the current screen; the six JSON strings go to the constructor in this
     * order.
     */
    fun handleOpenAdmin(payload: OpenAdminPayload) {
        Minecraft.getInstance().execute {
            Minecraft.getInstance().setScreen(
                ExpeditionAdminScreen(
                    payload.expeditionsJson, payload.lootTablesJson, payload.modesJson,
                    payload.hazardsJson, payload.augmentsJson, payload.boardsJson
                )
            )
        }
    }

    /**
     * Lock and sound updates do not depend on which screen is open, so they are applied whenever
     * they arrive.
     */
    fun handleLockSync(payload: SyncLocksPayload) {
        Minecraft.getInstance().execute { ClientExpeditionLocks.accept(payload) }
    }

    fun handlePlaySound(payload: PlaySoundPayload) {
        Minecraft.getInstance().execute { ClientSounds.play(payload) }
    }

    fun handleSetSoundVolume(payload: SetSoundVolumePayload) {
        Minecraft.getInstance().execute { ClientSounds.setVolume(payload) }
    }
}
