/*
 * Adds a check at the start of the Cobblemon handler that takes a Pokémon out of the PC and into
 * the party. StorageLockHelper gets the handler's name, the player, the callback and the packet's
 * Pokémon id, and can cancel the whole transfer before the handler changes either store.
 */
package com.solsavia.mixin;

import com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonToPartyHandler;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket;
import com.solsavia.lock.StorageLockHelper;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels moving a Pokémon from the PC to the party while it is out on an expedition.
 */
@Mixin(value = MovePCPokemonToPartyHandler.class, remap = false)
public abstract class MoveToPartyLockMixin {

    /**
     * Cancelling at HEAD leaves both the PC and the party unchanged, since the handler body never
     * runs.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void solsavia$checkLock(MovePCPokemonToPartyPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // Only the one Pokémon leaving the PC is checked; the target party slot plays no part in
        // the decision.
        StorageLockHelper.checkAndCancel("MovePCPokemonToPartyHandler", player, ci, packet.getPokemonID());
    }
}
