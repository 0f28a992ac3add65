// Stand-in for Minecraft's MinecraftClient (class_310, Mojang: Minecraft): the one client instance with its
// current screen, a task queue the host drains, the player, world, options and text renderer.
package net.minecraft


open class class_310 : class_3738() {
    /** The open screen, or null when none is open. */
    @JvmField var field_1755: class_437? = null
    /** The local player, set by the host when it joins. */
    @JvmField var field_1724: class_746? = null
    /** The client world, set by the host when it joins. */
    @JvmField var field_1687: class_638? = null
    @JvmField val field_1690: class_315 = class_315()
    @JvmField val field_1772: class_327 = class_327()

    /** The connection to the server; null while not connected. The host sets it on join and clears it on quit. */
    @JvmField var networkHandler: class_634? = null

    /** Scaled GUI size that screens are opened with (1920x1080 at GUI scale 3). */
    @JvmField var scaledWidth: Int = 640
    @JvmField var scaledHeight: Int = 360

    /** Modifier keys held (GLFW_MOD_* bits), read by class_437's hasControlDown/hasShiftDown/hasAltDown. */
    @JvmField var heldModifiers: Int = 0

    /** Called with the new screen (or null) every time the screen changes. */
    @JvmField var screenListener: ((class_437?) -> Unit)? = null

    fun method_1562(): class_634? = networkHandler

    /** Sets the screen: the new one is initialised with the scaled window size. */
    fun method_1507(screen: class_437?) {
        field_1755 = screen
        screen?.method_25423(this, scaledWidth, scaledHeight)
        screenListener?.invoke(screen)
    }

    /** Resizes the window; the open screen is initialised again with the new size. */
    fun setWindowSize(width: Int, height: Int) {
        scaledWidth = width
        scaledHeight = height
        field_1755?.method_25423(this, width, height)
    }

    // --- host entry points ---

    /** Renders the open screen into a fresh recording draw context; null when no screen is open. */
    fun render(mouseX: Int, mouseY: Int, delta: Float = 0f): class_332? {
        val screen = field_1755 ?: return null
        val context = class_332(this)
        screen.method_25394(context, mouseX, mouseY, delta)
        context.method_51452()
        return context
    }

    /** A client tick: runs the queued tasks, then ticks the open screen. */
    fun tick() {
        runTasks()
        field_1755?.method_25393()
    }

    /** A click: press then release of [button] at (x, y) on the open screen. */
    fun click(x: Double, y: Double, button: Int = 0): Boolean {
        val screen = field_1755 ?: return false
        val handled = screen.method_25402(x, y, button)
        field_1755?.method_25406(x, y, button)
        return handled
    }

    fun scroll(x: Double, y: Double, amount: Double): Boolean =
        field_1755?.method_25401(x, y, 0.0, amount) ?: false

    /** A key press with [modifiers] (GLFW_MOD_* bits) held; Escape closes the screen by default. */
    fun keyPress(keyCode: Int, scanCode: Int = 0, modifiers: Int = 0): Boolean {
        val screen = field_1755 ?: return false
        val before = heldModifiers
        heldModifiers = modifiers
        try {
            return screen.method_25404(keyCode, scanCode, modifiers)
        } finally {
            heldModifiers = before
        }
    }

    /** Types [text] into the open screen one character at a time. */
    fun type(text: String, modifiers: Int = 0) {
        for (ch in text) field_1755?.method_25400(ch, modifiers)
    }

    // --- Mojang names (NeoForge code) ---
    val screen: class_437? get() = field_1755
    fun setScreen(screen: class_437?) = method_1507(screen)

    companion object {
        private var instance: class_310? = null

        @JvmStatic fun method_1551(): class_310 = instance ?: class_310().also { instance = it }

        @JvmStatic fun getInstance(): class_310 = method_1551()
    }
}
