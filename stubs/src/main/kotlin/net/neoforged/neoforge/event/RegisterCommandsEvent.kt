// Stand-in for NeoForge's RegisterCommandsEvent: posted on the game bus when class_2170 (Commands) is
// created, so mods add their commands to the dispatcher.
package net.neoforged.neoforge.event

import com.mojang.brigadier.CommandDispatcher
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_7157
import net.neoforged.bus.api.Event

class RegisterCommandsEvent(
    val dispatcher: CommandDispatcher<class_2168>,
    val commandSelection: class_2170.class_5364,
    val buildContext: class_7157,
) : Event()
