// Stand-in for NeoForge's ServerTickEvent (game bus): Pre before and Post after each server tick.
package net.neoforged.neoforge.event.tick

import net.minecraft.server.MinecraftServer
import net.neoforged.bus.api.Event

abstract class ServerTickEvent(val server: MinecraftServer) : Event() {
    class Pre(server: MinecraftServer) : ServerTickEvent(server)
    class Post(server: MinecraftServer) : ServerTickEvent(server)
}
