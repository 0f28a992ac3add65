// Stand-in for FML's FMLPaths: the game folders; the host sets the game directory.
package net.neoforged.fml.loading

import java.nio.file.Path
import java.nio.file.Paths

enum class FMLPaths(private val relative: String) {
    GAMEDIR(""), CONFIGDIR("config");

    fun get(): Path = gameDir.resolve(relative)

    companion object {
        @JvmStatic var gameDir: Path = Paths.get(".")
    }
}
