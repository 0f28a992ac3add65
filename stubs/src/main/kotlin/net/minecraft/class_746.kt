// Stand-in for Minecraft's ClientPlayerEntity (class_746, LocalPlayer): the client's own player; messages
// and sounds it gets are recorded by class_1657 for the host.
package net.minecraft

import com.mojang.authlib.GameProfile

open class class_746(world: class_638, profile: GameProfile, private val synced: class_1657? = null) : class_1657(world, profile) {
    /** The inventory as the server syncs it: the [synced] server player's, when the host gives one. */
    override fun method_31548(): class_1661 = synced?.method_31548() ?: super.method_31548()
}
