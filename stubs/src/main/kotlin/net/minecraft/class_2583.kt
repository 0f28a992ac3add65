// Stand-in for Minecraft's Style (class_2583, Mojang: Style): colour and bold/italic/underlined/
// strikethrough/obfuscated flags; unset values come from the parent text's style.
package net.minecraft

/**
 * Holds only a colour and five flags, unlike Minecraft's Style, which also carries click and hover
 * events, insertion text and a font.
 */
data class class_2583(
    val color: class_5251? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underlined: Boolean? = null,
    val strikethrough: Boolean? = null,
    val obfuscated: Boolean? = null,
) {
    /** getColor */
    fun method_10973(): class_5251? = color

    /** isBold */
    fun method_10984(): Boolean = bold == true

    /** isItalic */
    fun method_10966(): Boolean = italic == true

    /** withColor (rgb) */
    fun method_36139(rgb: Int): class_2583 = copy(color = class_5251.method_27717(rgb))

    /** withColor (TextColor) */
    fun method_27703(color: class_5251?): class_2583 = copy(color = color)

    /** withBold */
    fun method_10982(bold: Boolean?): class_2583 = copy(bold = bold)

    /** withItalic */
    fun method_10978(italic: Boolean?): class_2583 = copy(italic = italic)

    /** withFormatting */
    fun method_27706(formatting: class_124): class_2583 = withFormatting(formatting)

    internal fun withFormatting(formatting: class_124): class_2583 = when (formatting.flag) {
        'l' -> copy(bold = true)
        'o' -> copy(italic = true)
        'n' -> copy(underlined = true)
        'm' -> copy(strikethrough = true)
        'k' -> copy(obfuscated = true)
        'r' -> field_24360
        else -> copy(color = formatting.color?.let { class_5251.method_27717(it) })
    }

    /** This style with every unset value taken from [parent] (Mojang: applyTo / withParent). */
    internal fun inherit(parent: class_2583): class_2583 = class_2583(
        color ?: parent.color, bold ?: parent.bold, italic ?: parent.italic,
        underlined ?: parent.underlined, strikethrough ?: parent.strikethrough, obfuscated ?: parent.obfuscated
    )

    override fun toString(): String = buildList {
        color?.let { add("color=$it") }
        bold?.let { add("bold=$it") }
        italic?.let { add("italic=$it") }
        underlined?.let { add("underlined=$it") }
        strikethrough?.let { add("strikethrough=$it") }
        obfuscated?.let { add("obfuscated=$it") }
    }.joinToString(",", "{", "}")

    companion object {
        /** EMPTY */
        @JvmField val field_24360 = class_2583()

        private const val CODES = "0123456789abcdef"
        private val COLORS = intArrayOf(
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
        )

        /** The style after the § code [code]: a colour code clears the flags, r goes back to [base]. */
        internal fun applyCode(current: class_2583, base: class_2583, code: Char): class_2583 {
            val c = code.lowercaseChar()
            val colorIndex = CODES.indexOf(c)
            return when {
                colorIndex >= 0 -> class_2583(color = class_5251.method_27717(COLORS[colorIndex]))
                c == 'l' -> current.copy(bold = true)
                c == 'o' -> current.copy(italic = true)
                c == 'n' -> current.copy(underlined = true)
                c == 'm' -> current.copy(strikethrough = true)
                c == 'k' -> current.copy(obfuscated = true)
                c == 'r' -> base
                else -> current
            }
        }
    }
}
