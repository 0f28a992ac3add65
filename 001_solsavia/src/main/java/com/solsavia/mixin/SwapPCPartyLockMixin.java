/*
 * Adds a check at the start of the Cobblemon handler that swaps a party Pokémon with a PC Pokémon.
 * StorageLockHelper gets both ids, the party one first and then the PC one, and can cancel before
 * either store changes.
 */
package com.solsavia.mixin;

import com.cobblemon.mod.common.net.serverhandling.storage.SwapPCPartyPokemonHandler;
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket;
import com.solsavia.lock.StorageLockHelper;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels a swap between party and PC when either Pokémon is out on an expedition.
 */
@Mixin(value = SwapPCPartyPokemonHandler.class, remap = false)
public abstract class SwapPCPartyLockMixin {

    /**
     * Running at HEAD means a cancelled swap leaves both the party and the PC as they were.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void solsavia$checkLock(SwapPCPartyPokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // The id order passed here is party first, then PC.
        StorageLockHelper.checkAndCancel("SwapPCPartyPokemonHandler", player, ci, packet.getPartyPokemonID(), packet.getPcPokemonID());
    }
}
