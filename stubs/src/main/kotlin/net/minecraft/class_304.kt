// Stand-in for Minecraft's KeyBinding (class_304, KeyMapping): a named key with a pressed flag.
package net.minecraft

class class_304(val name: String) {
    var pressed: Boolean = false
        private set

    /** setPressed */
    fun method_23481(pressed: Boolean) {
        this.pressed = pressed
    }
}
