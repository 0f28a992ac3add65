// Stand-in for Minecraft's ServerWorld (class_3218): the server's world, with its saved data
// (<world>/data/*.dat) and its blocks and block entities, saved to <world>/blocks.dat.
package net.minecraft

import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.server.MinecraftServer

/**
 * Keeps every block, its properties and its block entity's NBT in a single <world>/blocks.dat
 * list. The list is read back when the world is built and rewritten whole on save, after the saved
 * data. Minecraft instead stores chunks in region files and loads them as needed.
 */
class class_3218(private val server: MinecraftServer, private val folder: Path) : class_1937(false) {
    private val persistentStateManager = class_26(folder.resolve("data"), server.method_30611())

    init {
        loadBlocks()
    }

    /** getServer */
    fun method_8503(): MinecraftServer = server

    /** getPersistentStateManager */
    fun method_17983(): class_26 = persistentStateManager

    /** getPlayers */
    override fun method_18456(): List<class_3222> = entities().filterIsInstance<class_3222>()

    /** Saves the saved data and the blocks (with their block entities). */
    fun save() {
        persistentStateManager.save()
        saveBlocks()
    }

    private fun blocksFile(): Path = folder.resolve("blocks.dat")

    private fun saveBlocks() {
        val list = class_2499()
        for ((pos, state) in blockStates()) {
            val entry = class_2487()
            entry.method_10569("x", pos.method_10263())
            entry.method_10569("y", pos.method_10264())
            entry.method_10569("z", pos.method_10260())
            entry.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString())
            val props = class_2487()
            for ((p, v) in state.method_11656()) props.method_10582(p.method_11899(), p.nameOfValue(v))
            entry.method_10566("Properties", props)
            method_8321(pos)?.let { be ->
                val nbt = class_2487()
                be.method_11007(nbt, server.method_30611())
                entry.method_10566("BlockEntity", nbt)
            }
            list.add(entry)
        }
        val root = class_2487()
        root.method_10566("blocks", list)
        class_2507.method_30614(root, blocksFile())
    }

    private fun loadBlocks() {
        if (!Files.exists(blocksFile())) return
        val list = class_2507.method_30613(blocksFile(), class_2505.method_53898()).method_10554("blocks", 10)
        for (i in 0 until list.size) {
            val entry = list.method_10602(i)
            val id = class_2960.method_12829(entry.method_10558("Name")) ?: continue
            if (!class_7923.field_41175.method_10250(id)) continue
            val block = class_7923.field_41175.method_10223(id)
            val props = entry.method_10562("Properties")
            val values = HashMap<class_2769<*>, Comparable<*>>()
            for (key in props.method_10541()) {
                val property = block.method_9595().method_11663(key) ?: continue
                property.method_11900(props.method_10558(key)).ifPresent { values[property] = it }
            }
            val pos = class_2338(entry.method_10550("x"), entry.method_10550("y"), entry.method_10550("z"))
            method_8652(pos, block.method_9595().stateOf(values), 2)
            if (entry.method_10545("BlockEntity")) method_8321(pos)?.method_11014(entry.method_10562("BlockEntity"), server.method_30611())
        }
    }
}
