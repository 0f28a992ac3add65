// Stand-in for Minecraft's ClientPlayerEntity (class_746, LocalPlayer): the client's own player; messages
// and sounds it gets are recorded by class_1657 for the host.
package net.minecraft

import com.mojang.authlib.GameProfile

open class class_746(world: class_638, profile: GameProfile) : class_1657(world, profile)
