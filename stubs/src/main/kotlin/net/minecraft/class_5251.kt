// Stand-in for Minecraft's TextColor (class_5251): an RGB text colour.
package net.minecraft

data class class_5251(private val rgb: Int) {
    /** getRgb */
    fun method_27716(): Int = rgb

    override fun toString(): String = String.format("#%06X", rgb)

    companion object {
        /** fromRgb */
        @JvmStatic fun method_27717(rgb: Int): class_5251 = class_5251(rgb and 0xFFFFFF)
    }
}
