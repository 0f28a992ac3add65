// Stand-in for Minecraft's IntProperty (class_2758): the integers min..max.
package net.minecraft

class class_2758 private constructor(name: String, min: Int, max: Int) : class_2769<Int>(name, Int::class.javaObjectType) {
    private val values: List<Int> = (min..max).toList()

    init {
        require(min >= 0 && max > min) { "Invalid range for $name: $min..$max" }
    }

    override fun method_11898(): Collection<Int> = values

    override fun method_11901(value: Int): String = value.toString()

    companion object {
        /** of */
        @JvmStatic fun method_11867(name: String, min: Int, max: Int): class_2758 = class_2758(name, min, max)
    }
}
