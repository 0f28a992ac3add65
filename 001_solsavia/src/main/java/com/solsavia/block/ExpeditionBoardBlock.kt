package com.solsavia.block

import com.mojang.serialization.MapCodec
import com.solsavia.network.s2c.OpenBoardPayload
import com.solsavia.platform.Platforms
import com.solsavia.sound.ExpeditionSounds
import com.solsavia.sound.ModSounds

import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2753
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3965
import net.minecraft.class_4970

/**
 * Main (bottom centre) block of the 3×2 expedition board of one tier. Placing it sets the five
 * [ExpeditionBoardPartBlock]s around it; using it (or a part) opens the board screen for the player;
 * removing it removes the parts. It carries the [ExpeditionBoardBlockEntity].
 */
class ExpeditionBoardBlock(properties: class_4970.class_2251, val tier: Int) : class_2248(properties), class_2343 {

    companion object {
        val FACING: class_2753 = class_2741.field_12481
        /** Set while a Diamond or Netherite board has its screen open. */
        val OPEN: class_2746 = class_2746.method_11825("open")

        /** The five part positions: dx along FACING's clockwise side, dy up; (0, 0) is this block. */
        private val PART_OFFSETS = listOf(-1 to 0, 1 to 0, -1 to 1, 0 to 1, 1 to 1)

        private fun partPos(pos: class_2338, state: class_2680, dx: Int, dy: Int): class_2338 {
            val right = state.method_11654(FACING).method_10170()
            return pos.method_10069(right.method_10163().method_10263() * dx, dy, right.method_10163().method_10260() * dx)
        }
    }

    init {
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(OPEN, false))
    }

    override fun method_53969(): MapCodec<out class_2248> = method_54094 { ExpeditionBoardBlock(it, tier) }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING, OPEN)
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = ExpeditionBoardBlockEntity(pos, state, tier)

    /** Faces the player; refused when one of the five part positions is taken. */
    override fun method_9605(ctx: class_1750): class_2680? {
        val state = method_9564().method_11657(FACING, ctx.method_8042().method_10153())
        val world = ctx.method_8045()
        val free = PART_OFFSETS.all { (dx, dy) -> world.method_8320(partPos(ctx.method_8037(), state, dx, dy)).method_26215() }
        return if (free) state else null
    }

    override fun method_9567(world: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, stack: class_1799) {
        if (world.field_9236) return
        for ((dx, dy) in PART_OFFSETS) {
            val partState = ModBlocks.EXPEDITION_BOARD_PART.method_9564()
                .method_11657(ExpeditionBoardPartBlock.FACING, state.method_11654(FACING))
                .method_11657(ExpeditionBoardPartBlock.OFFSET_X, dx + 1)
                .method_11657(ExpeditionBoardPartBlock.TOP, dy == 1)
                .method_11657(ExpeditionBoardPartBlock.TIER, tier)
            world.method_8652(partPos(pos, state, dx, dy), partState, 3)
        }
    }

    override fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269 =
        handleUse(state, world, pos, player)

    /** Opens the board of this tier for [player]; Diamond and Netherite boards also switch to OPEN. */
    fun handleUse(state: class_2680, world: class_1937, pos: class_2338, player: class_1657): class_1269 {
        val serverPlayer = player as? class_3222 ?: return class_1269.field_5812
        Platforms.get().sendToPlayer(serverPlayer, OpenBoardPayload(tier, pos))
        val sound = ModSounds.boardInteract(tier) ?: ModSounds.boardScreenOn(tier)
        if (tier >= 4) world.method_8652(pos, state.method_11657(OPEN, true), 3)
        sound?.let { ExpeditionSounds.playAt(world, pos, it, class_3419.field_15245, 1f, 1f) }
        return class_1269.field_5812
    }

    override fun method_9536(state: class_2680, world: class_1937, pos: class_2338, newState: class_2680, moved: Boolean) {
        // Only a real block change removes the parts; OPEN and FACING updates and an upgrade to
        // another tier's board keep them.
        if (newState.method_26204() !is ExpeditionBoardBlock && !world.field_9236) {
            for ((dx, dy) in PART_OFFSETS) {
                val partPos = partPos(pos, state, dx, dy)
                if (world.method_8320(partPos).method_26204() is ExpeditionBoardPartBlock) world.method_8650(partPos, false)
            }
        }
        super.method_9536(state, world, pos, newState, moved)
    }
}
