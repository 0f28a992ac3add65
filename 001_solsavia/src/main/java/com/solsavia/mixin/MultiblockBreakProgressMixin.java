package com.solsavia.mixin;

import com.solsavia.block.MultiblockBreakHelper;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands the break progress of a mined board block on to the other blocks of its multiblock. The
 * player's mining calls are redirected, not the world method itself, so the siblings' own
 * progress updates are not propagated again.
 */
@Mixin(class_3225.class)
public abstract class MultiblockBreakProgressMixin {

    @Redirect(method = {"method_14263", "method_21717"}, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_3218;method_8517(ILnet/minecraft/class_2338;I)V"))
    private void solsavia$propagateBreakProgress(class_3218 world, int entityId, class_2338 pos, int progress) {
        world.method_8517(entityId, pos, progress);
        MultiblockBreakHelper.sendProgressToSiblings(world, pos, progress);
    }
}
