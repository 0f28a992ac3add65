// Stand-in for Cobblemon's PokemonGuiUtilsKt: draws a Pokémon model in a GUI (no model is drawn; the pose state is updated).
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_4587
import org.joml.Quaternionf

fun drawProfilePokemon(
    renderablePokemon: RenderablePokemon,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType,
    state: PosableState,
    partialTicks: Float,
    scale: Float,
    applyProfileTransform: Boolean,
    applyBaseScale: Boolean,
    r: Float,
    g: Float,
    b: Float,
    a: Float,
    headYaw: Float,
    headPitch: Float,
) {
    state.currentPose = poseType
    state.animationSeconds += partialTicks / 20f
}
