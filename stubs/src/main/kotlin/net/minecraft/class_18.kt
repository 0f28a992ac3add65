// Stand-in for Minecraft's PersistentState (class_18): saved data of a world, written to
// <world>/data/<name>.dat when dirty; its Type (class_8645) says how to create and load it.
package net.minecraft

import java.nio.file.Path
import java.util.function.BiFunction
import java.util.function.Supplier

abstract class class_18 {
    /** PersistentState.Type: a fresh instance, how to load one from NBT, and the data-fixer type (unused here). */
    class class_8645<T : class_18>(
        @JvmField val factory: Supplier<T>,
        @JvmField val deserializer: BiFunction<class_2487, class_7225.class_7874, T>,
        @JvmField val dataFixType: Any?
    )

    private var dirty = false

    /** writeNbt: the data to save, put into [nbt]. */
    abstract fun method_75(nbt: class_2487, registries: class_7225.class_7874): class_2487

    /** markDirty */
    fun method_80() {
        method_78(true)
    }

    /** setDirty */
    open fun method_78(dirty: Boolean) {
        this.dirty = dirty
    }

    /** isDirty */
    open fun method_79(): Boolean = dirty

    /** save: when dirty, writes {data: ..., DataVersion} to [file] and clears the dirty flag. */
    fun save(file: Path, registries: class_7225.class_7874) {
        if (!method_79()) return
        val root = class_2487()
        root.method_10566("data", method_75(class_2487(), registries))
        root.method_10569("DataVersion", DATA_VERSION)
        class_2507.method_30614(root, file)
        method_78(false)
    }

    companion object {
        /** The data version saved files carry (Minecraft 1.21.1). */
        const val DATA_VERSION = 3955
    }
}
