/*
 * Runs a player's request to upgrade an expedition board on the server. It resolves the board,
 * checks the tier cap, the next tier's material and the player's stock, and takes the materials.
 * It then swaps the main block for the next tier's block with the same facing and open state,
 * rewrites the surrounding part blocks, and stores the new tier on the block entity. Finally it
 * syncs state to the player and plays a sound.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.block.ExpeditionBoardBlock
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.block.ExpeditionBoardPartBlock
import com.solsavia.block.ModBlocks
import com.solsavia.data.BoardTierDefinition
import com.solsavia.network.ModPackets
import com.solsavia.util.PlayerInventoryUtil

import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923

object UpgradeBoardHandler {
    fun handle(payload: UpgradeBoardPayload, player: class_3222) {
        // The handler body runs through the server's executor, so the world and inventory changes
        // happen on the server thread.
        player.field_13995.execute {
            val be = BoardAccess.resolve(player, payload.boardPos) ?: return@execute
            val pos = be.method_11016()
            val world = player.method_37908()
            val state = world.method_8320(pos)

            val currentTier = be.tier
            // Tier 5 is the cap: a tier 4 board becomes tier 5, and a tier 5 board gets only the
            // error.
            if (currentTier >= 5) {
                ModPackets.sendError(player, "MAX_TIER", "Board is already at maximum tier")
                return@execute
            }
            val nextTier = currentTier + 1
            val nextTierDef = BoardTierDefinition.getDefault(nextTier)
            // The next tier's definition supplies the material; a null means no upgrade path, and
            // the handler returns before anything is taken.
            val materialId = nextTierDef.upgradeMaterial ?: run {
                ModPackets.sendError(player, "NO_UPGRADE", "This board cannot be upgraded")
                return@execute
            }
            val requiredCount = nextTierDef.upgradeCost
            val materialItem = class_7923.field_41178.method_10223(materialId)
            // Stock is counted before consuming; with a cost of 8 and 5 held, the player gets the
            // error and keeps all 5.
            if (PlayerInventoryUtil.count(player, materialId) < requiredCount) {
                ModPackets.sendError(player, "NOT_ENOUGH_MATERIALS", "Need ${requiredCount}x ${materialItem.method_7848().string}")
                return@execute
            }
            PlayerInventoryUtil.consume(player, materialId, requiredCount)

            val facing = state.method_11654(ExpeditionBoardBlock.FACING)
            val open = state.method_11654(ExpeditionBoardBlock.OPEN)
            // right is the sideways axis along which the board's columns are laid out.
            val right = facing.method_10170()
            val newBlock = ModBlocks.getByTier(nextTier) as? ExpeditionBoardBlock ?: run {
                ModPackets.sendError(player, "INVALID_TIER", "Invalid next tier")
                return@execute
            }
            val newState = newBlock.method_9564()
                .method_11657(ExpeditionBoardBlock.FACING, facing)
                .method_11657(ExpeditionBoardBlock.OPEN, open)
            // Flag 3 makes the block change notify neighbours and reach clients.
            world.method_8652(pos, newState, 3)

            // Rebuild the 3x2 part blocks around the main block for the new tier
            for (x in -1..1) {
                for (y in 0..1) {
                    if (x == 0 && y == 0) continue
                    // Each part sits x steps along right's unit vector and y blocks up; x=1,y=1 is
                    // one right and one up, and (0,0) is the main block, so five parts are
                    // written.
                    val partPos = pos.method_10069(right.method_10163().method_10263() * x, y, right.method_10163().method_10260() * x)
                    val partState = ModBlocks.EXPEDITION_BOARD_PART.method_9564()
                        .method_11657(ExpeditionBoardPartBlock.FACING, facing)
                        .method_11657(ExpeditionBoardPartBlock.OFFSET_X, x + 1)
                        .method_11657(ExpeditionBoardPartBlock.TOP, y == 1)
                        .method_11657(ExpeditionBoardPartBlock.TIER, nextTier)
                    world.method_8652(partPos, partState, 3)
                }
            }

            (world.method_8321(pos) as? ExpeditionBoardBlockEntity)?.let {
                it.tier = nextTier
                it.method_5431()
            }

            // Without a manager the upgrade stays applied, but no sync or sound follows.
            val manager = SolsaVia.manager ?: return@execute
            val uuid = player.method_5667()
            val data = manager.getOrCreate(uuid)
            ModPackets.sendStateSync(player, data, nextTier)
            player.method_17356(class_3417.field_14559, class_3419.field_15245, 1f, 1f)
        }
    }
}
