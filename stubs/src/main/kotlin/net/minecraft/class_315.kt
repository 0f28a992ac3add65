// Stand-in for Minecraft's GameOptions (class_315, Options): the movement key bindings.
package net.minecraft

class class_315 {
    /** forward */
    @JvmField val field_1894 = class_304("key.forward")
    /** left */
    @JvmField val field_1913 = class_304("key.left")
    /** back */
    @JvmField val field_1881 = class_304("key.back")
    /** right */
    @JvmField val field_1849 = class_304("key.right")
    /** jump */
    @JvmField val field_1903 = class_304("key.jump")
    /** sneak */
    @JvmField val field_1832 = class_304("key.sneak")
}
