// Stand-in for Minecraft's RegistryKey (class_5321): the id of a registry entry, with the id of its registry.
package net.minecraft

class class_5321<T> private constructor(private val registry: class_2960, private val value: class_2960) {
    /** getValue */
    fun method_29177(): class_2960 = value

    /** getRegistry */
    fun method_41185(): class_2960 = registry

    override fun equals(other: Any?): Boolean = other is class_5321<*> && other.registry == registry && other.value == value

    override fun hashCode(): Int = registry.hashCode() * 31 + value.hashCode()

    override fun toString(): String = "ResourceKey[$registry / $value]"

    companion object {
        private val ROOT = class_2960("minecraft", "root")

        /** of: the key of [value] in the registry that [registry] names. */
        @JvmStatic fun <T> method_29179(registry: class_5321<out class_2378<T>>, value: class_2960): class_5321<T> =
            class_5321(registry.value, value)

        /** ofRegistry: the key of a registry. */
        @JvmStatic fun <T> method_29180(registry: class_2960): class_5321<class_2378<T>> = class_5321(ROOT, registry)
    }
}
