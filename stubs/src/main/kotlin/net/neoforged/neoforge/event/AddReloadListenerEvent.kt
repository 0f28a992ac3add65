// Stand-in for NeoForge's AddReloadListenerEvent: posted on the game bus when the server loads its data
// packs (at start and on /reload); collects the reload listeners to run.
package net.neoforged.neoforge.event

import net.minecraft.class_4013
import net.neoforged.bus.api.Event

class AddReloadListenerEvent : Event() {
    /** The listeners added, in order; the host runs them with the resource manager. */
    val listeners: MutableList<class_4013> = mutableListOf()

    fun addListener(listener: class_4013) {
        listeners.add(listener)
    }
}
