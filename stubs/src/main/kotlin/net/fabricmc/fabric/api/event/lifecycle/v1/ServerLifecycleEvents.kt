// Stand-in for Fabric API's ServerLifecycleEvents: server started and server stopping.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

/**
 * Fabric API also has SERVER_STARTING and SERVER_STOPPED, absent here.
 */
object ServerLifecycleEvents {
    @JvmField val SERVER_STARTED = Event<ServerStarted> { ls -> ServerStarted { s -> ls.forEach { it.onServerStarted(s) } } }
    @JvmField val SERVER_STOPPING = Event<ServerStopping> { ls -> ServerStopping { s -> ls.forEach { it.onServerStopping(s) } } }

    fun interface ServerStarted {
        fun onServerStarted(server: MinecraftServer)
    }

    fun interface ServerStopping {
        fun onServerStopping(server: MinecraftServer)
    }
}
