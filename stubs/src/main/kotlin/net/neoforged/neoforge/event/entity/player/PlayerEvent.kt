// Stand-in for NeoForge's PlayerEvent and its PlayerLoggedInEvent / PlayerLoggedOutEvent (game bus).
package net.neoforged.neoforge.event.entity.player

import net.minecraft.class_1657
import net.neoforged.bus.api.Event

abstract class PlayerEvent(val entity: class_1657) : Event() {
    class PlayerLoggedInEvent(player: class_1657) : PlayerEvent(player)
    class PlayerLoggedOutEvent(player: class_1657) : PlayerEvent(player)
}
