// Stand-in for Fabric API's ServerTickEvents: the end of every server tick.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

object ServerTickEvents {
    @JvmField val END_SERVER_TICK = Event<EndTick> { ls -> EndTick { s -> ls.forEach { it.onEndTick(s) } } }

    fun interface EndTick {
        fun onEndTick(server: MinecraftServer)
    }
}
