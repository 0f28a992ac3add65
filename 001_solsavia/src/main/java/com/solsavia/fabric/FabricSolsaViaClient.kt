/*
 * Sets up the client side: installs the client platform adapter, then registers handlers for
 * server payloads that open the board and admin screens, apply synced board state, update the lock
 * list and report errors. It also clears the locks on disconnect. Each handler defers its work
 * through execute onto the client thread before touching screens. Opening a board screen at once
 * sends a RequestStatePayload for the same tier and position. Incoming state reaches the screen
 * only if a board screen is still the current one.
 */
package com.solsavia.fabric

import com.solsavia.gui.ClientExpeditionLocks
import com.solsavia.gui.ExpeditionAdminScreen
import com.solsavia.gui.ExpeditionBoardScreen
import com.solsavia.network.c2s.RequestStatePayload
import com.solsavia.network.s2c.ErrorPayload
import com.solsavia.network.s2c.OpenAdminPayload
import com.solsavia.network.s2c.OpenBoardPayload
import com.solsavia.network.s2c.SyncLocksPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.ClientPlatforms

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

class FabricSolsaViaClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Installed before any receiver is registered, so the adapter is in place before payloads
        // are handled.
        ClientPlatforms.install(FabricClientPlatform)

        // Otwórz board screen
        ClientPlayNetworking.registerGlobalReceiver(OpenBoardPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                val screen = ExpeditionBoardScreen(payload.boardTier, payload.blockPos)
                // The screen is set before the request is sent, so a SyncStatePayload handled
                // afterwards on this thread can find it as the current screen.
                class_310.method_1551().method_1507(screen)
                // Zażądaj aktualnego stanu
                ClientPlayNetworking.send(RequestStatePayload(payload.boardTier, payload.blockPos))
            }
        }

        // Sync stanu → update listy w otwartym screenie
        ClientPlayNetworking.registerGlobalReceiver(SyncStatePayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                val current = class_310.method_1551().field_1755
                // State that arrives after the board screen was closed or replaced is dropped, not
                // stored.
                if (current is ExpeditionBoardScreen) {
                    current.setSyncedState(payload)
                }
            }
        }

        // Sync lista locks
        ClientPlayNetworking.registerGlobalReceiver(SyncLocksPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                ClientExpeditionLocks.accept(payload)
            }
        }

        // Wyczyść locks po rozłączeniu
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientExpeditionLocks.clear()
        }

        // Informuj screen o błędach
        ClientPlayNetworking.registerGlobalReceiver(ErrorPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                val current = class_310.method_1551().field_1755
                // Errors go to whichever of the two screens is open, the admin screen getting the
                // message with a §c prefix; with any other screen the error is dropped.
                if (current is ExpeditionBoardScreen) {
                    current.showError(payload.message)
                } else if (current is ExpeditionAdminScreen) {
                    current.showStatus("§c" + payload.message)
                }
            }
        }

        // Otwórz admin screen
        ClientPlayNetworking.registerGlobalReceiver(OpenAdminPayload.ID) { payload, _ ->
            class_310.method_1551().execute {
                class_310.method_1551().method_1507(
                    ExpeditionAdminScreen(
                        payload.expeditionsJson,
                        payload.lootTablesJson,
                        payload.modesJson,
                        payload.hazardsJson,
                        payload.augmentsJson,
                        payload.boardsJson
                    )
                )
            }
        }
    }
}
