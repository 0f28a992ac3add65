/*
 * Handles a client's request to upgrade an expedition board. The work is queued on the player's
 * server executor. There the board is resolved, the tier checked, the recipe-derived cost matched
 * against the player's inventory and taken, and only then are the core block and its five parts
 * replaced. Each failure sends a coded error and stops before anything changes, and a finished
 * upgrade ends with a state sync and a sound to that player.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.block.BoardUpgradeCost
import com.solsavia.block.ExpeditionBoardBlock
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.block.ExpeditionBoardPartBlock
import com.solsavia.block.ModBlocks
import com.solsavia.network.ModPackets
import com.solsavia.sound.ExpeditionSounds

import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419

/**
 * Steps a board up one tier. The player pays the cost given by [BoardUpgradeCost],
 * then the core block is replaced by the next tier's block and the five flanking
 * [ExpeditionBoardPartBlock]s are rebuilt at the new tier.
 */
object UpgradeBoardHandler {

    fun handle(payload: UpgradeBoardPayload, player: class_3222) {
        player.field_13995.execute {
            // A position that resolves to no board ends the task; resolve has sent the error packet.
            val be = BoardAccess.resolve(player, payload.boardPos) ?: return@execute
            val pos = be.method_11016()
            val world = player.method_37908()
            val state = world.method_8320(pos)

            val currentTier = be.tier
            // Tier 5 is the top, so a tier 3 board moves to 4 and a tier 5 board is refused.
            if (currentTier >= 5) {
                ModPackets.sendError(player, "MAX_TIER", "Board is already at maximum tier")
                return@execute
            }
            val nextTier = currentTier + 1
            val newBlock = ModBlocks.getByTier(nextTier) as? ExpeditionBoardBlock ?: run {
                ModPackets.sendError(player, "INVALID_TIER", "Invalid next tier")
                return@execute
            }

            val cost = BoardUpgradeCost.forUpgrade(
                player.field_13995.method_3772(), player.field_13995.method_30611(), currentTier)
            if (cost == null) {
                ModPackets.sendError(player, "NO_UPGRADE", "This board cannot be upgraded: no crafting recipe makes the next board")
                return@execute
            }
            val inv = player.method_31548()
            // Allocation only plans which stacks cover each cost part. Nothing leaves the
            // inventory until take runs after the completeness check, so a player who is short
            // loses nothing.
            val allocation = BoardUpgradeCost.allocate(inv, cost)
            if (!allocation.complete) {
                // Lists only the parts still short, joined by commas, e.g. "Missing 2x Iron Ingot,
                // 1x Redstone".
                val missing = cost.indices
                    .filter { allocation.missing(it) > 0 }
                    .joinToString(", ") { i -> describeMissing(cost, allocation, i) }
                ModPackets.sendError(player, "NOT_ENOUGH_MATERIALS", "Missing $missing")
                return@execute
            }
            BoardUpgradeCost.take(inv, allocation)

            val facing = state.method_11654(ExpeditionBoardBlock.FACING)
            val open = state.method_11654(ExpeditionBoardBlock.OPEN)
            val right = facing.method_10170()

            val newState = newBlock.method_9564()
                .method_11657(ExpeditionBoardBlock.FACING, facing)
                .method_11657(ExpeditionBoardBlock.OPEN, open)
            // Flags 2 or 1 (3) both notify neighbours and send the change to clients, and the old
            // facing and open values carry over to the new block.
            world.method_8652(pos, newState, 2 or 1)

            // Rebuild the flanking parts at the new tier.
            for (dx in -1..1) for (dy in 0..1) {
                // The loop walks a grid 3 wide and 2 high, and skipping the core cell leaves five
                // part positions.
                if (dx == 0 && dy == 0) continue
                // Offsets run along the facing's clockwise side. A dx of -1 with dy 1 is one block
                // to the opposite side and one up, stored as OFFSET_X 0 with TOP true.
                val partPos = pos.method_10069(
                    right.method_10163().method_10263() * dx, dy, right.method_10163().method_10260() * dx)
                val partState = ModBlocks.EXPEDITION_BOARD_PART.method_9564()
                    .method_11657(ExpeditionBoardPartBlock.FACING, facing)
                    .method_11657(ExpeditionBoardPartBlock.OFFSET_X, dx + 1)
                    .method_11657(ExpeditionBoardPartBlock.TOP, dy == 1)
                    .method_11657(ExpeditionBoardPartBlock.TIER, nextTier)
                world.method_8652(partPos, partState, 2 or 1)
            }

            // Re-fetch the block entity at the position after the swap.
            (world.method_8321(pos) as? ExpeditionBoardBlockEntity)?.let {
                // The earlier be reference may not be the entity now at pos after the swap, so the
                // tier is set on the one fetched here and marked dirty.
                it.tier = nextTier
                it.method_5431()
            }

            // Push the fresh state with the new tier to the player.
            val manager = SolsaVia.manager ?: return@execute
            val data = manager.getOrCreate(player.method_5667())
            ModPackets.sendStateSync(player, data, boardTier = nextTier)
            // The metalwork hit that signals the board has been modified.
            ExpeditionSounds.playTo(player, class_3417.field_14559, class_3419.field_15245, 1.0f, 1.0f)
        }
    }

    private fun describeMissing(
        cost: List<BoardUpgradeCost.Part>,
        allocation: BoardUpgradeCost.Allocation,
        i: Int
    ): CharSequence {
        // Names the first stack the ingredient matches, or "?" when it matches none.
        val name = cost[i].ingredient.method_8105().firstOrNull()?.method_7964()?.string ?: "?"
        return "${allocation.missing(i)}x $name"
    }
}
