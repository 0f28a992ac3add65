/*
 * NeoForge constructs this as the mod entrypoint with the mod event bus. It first installs the
 * NeoForge platform bindings, then registers blocks and common setup on the mod bus. Next it
 * subscribes game-bus listeners for server lifecycle, ticks, login and logout, commands and data
 * reload. Installing the platforms first means shared code reached from any later event can find
 * Platforms and ClientPlatforms.
 */
package com.solsavia.neoforge

import com.solsavia.SolsaVia
import com.solsavia.command.ExpeditionCommands
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.platform.ClientPlatforms
import com.solsavia.platform.Platforms
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.AddReloadListenerEvent
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.server.ServerStoppingEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent

/**
 * NeoForge entrypoint: a thin translation layer from NeoForge events to the shared
 * [SolsaVia] object.
 */
@Mod("cobblemon_expeditions")
class NeoForgeSolsaVia(modBus: IEventBus) {

    init {
        Platforms.install(NeoForgePlatform)
        ClientPlatforms.install(NeoForgeClientPlatform)

        // Blocks are registered on the mod bus during construction, while registration is still
        // open. populateHolder runs later, in common setup.
        NeoForgeModBlocks.register(modBus)
        modBus.addListener(::onCommonSetup)

        NeoForge.EVENT_BUS.addListener(::onServerStarted)
        NeoForge.EVENT_BUS.addListener(::onServerStopping)
        NeoForge.EVENT_BUS.addListener(::onServerTick)
        NeoForge.EVENT_BUS.addListener(::onPlayerLoggedIn)
        NeoForge.EVENT_BUS.addListener(::onPlayerLoggedOut)
        NeoForge.EVENT_BUS.addListener(::onRegisterCommands)
        NeoForge.EVENT_BUS.addListener(::onAddReloadListener)
    }

    private fun onCommonSetup(event: FMLCommonSetupEvent) {
        // populateHolder runs before SolsaVia.init on the same setup event, so init sees the
        // holder already populated.
        NeoForgeModBlocks.populateHolder()
        SolsaVia.init()
    }

    private fun onServerStarted(event: ServerStartedEvent) {
        SolsaVia.onServerStarted(event.server)
    }

    private fun onServerStopping(event: ServerStoppingEvent) {
        SolsaVia.onServerStopping()
    }

    /**
     * Only the Post phase is subscribed, so onTick runs once per server tick, after that tick's
     * processing.
     */
    private fun onServerTick(event: ServerTickEvent.Post) {
        SolsaVia.onTick()
    }

    private fun onPlayerLoggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        // Login and logout events carry a general Player; anything that is not a ServerPlayer is
        // skipped.
        val player = event.entity as? ServerPlayer ?: return
        SolsaVia.onPlayerJoin(player)
    }

    private fun onPlayerLoggedOut(event: PlayerEvent.PlayerLoggedOutEvent) {
        val player = event.entity as? ServerPlayer ?: return
        SolsaVia.onPlayerQuit(player)
    }

    private fun onRegisterCommands(event: RegisterCommandsEvent) {
        ExpeditionCommands.register(event.dispatcher)
    }

    /**
     * ExpeditionRegistry is added as a reload listener, so it reloads with server data packs,
     * including on /reload.
     */
    private fun onAddReloadListener(event: AddReloadListenerEvent) {
        event.addListener(ExpeditionRegistry)
    }
}
