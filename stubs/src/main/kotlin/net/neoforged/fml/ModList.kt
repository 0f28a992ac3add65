// Stand-in for FML's ModList: which mods are loaded; the host fills the set.
package net.neoforged.fml

class ModList private constructor() {
    val loaded = mutableSetOf<String>()

    fun isLoaded(modId: String): Boolean = modId in loaded

    companion object {
        private val INSTANCE = ModList()
        @JvmStatic fun get(): ModList = INSTANCE
    }
}
