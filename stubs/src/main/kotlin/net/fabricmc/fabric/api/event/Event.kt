// Stand-in for Fabric API's Event: keeps its listeners in registration order; invoker() gives one callback
// that calls them all.
package net.fabricmc.fabric.api.event

class Event<T>(private val invokerFactory: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners.add(listener)
    }

    /** The callback that calls every listener registered so far. */
    fun invoker(): T = invokerFactory(listeners.toList())

    fun listenerCount(): Int = listeners.size
}
