// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, in registry order.
package net.neoforged.neoforge.registries

import net.minecraft.class_2378
import net.minecraft.class_5321
import net.neoforged.bus.api.Event

class RegisterEvent(val registryKey: class_5321<out class_2378<*>>) : Event()
