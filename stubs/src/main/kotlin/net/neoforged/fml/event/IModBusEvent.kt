// Stand-in for FML's IModBusEvent: marks the events that are posted on a mod's bus.
package net.neoforged.fml.event

interface IModBusEvent
