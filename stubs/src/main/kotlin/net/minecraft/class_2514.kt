// Stand-in for Minecraft's AbstractNbtNumber (class_2514): a numeric NBT value.
package net.minecraft

abstract class class_2514 : class_2520 {
    /** The value as a number. */
    abstract fun number(): Number

    /** longValue */
    fun method_10699(): Long = number().toLong()

    /** intValue */
    fun method_10701(): Int = number().toInt()

    /** byteValue */
    fun method_10698(): Byte = number().toByte()

    /** doubleValue */
    fun method_10697(): Double = number().toDouble()

    override fun equals(other: Any?): Boolean =
        other is class_2514 && other.method_10711() == method_10711() && other.number() == number()

    override fun hashCode(): Int = number().hashCode()

    override fun toString(): String = number().toString()
}
