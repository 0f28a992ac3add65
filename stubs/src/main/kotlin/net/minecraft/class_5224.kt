// Stand-in for Minecraft's CharacterVisitor (class_5224): receives one character of an ordered text.
package net.minecraft

fun interface class_5224 {
    fun accept(index: Int, style: class_2583, codePoint: Int): Boolean
}
