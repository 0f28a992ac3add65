package com.solsavia.fabric

import com.solsavia.platform.Platform

import java.nio.file.Path

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import net.minecraft.class_8710

/** Fabric implementation of [Platform] backed by Fabric Loader and Fabric Networking API. */
object FabricPlatform : Platform {
    /** Returns the Fabric config directory path. */
    override fun configDir(): Path = FabricLoader.getInstance().configDir
    /** Returns whether the specified mod is loaded via Fabric. */
    override fun isModLoaded(modId: String): Boolean = FabricLoader.getInstance().isModLoaded(modId)

    /** Sends a custom payload to the player via Fabric's networking API. */
    override fun sendToPlayer(player: class_3222, payload: class_8710) {
        // The payload's type must already be registered by FabricNetworking.registerAll. send does
        // not check whether the client can receive it; ServerPlayNetworking.canSend does.
        ServerPlayNetworking.send(player, payload)
    }
}
