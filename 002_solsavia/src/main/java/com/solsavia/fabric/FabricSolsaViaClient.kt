/*
 * Wires up the client side of the expeditions mod. It installs the Fabric client platform, then
 * registers one receiver for each server-to-client payload. Each receiver passes its work to
 * execute on class_310.method_1551() instead of doing it inline in the callback. Open payloads
 * build a screen and show it. State and error payloads reach a screen only when field_1755 already
 * holds the matching type, and are dropped otherwise. Lock data lives in ClientExpeditionLocks,
 * which is emptied when the connection ends.
 */
package com.solsavia.fabric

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
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/**
 * Fabric calls onInitializeClient once, at client start, because this class implements
 * ClientModInitializer.
 */
class FabricSolsaViaClient : ClientModInitializer {
    override fun onInitializeClient() {
        // The platform is installed before any receiver exists, so code reached from a handler
        // already finds FabricClientPlatform in ClientPlatforms.
        ClientPlatforms.install(FabricClientPlatform)

        ClientPlayNetworking.registerGlobalReceiver(OpenBoardPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                val screen = ExpeditionBoardScreen(payload.boardTier, payload.blockPos)
                class_310.method_1551().method_1507(screen)
                // The state request goes out only after the board screen has been passed to
                // method_1507. The SyncStatePayload handler applies state only when field_1755
                // holds an ExpeditionBoardScreen. The tier and position from the open payload are
                // echoed back unchanged.
                ClientPlayNetworking.send(RequestStatePayload(payload.boardTier, payload.blockPos))
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(SyncStatePayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                val screen = class_310.method_1551().field_1755
                if (screen is ExpeditionBoardScreen) {
                    // setSyncedState stores the payload before onStateSynced runs, so the callback
                    // sees the new state.
                    screen.syncedState = payload
                    screen.onStateSynced()
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(SyncLocksPayload.ID) { payload, _ ->
            class_310.method_1551().execute { ClientExpeditionLocks.accept(payload) }
        }

        ClientPlayNetworking.registerGlobalReceiver(PlaySoundPayload.ID) { payload, _ ->
            class_310.method_1551().execute { ClientSounds.play(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SetSoundVolumePayload.ID) { payload, _ ->
            class_310.method_1551().execute { ClientSounds.setVolume(payload) }
        }
        // Locks are held per connection, so clearing them here keeps one server's locks from
        // showing after joining another.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientExpeditionLocks.clear()
        }

        ClientPlayNetworking.registerGlobalReceiver(ErrorPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                val screen = class_310.method_1551().field_1755
                if (screen is ExpeditionBoardScreen) {
                    screen.showError(payload.message)
                } else if (screen is ExpeditionAdminScreen) {
                    // The admin screen gets the message through showStatus, with the §c formatting
                    // code (red) in front. Any other screen, or no screen, ignores the error.
                    screen.showStatus("§c" + payload.message)
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(OpenAdminPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                // All six JSON strings are passed on exactly as received, so the admin screen gets
                // its whole data set from this one payload.
                val screen = ExpeditionAdminScreen(
                    payload.expeditionsJson,
                    payload.lootTablesJson,
                    payload.modesJson,
                    payload.hazardsJson,
                    payload.augmentsJson,
                    payload.boardsJson
                )
                class_310.method_1551().method_1507(screen)
            }
        }
    }
}
