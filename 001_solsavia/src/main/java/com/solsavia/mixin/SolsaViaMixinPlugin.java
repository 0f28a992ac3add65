/*
 * Decides for each mixin whether to apply it by looking up a required Cobblemon class in a table,
 * and mixins not in the table always apply. The other plugin hooks are empty or return null, so
 * the plugin only vetoes mixins and never adds any.
 */
package com.solsavia.mixin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Filters out Cobblemon-targeted mixins whose required class isn't on the
 * classpath. Each mixin is gated on a representative class, checked via
 * {@code Class.forName} without initializing it.
 */
public class SolsaViaMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_expeditions/mixin-plugin");

    /**
     * Keys must be the fully qualified mixin class names that shouldApplyMixin receives, or the
     * mixin is never filtered. Map.of rejects duplicate keys when the class initializes.
     */
    private static final Map<String, String> MIXIN_TARGET_CLASSES = Map.of(
            "com.solsavia.mixin.SwapPCPartyLockMixin", "com.cobblemon.mod.common.net.serverhandling.storage.SwapPCPartyPokemonHandler",
            "com.solsavia.mixin.SwapPCLockMixin", "com.cobblemon.mod.common.net.serverhandling.storage.pc.SwapPCPokemonHandler",
            "com.solsavia.mixin.MoveToPartyLockMixin", "com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonToPartyHandler",
            "com.solsavia.mixin.MovePCLockMixin", "com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonHandler",
            "com.solsavia.mixin.PcStorageSlotOverlayMixin", "com.cobblemon.mod.common.client.gui.pc.StorageSlot"
    );

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null makes Mixin use the refmap named in the mixin config itself.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        LOGGER.debug("shouldApplyMixin target={} mixin={}", targetClassName, mixinClassName);
        String required = MIXIN_TARGET_CLASSES.get(mixinClassName);
        if (required == null) {
            return true;
        }
        // The class being transformed already exists, so it needs no lookup.
        if (required.equals(targetClassName)) {
            return true;
        }
        try {
            // With initialize=false the class is loaded without running its static initializers.
            // LinkageError covers a class that is present but cannot be defined.
            Class.forName(required, false, getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            LOGGER.warn("Skipping mixin {} - required class {} unavailable ({})", mixinClassName, required, ex.toString());
            return false;
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
