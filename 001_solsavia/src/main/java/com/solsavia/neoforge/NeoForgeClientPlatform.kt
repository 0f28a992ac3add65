/*
 * Sends client-to-server payloads through NeoForge's PacketDistributor, giving shared code a
 * NeoForge implementation of ClientPlatform.
 */
package com.solsavia.neoforge

import com.solsavia.platform.ClientPlatform
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.neoforged.neoforge.network.PacketDistributor

object NeoForgeClientPlatform : ClientPlatform {
    override fun sendToServer(payload: CustomPacketPayload) {
        PacketDistributor.sendToServer(payload)
    }
}
