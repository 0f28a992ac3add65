/*
 * Adds a check at the start of the Cobblemon handler that moves a Pokémon between slots of a
 * player's PC. StorageLockHelper gets the handler's name, the player, the callback and the one
 * Pokémon id from the packet, and can cancel the move before any of the handler's own code runs.
 */
package com.solsavia.mixin;

import com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonHandler;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.solsavia.lock.StorageLockHelper;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels moving a Pokémon within the PC while it is out on an expedition.
 */
@Mixin(value = MovePCPokemonHandler.class, remap = false)
public abstract class MovePCLockMixin {

    /**
     * At HEAD with cancellable = true, a cancel from the helper skips the handler's whole body, so
     * the PC is never touched.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void solsavia$checkLock(MovePCPokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // The string only names the handler for the helper; the single id is the Pokémon being
        // moved.
        StorageLockHelper.checkAndCancel("MovePCPokemonHandler", player, ci, packet.getPokemonID());
    }
}
