// Stand-in for Minecraft's DefaultedRegistry (class_7922): a registry whose unknown ids read as a default
// entry (air), so get and getId never give null.
package net.minecraft

class class_7922<T>(key: class_5321<out class_2378<T>>, private val defaultId: class_2960) : class_2378<T>(key) {
    /** getDefaultId */
    fun method_10137(): class_2960 = defaultId

    override fun method_10223(id: class_2960?): T =
        super.method_10223(id) ?: super.method_10223(defaultId) ?: throw IllegalStateException("Default entry $defaultId missing")

    override fun method_10221(value: T): class_2960 = super.method_10221(value) ?: defaultId
}
