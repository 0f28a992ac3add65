package com.solsavia.fabric

import com.solsavia.SolsaVia
import com.solsavia.command.ExpeditionCommands
import com.solsavia.platform.Platforms
import com.solsavia.sound.ModSounds

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.minecraft.class_2378
import net.minecraft.class_3264
import net.minecraft.class_7923

/**
 * PUNKT WEJŚCIA Fabric. Tu wpinasz rzeczy, które zależą od Fabric API:
 *  - instalacja abstrakcji Platform,
 *  - eventy cyklu życia serwera (start, tick, join, quit) → wywołania [SolsaVia],
 *  - rejestracja komend,
 *  - rejestracja ładowania datapacków.
 */
class FabricSolsaVia : ModInitializer {
    /**
     * Order matters. The platform adapter is installed first so later steps can use it. Blocks are
     * registered before SolsaVia.init(), as FabricModBlocks requires, so common init
     * finds the ModBlocks fields already set.
     */
    override fun onInitialize() {
        // 1. Zainstaluj adapter platformy.
        Platforms.install(FabricPlatform)

        // 2. Zarejestruj bloki + BlockEntity.
        FabricModBlocks.register()

        // 3. Zarejestruj dźwięki.
        ModSounds.ALL.forEach { event ->
            class_2378.method_10230(class_7923.field_41172, event.method_14833(), event)
        }

        // 4. Common init.
        SolsaVia.init()

        // 5. Datapack reload listener.
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(FabricExpeditionReloadListener)

        // 6. Networking.
        FabricNetworking.registerAll()

        // 7. Komendy.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            ExpeditionCommands.register(dispatcher)
        }

        // 8. Lifecycle.
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            SolsaVia.onServerStarted(server)
        }
        // Runs when shutdown begins, while worlds and players are still loaded.
        ServerLifecycleEvents.SERVER_STOPPING.register {
            SolsaVia.onServerStopping()
        }
        // Runs once per server tick, after that tick's world updates.
        ServerTickEvents.END_SERVER_TICK.register {
            SolsaVia.onTick()
        }
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            SolsaVia.onPlayerJoin(handler.field_14140)
        }
        // Fires for every disconnect, including players dropped while the server stops, so
        // onPlayerQuit can run after onServerStopping.
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            SolsaVia.onPlayerQuit(handler.field_14140)
        }
    }
}
