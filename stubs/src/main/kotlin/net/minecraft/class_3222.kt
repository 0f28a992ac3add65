// Stand-in for Minecraft's ServerPlayerEntity (class_3222, Mojang: ServerPlayer): a player on the server,
// with its server (field_13995), permission level, and sounds sent to it.
package net.minecraft

import com.mojang.authlib.GameProfile
import net.minecraft.server.MinecraftServer

open class class_3222(server: MinecraftServer, world: class_3218, profile: GameProfile) : class_1657(world, profile),
    fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer {
    /** server */
    @JvmField val field_13995: MinecraftServer = server

    /** interactionManager: how this player uses, breaks and places blocks. */
    @JvmField val field_13974: class_3225 = class_3225(this)

    /** Operator permission level 0..4. */
    @JvmField var permissionLevel: Int = 0

    /** getServerWorld */
    fun method_51469(): class_3218 = method_37908() as class_3218

    /** hasPermissionLevel */
    fun method_5687(level: Int): Boolean = permissionLevel >= level

    /** getCommandSource: this player at its permission level. */
    fun method_5671(): class_2168 = class_2168.of(this, permissionLevel)

    /** playSoundToPlayer: a sound only this player hears, at its position. */
    fun method_17356(sound: class_3414, category: class_3419, volume: Float, pitch: Float) {
        hearSound(sound, category, method_23317(), method_23318(), method_23321(), volume, pitch)
    }

    override fun toString(): String = "ServerPlayer[${method_7334().name}]"
}
