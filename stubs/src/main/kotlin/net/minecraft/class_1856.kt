// Stand-in for Minecraft's Ingredient (class_1856): the items one recipe slot accepts.
package net.minecraft

class class_1856 private constructor(private val items: List<class_1792>) {
    /** getMatchingStacks: one stack of each accepted item. */
    fun method_8105(): Array<class_1799> = items.map { class_1799(it) }.toTypedArray()

    /** isEmpty: accepts nothing (an empty recipe slot). */
    fun method_8103(): Boolean = items.isEmpty()

    /** test: whether [stack] fits this slot (an empty ingredient takes only an empty stack). */
    fun method_8093(stack: class_1799?): Boolean {
        if (stack == null) return false
        if (items.isEmpty()) return stack.method_7960()
        return !stack.method_7960() && items.any { stack.method_31574(it) }
    }

    override fun toString(): String = "Ingredient$items"

    companion object {
        /** EMPTY */
        @JvmField val field_9017: class_1856 = class_1856(emptyList())

        /** ofItems */
        @JvmStatic fun method_8091(vararg items: class_1935): class_1856 =
            class_1856(items.map { it.method_8389() }.filter { it !== class_1802.field_8162 }.distinct())
    }
}
