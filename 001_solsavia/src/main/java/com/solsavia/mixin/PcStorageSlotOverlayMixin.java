/*
 * Runs the shared overlay renderer after Cobblemon has drawn each PC storage slot. It passes along
 * the same draw context and mouse position the slot used, plus the slot itself.
 */
package com.solsavia.mixin;

import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.solsavia.gui.PcSlotOverlay;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the "expedition active" mark on PC slots by hooking the end of
 * Cobblemon's StorageSlot.renderSlot.
 */
@Mixin(value = StorageSlot.class, remap = false)
public abstract class PcStorageSlotOverlayMixin {

    /**
     * Because require = 0, the mixin does not fail to load if renderSlot can't be matched; the
     * marker is simply not drawn.
     */
    @Inject(method = "renderSlot", at = @At("TAIL"), require = 0)
    private void solsavia$drawExpeditionMarker(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        PcSlotOverlay.INSTANCE.render(context, (StorageSlot) (Object) this, mouseX, mouseY);
    }
}
