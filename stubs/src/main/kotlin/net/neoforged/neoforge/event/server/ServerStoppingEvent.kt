// Stand-in for NeoForge's ServerStoppingEvent (game bus): the server begins to stop, worlds and players
// still loaded.
package net.neoforged.neoforge.event.server

import net.minecraft.server.MinecraftServer
import net.neoforged.bus.api.Event

class ServerStoppingEvent(val server: MinecraftServer) : Event()
