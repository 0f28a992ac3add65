package com.solsavia.fabric

import com.solsavia.platform.ClientPlatform

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_8710

/**
 * Fabric implementacja [ClientPlatform]. Wysłanie pakietu do serwera przez
 * Fabric Client Networking API.
 */
object FabricClientPlatform : ClientPlatform {
    /**
     * Common code reaches Fabric client networking only through this adapter, which the client
     * initializer installs.
     */
    override fun sendToServer(payload: class_8710) {
        ClientPlayNetworking.send(payload)
    }
}
