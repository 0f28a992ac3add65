// Stand-in for Minecraft's Formatting (class_124, Mojang: ChatFormatting): the formattings the code uses.
package net.minecraft

enum class class_124(internal val flag: Char, internal val color: Int?) {
    /** RED */
    field_1061('c', 0xFF5555),
    /** BOLD */
    field_1067('l', null);

    override fun toString(): String = "§$flag"
}
