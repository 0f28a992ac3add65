// Stand-in for NeoForge's DeferredRegister: entries are created when the mod bus posts the
// RegisterEvent of their registry, and are then put in that vanilla registry.
package net.neoforged.neoforge.registries

import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.neoforged.bus.api.IEventBus

class DeferredRegister<T : Any> private constructor(
    private val registryKey: class_5321<out class_2378<T>>,
    private val namespace: String
) {
    private val entries = linkedMapOf<DeferredHolder<T, out T>, () -> T>()

    /**
     * Giving a name twice here adds a second holder with the same id. NeoForge's DeferredRegister
     * throws on a duplicate registration instead.
     */
    fun <I : T> register(name: String, supplier: () -> I): DeferredHolder<T, I> {
        val holder = DeferredHolder<T, I>(class_2960.method_60655(namespace, name))
        entries[holder] = supplier
        return holder
    }

    fun register(bus: IEventBus) {
        bus.addListener(RegisterEvent::class.java) { event ->
            if (event.registryKey != registryKey) return@addListener
            @Suppress("UNCHECKED_CAST")
            for ((holder, supplier) in entries) {
                val value = supplier()
                (holder as DeferredHolder<T, T>).value = value
                class_2378.registryOf(registryKey)?.let { class_2378.method_10230(it, holder.id, value) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun <T : Any> create(key: class_5321<out class_2378<T>>, namespace: String) = DeferredRegister(key, namespace)
    }
}
