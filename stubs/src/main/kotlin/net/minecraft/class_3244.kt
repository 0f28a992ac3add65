// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): one player's connection on the server,
// as Fabric's connection events hand it over.
package net.minecraft

class class_3244(
    /** player */
    @JvmField val field_14140: class_3222,
)
