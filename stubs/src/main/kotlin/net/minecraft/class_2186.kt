// Stand-in for Minecraft's EntityArgumentType (class_2186, Mojang: EntityArgument) for one player: a
// player name, or @s / @p; resolved against the server's player list when the command runs.
package net.minecraft

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

class class_2186 private constructor() : ArgumentType<class_2186.PlayerSelector> {
    /** What was typed for the player: a name, or @s / @p. */
    class PlayerSelector(val text: String) {
        @Throws(CommandSyntaxException::class)
        fun resolve(source: class_2168): class_3222 {
            if (text == "@s" || text == "@p") {
                return source.method_44023() ?: throw CommandSyntaxException("No player was found")
            }
            return source.method_9211().method_3760().method_14566(text)
                ?: throw CommandSyntaxException("No player was found")
        }
    }

    override fun parse(reader: StringReader): PlayerSelector {
        val start = reader.cursor
        val text = reader.readUnquotedString()
        if (text.startsWith("@") && text != "@s" && text != "@p") {
            reader.cursor = start
            throw CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one", reader.string, start)
        }
        if (text.isEmpty()) throw CommandSyntaxException("Invalid name or UUID", reader.string, start)
        return PlayerSelector(text)
    }

    companion object {
        /** player */
        @JvmStatic fun method_9305(): class_2186 = class_2186()

        /** getPlayer */
        @JvmStatic
        @Throws(CommandSyntaxException::class)
        fun method_9315(context: CommandContext<class_2168>, name: String): class_3222 =
            context.getArgument(name, PlayerSelector::class.java).resolve(context.source)
    }
}
