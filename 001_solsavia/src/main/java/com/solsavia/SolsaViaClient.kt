/*
 * Registers client receivers for four payload types sent by the server. A board payload builds an
 * ExpeditionBoardScreen, hands it to method_1507, then sends a RequestStatePayload carrying the
 * same tier and position. The resulting SyncStatePayload is applied only if field_1755 still holds
 * an ExpeditionBoardScreen. Errors go to whichever board or admin screen is current, and an admin
 * payload builds an ExpeditionAdminScreen from six JSON strings. Each handler runs its body
 * through execute on the object from class_310.method_1551().
 */
package com.solsavia

import com.solsavia.gui.ExpeditionAdminScreen
import com.solsavia.gui.ExpeditionBoardScreen
import com.solsavia.network.c2s.RequestStatePayload
import com.solsavia.network.s2c.ErrorPayload
import com.solsavia.network.s2c.OpenAdminPayload
import com.solsavia.network.s2c.OpenBoardPayload
import com.solsavia.network.s2c.SyncStatePayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object SolsaViaClient : ClientModInitializer {

    override fun onInitializeClient() {
        // Receive board open from server
        ClientPlayNetworking.registerGlobalReceiver(OpenBoardPayload.ID) { payload, context ->
            class_310.method_1551().execute {
                // Open the screen first, then request state
                val screen = ExpeditionBoardScreen(payload.boardTier, payload.blockPos)
                // The screen is installed before the request goes out, so the SyncStatePayload
                // reply finds an ExpeditionBoardScreen in field_1755 instead of being dropped.
                class_310.method_1551().method_1507(screen)
                // Send request for state
                ClientPlayNetworking.send(
                    RequestStatePayload(payload.boardTier, payload.blockPos)
                )
            }
        }

        // Receive synced state
        ClientPlayNetworking.registerGlobalReceiver(SyncStatePayload.ID) { payload, context ->
            class_310.method_1551().execute {
                val current = class_310.method_1551().field_1755
                // A sync that arrives after the board screen was closed or replaced is ignored.
                // syncedState is assigned before onStateSynced so the callback reads the new
                // payload.
                if (current is ExpeditionBoardScreen) {
                    current.syncedState = payload
                    current.onStateSynced()
                }
            }
        }

        // Receive errors
        ClientPlayNetworking.registerGlobalReceiver(ErrorPayload.ID) { payload, context ->
            class_310.method_1551().execute {
                val current = class_310.method_1551().field_1755
                // With any other screen or none open, the error is discarded. The admin screen
                // gets the message prefixed with §c.
                if (current is ExpeditionBoardScreen) {
                    current.showError(payload.message)
                } else if (current is ExpeditionAdminScreen) {
                    current.showStatus("§c${payload.message}")
                }
            }
        }

        // Receive admin open with data JSON
        ClientPlayNetworking.registerGlobalReceiver(OpenAdminPayload.ID) { payload, context ->
            class_310.method_1551().execute {
                // The six JSON strings are passed unparsed, in the constructor's parameter order.
                val screen = ExpeditionAdminScreen(
                    payload.expeditionsJson,
                    payload.lootTablesJson,
                    payload.modesJson,
                    payload.hazardsJson,
                    payload.augmentsJson,
                    payload.boardsJson,
                )
                class_310.method_1551().method_1507(screen)
            }
        }
    }
}
