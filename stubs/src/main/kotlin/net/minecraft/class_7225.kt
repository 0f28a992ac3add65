// Stand-in for Minecraft's RegistryWrapper (class_7225) and its WrapperLookup (class_7874): the registry
// access handed to NBT reading and writing. Here the registries are global (class_7923), so the lookup is
// only passed along.
package net.minecraft

interface class_7225<T> {
    /** WrapperLookup */
    interface class_7874 {
        companion object {
            /** The lookup over the global registries. */
            @JvmField val GLOBAL: class_7874 = object : class_7874 {
                override fun toString(): String = "WrapperLookup[global]"
            }
        }
    }
}
