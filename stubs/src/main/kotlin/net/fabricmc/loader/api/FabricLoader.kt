// Stand-in for Fabric Loader's FabricLoader: the config folder, which mods are loaded, and the entrypoints
// that fabric.mod.json files on the classpath name.
package net.fabricmc.loader.api

import java.nio.file.Path
import net.fabricmc.loader.impl.FabricLoaderImpl

interface FabricLoader {
    val configDir: Path
    val gameDir: Path

    fun isModLoaded(id: String): Boolean

    /** The objects named under [key] ("main", "client") in every fabric.mod.json, created in file order. */
    fun <T> getEntrypoints(key: String, type: Class<T>): List<T>

    companion object {
        @JvmStatic fun getInstance(): FabricLoader = FabricLoaderImpl
    }
}
