/*
 * Implements the loader-neutral Platform calls on NeoForge. The config directory comes from FML's
 * paths, mod presence from the loaded mod list, and packets go to one server player through
 * PacketDistributor.
 */
package com.solsavia.neoforge

import com.solsavia.platform.Platform
import java.nio.file.Path
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer
import net.neoforged.fml.ModList
import net.neoforged.fml.loading.FMLPaths
import net.neoforged.neoforge.network.PacketDistributor

/**
 * NeoForge binding of [Platform], backed by FML's paths and mod list and NeoForge's PacketDistributor.
 */
object NeoForgePlatform : Platform {
    override fun configDir(): Path = FMLPaths.CONFIGDIR.get()

    override fun isModLoaded(modId: String): Boolean = ModList.get().isLoaded(modId)

    override fun sendToPlayer(player: ServerPlayer, payload: CustomPacketPayload) {
        PacketDistributor.sendToPlayer(player, payload)
    }
}
