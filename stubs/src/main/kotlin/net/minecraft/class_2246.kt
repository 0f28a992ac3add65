// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the stand-in needs by field.
package net.minecraft

object class_2246 {
    /** AIR: what every position holds until a block is set there. */
    @JvmField val field_10124: class_2248 = class_7923.field_41175.method_10223(class_2960("minecraft", "air"))
}
