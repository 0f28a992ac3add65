// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners registered per resource type
// (server data or client resources); the host runs them when it loads resources.
package net.fabricmc.fabric.api.resource

import net.minecraft.class_3264
import net.minecraft.class_3300

class ResourceManagerHelper private constructor() {
    /** The listeners in registration order. */
    val listeners: MutableList<IdentifiableResourceReloadListener> = mutableListOf()

    fun registerReloadListener(listener: IdentifiableResourceReloadListener) {
        require(listeners.none { it.getFabricId() == listener.getFabricId() }) { "Reload listener ${listener.getFabricId()} is already registered" }
        listeners.add(listener)
    }

    /** Runs every synchronous listener with [manager], in order. */
    fun reload(manager: class_3300) {
        listeners.filterIsInstance<SimpleSynchronousResourceReloadListener>().forEach { it.method_14491(manager) }
    }

    companion object {
        private val helpers = mutableMapOf<class_3264, ResourceManagerHelper>()

        @JvmStatic fun get(type: class_3264): ResourceManagerHelper = helpers.getOrPut(type) { ResourceManagerHelper() }
    }
}
