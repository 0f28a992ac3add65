// Stand-in for Minecraft's StateManager (class_2689): the properties of a block and its default state.
package net.minecraft

class class_2689<O, S> private constructor(
    private val owner: O,
    private val properties: List<class_2769<*>>,
    private val factory: (O, Map<class_2769<*>, Comparable<*>>) -> S
) {
    /** StateManager.Builder: collects the properties, then builds the manager. */
    class class_2690<O, S>(private val owner: O) {
        private val properties = LinkedHashMap<String, class_2769<*>>()

        /** add */
        fun method_11667(vararg properties: class_2769<*>): class_2690<O, S> = apply {
            for (p in properties) {
                require(!this.properties.containsKey(p.method_11899())) { "Duplicate property: ${p.method_11899()}" }
                this.properties[p.method_11899()] = p
            }
        }

        /** build */
        fun method_11668(factory: (O, Map<class_2769<*>, Comparable<*>>) -> S): class_2689<O, S> =
            class_2689(owner, this.properties.values.toList(), factory)
    }

    /** getProperties */
    fun method_11659(): Collection<class_2769<*>> = properties

    /** getProperty by name */
    fun method_11663(name: String): class_2769<*>? = properties.firstOrNull { it.method_11899() == name }

    /** getOwner */
    fun method_11660(): O = owner

    /** getDefaultState: every property at its first value. */
    fun method_11664(): S = factory(owner, properties.associateWith { it.method_11898().first() })

    /** A state of this owner with the given property values (missing ones at their defaults). */
    fun stateOf(values: Map<class_2769<*>, Comparable<*>>): S =
        factory(owner, properties.associateWith { values[it] ?: it.method_11898().first() })
}
