// Stand-in for Minecraft's MinecraftServer (used by its Mojang name): a world on a folder, the player list,
// a task queue the host drains, recipes and resources from the classpath, and the command manager.
package net.minecraft.server

import com.mojang.authlib.GameProfile
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.class_1863
import net.minecraft.class_2170
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3324
import net.minecraft.class_3738
import net.minecraft.class_7225

class MinecraftServer(
    /** The world folder: saved data in data/, blocks in blocks.dat, players in playerdata/. */
    @JvmField val worldFolder: Path
) : class_3738() {
    private val registryManager: class_7225.class_7874 = class_7225.class_7874.GLOBAL

    /** The data resources (data/ on the classpath); replaced by [reloadResources]. */
    var resourceManager: class_3300 = class_3300.classpath(class_3264.field_14190)
        private set

    private val recipeManager = class_1863().also { it.reload(resourceManager) }
    private var commandManager: class_2170? = null
    private val overworld: class_3218
    private val playerManager = class_3324(this)

    /** Ticks run so far. */
    var ticks: Int = 0
        private set

    /** False once [stop] ran. */
    var running: Boolean = true
        private set

    init {
        Files.createDirectories(worldFolder)
        overworld = class_3218(this, worldFolder)
    }

    /** getOverworld */
    fun method_30002(): class_3218 = overworld

    /** getPlayerManager */
    fun method_3760(): class_3324 = playerManager

    /** getRecipeManager */
    fun method_3772(): class_1863 = recipeManager

    /** getRegistryManager */
    fun method_30611(): class_7225.class_7874 = registryManager

    /** getCommandManager: made on first use (which fires the loaders' command registration). */
    fun method_3734(): class_2170 = commandManager ?: class_2170().also { commandManager = it }

    /** getTicks */
    fun method_3780(): Int = ticks

    /** One server tick: runs the queued tasks. (The loaders' tick events are fired by the host.) */
    fun tick() {
        runTasks()
        ticks++
    }

    /** Joins a player named [name] (offline-mode UUID from the name unless given) with [permissionLevel]. */
    fun addPlayer(name: String, uuid: UUID = offlineUuid(name), permissionLevel: Int = 4): class_3222 =
        playerManager.connect(GameProfile(uuid, name), permissionLevel)

    /** The player leaves (its data is saved). */
    fun removePlayer(player: class_3222) = playerManager.method_14611(player)

    /**
     * Reloads the data resources: a new resource manager over the classpath, the recipes, and a new command
     * manager. The host then runs the loaders' reload listeners with [resourceManager].
     */
    fun reloadResources() {
        resourceManager = class_3300.classpath(class_3264.field_14190)
        recipeManager.reload(resourceManager)
        commandManager = null
    }

    /** Saves the world (saved data, blocks) and the online players. */
    fun save() {
        overworld.save()
        playerManager.method_14617()
    }

    /** Stops: runs what is queued, saves everything. (The host fires the stopping event before.) */
    fun stop() {
        runTasks()
        save()
        running = false
    }

    companion object {
        /** The UUID an offline-mode server gives the player [name]. */
        @JvmStatic fun offlineUuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8))
    }
}
