// Stand-in for Minecraft's Registry (class_2378): entries by id, in registration order.
package net.minecraft

open class class_2378<T>(private val key: class_5321<out class_2378<T>>) : Iterable<T> {
    private val byId = LinkedHashMap<class_2960, T>()
    private val ids = java.util.IdentityHashMap<T, class_2960>()

    init {
        @Suppress("LeakingThis")
        ALL[key] = this
    }

    /** getKey */
    fun method_30517(): class_5321<out class_2378<T>> = key

    /** get: the entry with [id], or null. */
    open fun method_10223(id: class_2960?): T? = byId[id]

    /** getId: the id of [value], or null. */
    open fun method_10221(value: T): class_2960? = ids[value]

    /** containsId */
    fun method_10250(id: class_2960?): Boolean = byId.containsKey(id)

    /** getIds */
    fun method_10235(): Set<class_2960> = byId.keys

    override fun iterator(): Iterator<T> = byId.values.iterator()

    internal fun add(id: class_2960, value: T): T {
        check(!byId.containsKey(id)) { "Duplicate registration for $id in ${key.method_29177()}" }
        byId[id] = value
        ids[value] = id
        return value
    }

    override fun toString(): String = "Registry[${key.method_29177()}]"

    companion object {
        private val ALL = LinkedHashMap<class_5321<*>, class_2378<*>>()

        /** register */
        @JvmStatic fun <V, T : V> method_10230(registry: class_2378<V>, id: class_2960, entry: T): T {
            registry.add(id, entry)
            return entry
        }

        /** register by key */
        @JvmStatic fun <V, T : V> method_39197(registry: class_2378<V>, key: class_5321<V>, entry: T): T =
            method_10230(registry, key.method_29177(), entry)

        /** The registry that [key] names, if it exists (see class_7923). */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> registryOf(key: class_5321<out class_2378<T>>): class_2378<T>? {
            class_7923.field_41178 // makes sure the registries exist
            return ALL[key] as class_2378<T>?
        }
    }
}
