// Stand-in for Fabric API's CommandRegistrationCallback: fired by class_2170 (CommandManager) when it is
// created, so mods add their commands to its dispatcher.
package net.fabricmc.fabric.api.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_7157

fun interface CommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher<class_2168>, registryAccess: class_7157, environment: class_2170.class_5364)

    companion object {
        @JvmField val EVENT = Event<CommandRegistrationCallback> { ls ->
            CommandRegistrationCallback { d, r, e -> ls.forEach { it.register(d, r, e) } }
        }
    }
}
