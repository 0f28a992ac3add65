// Stand-in for Minecraft's DirectionProperty (class_2753): an enum property over directions.
package net.minecraft

class class_2753 private constructor(name: String, values: List<class_2350>) :
    class_2754<class_2350>(name, class_2350::class.java, values) {

    override fun method_11901(value: class_2350): String = value.method_10151()

    companion object {
        /** of */
        @JvmStatic fun method_11844(name: String, vararg values: class_2350): class_2753 = class_2753(name, values.toList())
    }
}
