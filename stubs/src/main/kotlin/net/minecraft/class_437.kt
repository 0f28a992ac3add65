// Stand-in for Minecraft's Screen (class_437): a title, the size it was opened with, the client's text
// renderer, and the input/render hooks the program's screens override (all no-ops by default).
package net.minecraft

abstract class class_437(@JvmField val field_22785: class_2561) {
    @JvmField var field_22787: class_310? = null
    @JvmField var field_22789: Int = 0
    @JvmField var field_22790: Int = 0
    @JvmField var field_22793: class_327 = class_310.method_1551().field_1772

    /** Called by the client when the screen is shown (or resized): stores the size, then calls init. */
    fun method_25423(client: class_310, width: Int, height: Int) {
        field_22787 = client
        field_22793 = client.field_1772
        field_22789 = width
        field_22790 = height
        method_25426()
    }

    /** init */
    protected open fun method_25426() {}

    /** render */
    open fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    /** renderBackground: the dimmed backdrop, nothing to record. */
    open fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    /** tick */
    open fun method_25393() {}

    /** close: the client shows no screen. */
    open fun method_25419() {
        (field_22787 ?: class_310.method_1551()).method_1507(null)
    }

    /** shouldPause */
    open fun method_25421(): Boolean = true

    /** shouldCloseOnEsc */
    open fun method_25422(): Boolean = true

    /** mouseClicked */
    open fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = false

    /** mouseReleased */
    open fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean = false

    /** mouseDragged */
    open fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean = false

    /** mouseScrolled */
    open fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean = false

    /** keyPressed: Escape (256) closes the screen. */
    open fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256 && method_25422()) {
            method_25419()
            return true
        }
        return false
    }

    /** charTyped */
    open fun method_25400(chr: Char, modifiers: Int): Boolean = false

    companion object {
        /** hasControlDown */
        @JvmStatic fun method_25441(): Boolean = class_310.method_1551().heldModifiers and 2 != 0
        /** hasShiftDown */
        @JvmStatic fun method_25442(): Boolean = class_310.method_1551().heldModifiers and 1 != 0
        /** hasAltDown */
        @JvmStatic fun method_25443(): Boolean = class_310.method_1551().heldModifiers and 4 != 0
    }
}
