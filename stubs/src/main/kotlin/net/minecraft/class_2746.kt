// Stand-in for Minecraft's BooleanProperty (class_2746).
package net.minecraft

class class_2746 private constructor(name: String) : class_2769<Boolean>(name, Boolean::class.javaObjectType) {
    override fun method_11898(): Collection<Boolean> = listOf(true, false)

    override fun method_11901(value: Boolean): String = value.toString()

    companion object {
        /** of */
        @JvmStatic fun method_11825(name: String): class_2746 = class_2746(name)
    }
}
