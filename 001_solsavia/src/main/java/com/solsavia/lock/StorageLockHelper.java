package com.solsavia.lock;

import com.solsavia.cobblemon.CobblemonLockAdapter;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shared lock-check helper for the storage mixins: tells whether a pokemon is
 * locked for a player, notifies the player and cancels the injected call.
 */
public final class StorageLockHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_expeditions/lock-mixin");

    private StorageLockHelper() {
    }

    public static boolean isLocked(class_3222 player, UUID pokemonUuid) {
        // A null UUID counts as unlocked and is never passed to the adapter.
        return pokemonUuid != null && CobblemonLockAdapter.INSTANCE.isLockedFor(player.method_5667(), pokemonUuid);
    }

    public static void sendLockFeedback(class_3222 player) {
        player.method_7353(
                class_2561.method_43471("cobblemon_expeditions.pokemon_on_expedition")
                        .method_27695(new class_124[]{class_124.field_1061, class_124.field_1067}),
                false
        );
    }

    /**
     * Checks each UUID and, on a locked hit, sends feedback and cancels via the
     * supplied {@code CallbackInfo}. Any {@code Exception} is logged at debug
     * level and the operation is allowed rather than failing.
     */
    public static void checkAndCancel(String source, class_3222 player, CallbackInfo ci, UUID... pokemonUuids) {
        try {
            // The first locked UUID wins: feedback is sent and the call is cancelled once, however
            // many of the UUIDs are locked. Null entries are skipped.
            for (UUID id : pokemonUuids) {
                if (isLocked(player, id)) {
                    sendLockFeedback(player);
                    ci.cancel();
                    return;
                }
            }
        } catch (Exception ex) {
            // Failures leave the callback uncancelled, so an error during the lookup lets the
            // storage action go ahead.
            LOGGER.debug("Lock check failed in {} (Cobblemon API change?): {}", source, ex.toString());
        }
    }
}
