// Stand-in for NeoForge's DeferredHolder: the object a DeferredRegister entry becomes once registered.
package net.neoforged.neoforge.registries

import net.minecraft.class_2960
import java.util.function.Supplier

class DeferredHolder<R, T : R>(val id: class_2960) : Supplier<T> {
    internal var value: T? = null

    override fun get(): T = value ?: throw NullPointerException("Registry object not present: $id")
}
