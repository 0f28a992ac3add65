// Stand-in for NeoForge's RegisterPayloadHandlersEvent: posted on the mod bus; mods register their payload
// types, codecs and handlers through registrar().
package net.neoforged.neoforge.network.event

import net.neoforged.bus.api.Event
import net.neoforged.fml.event.IModBusEvent
import net.neoforged.neoforge.network.registration.PayloadRegistrar

class RegisterPayloadHandlersEvent : Event(), IModBusEvent {
    fun registrar(version: String): PayloadRegistrar = PayloadRegistrar(version)
}
