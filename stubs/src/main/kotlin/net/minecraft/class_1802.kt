// Stand-in for Minecraft's Items (class_1802): the vanilla items the stand-in needs by field.
package net.minecraft

object class_1802 {
    /** AIR: the item of empty stacks. */
    @JvmField val field_8162: class_1792 = class_7923.field_41178.method_10223(class_2960("minecraft", "air"))
}
