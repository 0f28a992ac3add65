// Stand-in for Minecraft's RegistryEntry (class_6880): a holder of a registry value; Reference (class_6883)
// is the kind the vanilla constant tables hand out.
package net.minecraft

interface class_6880<T> {
    /** value */
    fun comp_349(): T

    /** RegistryEntry.Reference */
    class class_6883<T>(private val value: T) : class_6880<T> {
        override fun comp_349(): T = value

        override fun toString(): String = "Reference{$value}"
    }
}
