// Stand-in for Minecraft's Property (class_2769): a named block-state property with a fixed set of values.
package net.minecraft

import java.util.Optional

abstract class class_2769<T : Comparable<T>>(private val name: String, private val type: Class<T>) {
    /** getName */
    fun method_11899(): String = name

    /** getType */
    fun method_11902(): Class<T> = type

    /** getValues, in order; the first one is the default. */
    abstract fun method_11898(): Collection<T>

    /** name: how a value is written ("north", "true", "3"). */
    abstract fun method_11901(value: T): String

    /** parse: the value written as [name], if any. */
    fun method_11900(name: String): Optional<T> = Optional.ofNullable(method_11898().firstOrNull { method_11901(it) == name })

    /** [method_11901] for a value of unknown static type. */
    @Suppress("UNCHECKED_CAST")
    fun nameOfValue(value: Any): String = method_11901(value as T)

    override fun toString(): String = "${javaClass.simpleName}{name=$name, values=${method_11898()}}"
}
