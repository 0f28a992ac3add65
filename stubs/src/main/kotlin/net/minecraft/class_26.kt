// Stand-in for Minecraft's PersistentStateManager (class_26): the saved data of one world, kept in
// memory by name and stored as <directory>/<name>.dat (gzip NBT).
package net.minecraft

import java.nio.file.Files
import java.nio.file.Path

class class_26(private val directory: Path, private val registries: class_7225.class_7874) {
    private val loaded = LinkedHashMap<String, class_18>()

    private fun file(id: String): Path = directory.resolve("$id.dat")

    /** get: the data named [id], loaded from its file if needed; null when there is none. */
    fun <T : class_18> method_20786(type: class_18.class_8645<T>, id: String): T? {
        @Suppress("UNCHECKED_CAST")
        loaded[id]?.let { return it as T }
        val path = file(id)
        if (!Files.exists(path)) return null
        val root = class_2507.method_30613(path, class_2505.method_53898())
        val state = type.deserializer.apply(root.method_10562("data"), registries)
        loaded[id] = state
        return state
    }

    /** getOrCreate: the data named [id], loaded from its file, or fresh from the type's factory. */
    fun <T : class_18> method_17924(type: class_18.class_8645<T>, id: String): T =
        method_20786(type, id) ?: type.factory.get().also { loaded[id] = it }

    /** set */
    fun method_123(id: String, state: class_18) {
        loaded[id] = state
    }

    /** save: writes every dirty entry to its file. */
    fun save() {
        if (loaded.isEmpty()) return
        Files.createDirectories(directory)
        for ((id, state) in loaded) state.save(file(id), registries)
    }
}
