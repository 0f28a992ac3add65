// Stand-in for Minecraft's RegistryByteBuf (class_9129, Mojang: RegistryFriendlyByteBuf): the packet byte
// buffer that payload codecs are handed.
package net.minecraft

class class_9129(initial: ByteArray = ByteArray(0)) : class_2540(initial)
