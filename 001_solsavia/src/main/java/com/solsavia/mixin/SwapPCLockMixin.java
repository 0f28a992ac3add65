/*
 * Adds a check at the start of the Cobblemon handler that swaps two PC slots. StorageLockHelper
 * gets both Pokémon ids from the packet along with the player and callback, and can cancel the
 * swap before the handler runs.
 */
package com.solsavia.mixin;

import com.cobblemon.mod.common.net.serverhandling.storage.pc.SwapPCPokemonHandler;
import com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket;
import com.solsavia.lock.StorageLockHelper;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels a swap of two PC slots when either Pokémon is out on an expedition.
 */
@Mixin(value = SwapPCPokemonHandler.class, remap = false)
public abstract class SwapPCLockMixin {

    /**
     * A cancel here stops the swap as a whole, so neither Pokémon moves.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void solsavia$checkLock(SwapPCPokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // Both ids go to the helper, so a lock on either Pokémon is enough to stop the swap.
        StorageLockHelper.checkAndCancel("SwapPCPokemonHandler", player, ci, packet.getPokemon1ID(), packet.getPokemon2ID());
    }
}
