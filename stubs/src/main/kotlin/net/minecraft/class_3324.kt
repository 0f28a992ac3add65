// Stand-in for Minecraft's PlayerManager (class_3324): the online players; each player's inventory, XP and
// position are kept in <world>/playerdata/<uuid>.dat between sessions.
package net.minecraft

import com.mojang.authlib.GameProfile
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.server.MinecraftServer

class class_3324(private val server: MinecraftServer) {
    private val players = mutableListOf<class_3222>()

    /** getPlayerList */
    fun method_14571(): List<class_3222> = players

    /** getPlayer by UUID */
    fun method_14602(uuid: UUID): class_3222? = players.firstOrNull { it.method_5667() == uuid }

    /** getPlayer by name */
    fun method_14566(name: String): class_3222? = players.firstOrNull { it.method_7334().name.equals(name, ignoreCase = true) }

    /** getCurrentPlayerCount */
    fun method_14574(): Int = players.size

    /**
     * Makes the player of [profile] join: loads its saved data (or puts it at the spawn point), adds it to
     * the world and to the player list.
     */
    fun connect(profile: GameProfile, permissionLevel: Int): class_3222 {
        val world = server.method_30002()
        val player = class_3222(server, world, profile)
        player.permissionLevel = permissionLevel
        // A player with no saved data stays at these fixed coordinates, whereas Minecraft places a
        // new player at the world's spawn point.
        player.method_5814(0.5, 64.0, 0.5)
        loadPlayerData(player)
        world.method_8649(player)
        players.add(player)
        return player
    }

    /** remove: the player leaves; its data is saved first. */
    fun method_14611(player: class_3222) {
        savePlayerData(player)
        player.method_37908().removeEntity(player)
        players.remove(player)
    }

    /** saveAllPlayerData */
    fun method_14617() {
        players.forEach(::savePlayerData)
    }

    private fun dataFile(uuid: UUID): Path = server.worldFolder.resolve("playerdata").resolve("$uuid.dat")

    /**
     * Only position, XP and inventory are written, whereas Minecraft saves the player's whole NBT,
     * including health, hunger, rotation and dimension.
     */
    private fun savePlayerData(player: class_3222) {
        val nbt = class_2487()
        nbt.method_10549("X", player.method_23317())
        nbt.method_10549("Y", player.method_23318())
        nbt.method_10549("Z", player.method_23321())
        nbt.method_10569("XpLevel", player.field_7520)
        nbt.method_10569("XpTotal", player.field_7495)
        nbt.method_10549("XpP", player.field_7510.toDouble())
        val items = class_2499()
        val inv = player.method_31548()
        for (slot in 0 until inv.method_5439()) {
            val stack = inv.method_5438(slot)
            if (stack.method_7960()) continue
            val entry = stack.method_57358(server.method_30611()) as class_2487
            entry.method_10569("Slot", slot)
            items.add(entry)
        }
        nbt.method_10566("Inventory", items)
        class_2507.method_30614(nbt, dataFile(player.method_5667()))
    }

    private fun loadPlayerData(player: class_3222) {
        val file = dataFile(player.method_5667())
        if (!Files.exists(file)) return
        val nbt = class_2507.method_30613(file, class_2505.method_53898())
        player.method_5814(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"))
        player.field_7520 = nbt.method_10550("XpLevel")
        player.field_7495 = nbt.method_10550("XpTotal")
        player.field_7510 = nbt.method_10574("XpP").toFloat()
        val items = nbt.method_10554("Inventory", 10)
        val inv = player.method_31548()
        for (i in 0 until items.size) {
            val entry = items.method_10602(i)
            class_1799.method_57360(server.method_30611(), entry).ifPresent { inv.method_5447(entry.method_10550("Slot"), it) }
        }
    }
}
