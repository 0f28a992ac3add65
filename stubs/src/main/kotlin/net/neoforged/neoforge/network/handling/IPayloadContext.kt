// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the connection; player() is
// the player whose connection carried the payload (the server player on both sides here, as the one
// process plays both).
package net.neoforged.neoforge.network.handling

import net.minecraft.class_1657

interface IPayloadContext {
    fun player(): class_1657
}
