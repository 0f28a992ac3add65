// Stand-in for Fabric API's ClientPlayConnectionEvents: the client's connection ended.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_310
import net.minecraft.class_634

/**
 * Fabric API also has INIT and JOIN events, absent here.
 */
object ClientPlayConnectionEvents {
    @JvmField val DISCONNECT = Event<Disconnect> { ls -> Disconnect { h, c -> ls.forEach { it.onPlayDisconnect(h, c) } } }

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_634, client: class_310)
    }
}
