// Stand-in for Minecraft's CommandManager (class_2170, Mojang: Commands): the server's command dispatcher.
// Creating one fires the loaders' command registration (Fabric's CommandRegistrationCallback and NeoForge's
// RegisterCommandsEvent), as the game does; method_44252 runs a command line for a source.
package net.minecraft

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.RegisterCommandsEvent

class class_2170(environment: class_5364 = class_5364.field_25420) {
    private val dispatcher = CommandDispatcher<class_2168>()

    init {
        val access = class_7157()
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, access, environment)
        NeoForge.EVENT_BUS.post(RegisterCommandsEvent(dispatcher, environment, access))
    }

    /** getDispatcher */
    fun method_9235(): CommandDispatcher<class_2168> = dispatcher

    /** executeWithPrefix: runs [command] (a leading "/" is dropped); errors go to the source in red. */
    fun method_44252(source: class_2168, command: String) {
        val line = command.removePrefix("/")
        try {
            dispatcher.execute(line, source)
        } catch (e: CommandSyntaxException) {
            source.method_9213(class_2561.method_43470(e.message))
        } catch (e: Exception) {
            System.err.println("Command exception: /$line")
            e.printStackTrace()
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"))
        }
    }

    /** RegistrationEnvironment */
    enum class class_5364 {
        /** ALL */ field_25419,
        /** DEDICATED */ field_25420,
        /** INTEGRATED */ field_25421
    }

    companion object {
        /** literal */
        @JvmStatic fun method_9247(literal: String): LiteralArgumentBuilder<class_2168> = LiteralArgumentBuilder.literal(literal)

        /** argument */
        @JvmStatic fun <T> method_9244(name: String, type: ArgumentType<T>): RequiredArgumentBuilder<class_2168, T> =
            RequiredArgumentBuilder.argument(name, type)
    }
}
