// Stand-in for Minecraft's EnumProperty (class_2754): a property over some constants of an enum.
package net.minecraft

open class class_2754<T : Enum<T>>(name: String, type: Class<T>, private val values: List<T>) : class_2769<T>(name, type) {
    override fun method_11898(): Collection<T> = values

    override fun method_11901(value: T): String = value.toString().lowercase()
}
