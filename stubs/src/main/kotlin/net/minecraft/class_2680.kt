// Stand-in for Minecraft's BlockState (class_2680): a block with a value for each of its properties.
package net.minecraft

/**
 * Each `with` call builds a new state object, and states are compared by block identity and
 * property values. In Minecraft, each combination of values is one shared instance compared by
 * identity.
 */
class class_2680(private val block: class_2248, private val values: Map<class_2769<*>, Comparable<*>>) {
    /** getBlock */
    fun method_26204(): class_2248 = block

    /** isToolRequired */
    fun method_29291(): Boolean = block.toolRequired()

    /** isOf */
    fun method_27852(block: class_2248): Boolean = this.block === block

    /** isAir */
    fun method_26215(): Boolean = block === class_2246.field_10124

    /** contains */
    fun method_28498(property: class_2769<*>): Boolean = values.containsKey(property)

    /** get */
    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<T>> method_11654(property: class_2769<T>): T =
        values[property] as T? ?: throw IllegalArgumentException("Cannot get property $property as it does not exist in $block")

    /** with: this state with [property] set to [value]. */
    fun <T : Comparable<T>, V : T> method_11657(property: class_2769<T>, value: V): class_2680 {
        require(values.containsKey(property)) { "Cannot set property $property as it does not exist in $block" }
        require(value in property.method_11898()) { "Cannot set property $property to $value on $block, it is not an allowed value" }
        if (values[property] == value) return this
        return class_2680(block, LinkedHashMap(values).also { it[property] = value })
    }

    /** getEntries: each property and its value. */
    fun method_11656(): Map<class_2769<*>, Comparable<*>> = values

    override fun equals(other: Any?): Boolean = other is class_2680 && other.block === block && other.values == values

    override fun hashCode(): Int = System.identityHashCode(block) * 31 + values.hashCode()

    override fun toString(): String {
        val props = values.entries.joinToString(",") { (p, v) -> "${p.method_11899()}=${p.nameOfValue(v)}" }
        return "Block{${block}}" + if (props.isEmpty()) "" else "[$props]"
    }
}
