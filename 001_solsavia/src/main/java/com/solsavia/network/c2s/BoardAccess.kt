package com.solsavia.network.c2s

import com.solsavia.block.ExpeditionBoardBlock
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.block.ExpeditionBoardPartBlock
import com.solsavia.network.ModPackets
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_3222

/** Shared server-side validation for board interactions — resolves the clicked
 *  block to the board's main position and checks the player is close enough. */
object BoardAccess {

    /**
     * This is a squared distance: 8 blocks from the centre of the main block.
     */
    private const val MAX_REACH_SQ = 64.0

    /** Resolve the board block entity at (or covered by) [pos], or send an
     *  error packet to [player] and return null. */
    fun resolve(player: class_3222, pos: class_2338): ExpeditionBoardBlockEntity? {
        val world = player.method_37908()
        // A click on any part of the board resolves to the main block. The distance and
        // block-entity checks then run against the main block.
        val mainPos = resolveMainPos(world, pos)
        if (mainPos == null) {
            ModPackets.sendError(player, "NOT_A_BOARD", "Not an expedition board")
            return null
        }

        if (!inReach(player, mainPos)) {
            ModPackets.sendError(player, "TOO_FAR", "Board is too far away")
            return null
        }

        val be = world.method_8321(mainPos) as? ExpeditionBoardBlockEntity
        if (be == null) {
            ModPackets.sendError(player, "NO_ENTITY", "Board entity not found")
            return null
        }
        return be
    }

    /** True when [pos] is within reach of [player]; only such a position is read or changed. */
    fun inReach(player: class_3222, pos: class_2338): Boolean =
        // The distance is measured to the centre of the block, hence the +0.5 on each axis.
        player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= MAX_REACH_SQ

    /** Resolve a possibly-part position to the board main block position. */
    private fun resolveMainPos(world: class_1937, pos: class_2338): class_2338? {
        val state = world.method_8320(pos)
        val block = state.method_26204()
        if (block is ExpeditionBoardBlock) return pos
        if (block is ExpeditionBoardPartBlock) {
            val facing = state.method_11654(ExpeditionBoardPartBlock.FACING)
            val right = facing.method_10170()
            // dx is the part's column relative to the main block. For example, OFFSET_X 0 gives dx
            // -1, so the main block is one step along `right` from the part. TOP moves it one
            // block down.
            val dx = state.method_11654(ExpeditionBoardPartBlock.OFFSET_X) - 1
            val dy = if (state.method_11654(ExpeditionBoardPartBlock.TOP)) 1 else 0
            val mainPos = pos.method_10069(
                -right.method_10163().method_10263() * dx,
                -dy,
                -right.method_10163().method_10260() * dx
            )
            // A part whose computed main position holds no board block is treated as not a board.
            return if (world.method_8320(mainPos).method_26204() is ExpeditionBoardBlock) mainPos else null
        }
        return null
    }
}
