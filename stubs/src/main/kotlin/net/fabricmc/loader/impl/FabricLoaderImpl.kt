// Stand-in for Fabric Loader's loader instance: the host sets the game folder and the loaded mod ids.
package net.fabricmc.loader.impl

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Path
import java.nio.file.Paths
import net.fabricmc.loader.api.FabricLoader

object FabricLoaderImpl : FabricLoader {
    override var gameDir: Path = Paths.get(".")
    override val configDir: Path get() = gameDir.resolve("config")

    /** Ids of the mods that count as loaded; the host fills it (e.g. "cobbledollars", "impactor"). */
    @JvmField val loadedMods: MutableSet<String> = linkedSetOf("minecraft", "fabricloader", "fabric-api", "cobblemon")

    override fun isModLoaded(id: String): Boolean = id in loadedMods

    override fun <T> getEntrypoints(key: String, type: Class<T>): List<T> {
        val loader = Thread.currentThread().contextClassLoader ?: javaClass.classLoader
        val result = mutableListOf<T>()
        for (url in loader.getResources("fabric.mod.json").toList()) {
            val json = url.openStream().reader(Charsets.UTF_8).use { JsonParser.parseReader(it) } as? JsonObject ?: continue
            val list = json.getAsJsonObject("entrypoints")?.getAsJsonArray(key) ?: continue
            for (entry in list) {
                val name = if (entry.isJsonObject) entry.asJsonObject.get("value").asString else entry.asString
                val cls = Class.forName(name, true, loader)
                val instance = cls.declaredFields.firstOrNull { it.name == "INSTANCE" && java.lang.reflect.Modifier.isStatic(it.modifiers) }?.get(null)
                    ?: cls.getDeclaredConstructor().newInstance()
                result.add(type.cast(instance))
            }
        }
        return result
    }
}
