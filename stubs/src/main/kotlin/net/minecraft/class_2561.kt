// Stand-in for Minecraft's Text (class_2561, Mojang: Component): literal or translatable text with a style
// and appended siblings; translatable keys resolve through the en_us lang map (stubs.text.Lang).
package net.minecraft

interface class_2561 {
    /** getString: the plain text of this text and its siblings, keys translated, § codes kept. */
    val string: String

    /** getStyle */
    fun method_10866(): class_2583

    /** getSiblings */
    fun method_10855(): List<class_2561>

    /** copy: a mutable copy of this text with its style and siblings. */
    fun method_27661(): class_5250

    /** asOrderedText: the characters with their merged styles; § codes in the text change the style. */
    fun method_30937(): class_5481

    companion object {
        /** literal */
        @JvmStatic fun method_43470(text: String): class_5250 = class_5250.literal(text)

        /** translatable */
        @JvmStatic fun method_43471(key: String): class_5250 = class_5250.translatable(key, emptyArray())

        /** translatable with arguments (%s, %1$s ...) */
        @JvmStatic fun method_43469(key: String, vararg args: Any?): class_5250 = class_5250.translatable(key, arrayOf(*args))

        /** empty */
        @JvmStatic fun method_43473(): class_5250 = class_5250.literal("")
    }
}
