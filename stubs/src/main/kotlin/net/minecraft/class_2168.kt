// Stand-in for Minecraft's ServerCommandSource (class_2168, Mojang: CommandSourceStack): who runs a command
// (a player or the server console), with a permission level; feedback and errors go to the player's chat
// (or, for the console, to standard output) unless the source is silent.
package net.minecraft

import com.mojang.brigadier.exceptions.CommandSyntaxException
import java.util.function.Supplier
import net.minecraft.server.MinecraftServer

class class_2168(
    private val server: MinecraftServer,
    /** The player running the command, or null for the server console. */
    private val player: class_3222?,
    private val level: Int,
    private val silent: Boolean = false,
) {
    /** getServer */
    fun method_9211(): MinecraftServer = server

    /** getPlayer (null for the console) */
    fun method_44023(): class_3222? = player

    /** getPlayerOrThrow */
    @Throws(CommandSyntaxException::class)
    fun method_9207(): class_3222 = player ?: throw CommandSyntaxException("A player is required to run this command here")

    /** getName */
    fun method_9214(): String = player?.method_7334()?.name ?: "Server"

    /** hasPermissionLevel */
    fun method_9259(level: Int): Boolean = this.level >= level

    /** withLevel */
    fun method_9206(level: Int): class_2168 = class_2168(server, player, level, silent)

    /** withSilent: a source that sends no feedback and no errors. */
    fun method_9217(): class_2168 = class_2168(server, player, level, true)

    /** sendFeedback: the text goes to the source's chat. */
    fun method_9226(feedback: Supplier<class_2561>, broadcastToOps: Boolean) {
        if (silent) return
        val text = feedback.get()
        if (player != null) player.method_7353(text, false) else println(text.string)
    }

    /** sendError: the text in red. */
    fun method_9213(message: class_2561) {
        if (silent) return
        val text = class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061)
        if (player != null) player.method_7353(text, false) else System.err.println(text.string)
    }

    companion object {
        /** The source of [player] at [level] (what the player's getCommandSource makes). */
        @JvmStatic fun of(player: class_3222, level: Int): class_2168 = class_2168(player.field_13995, player, level)

        /** The server console's source (permission level 4). */
        @JvmStatic fun console(server: MinecraftServer): class_2168 = class_2168(server, null, 4)
    }
}
