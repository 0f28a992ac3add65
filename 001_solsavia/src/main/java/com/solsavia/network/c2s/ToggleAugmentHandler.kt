/*
 * Handles a client request to buy or toggle an augment for the sending player, then resyncs that
 * player's expedition state. The work runs inside the execute lambda. Every rejection sends an
 * error code and leaves through return@execute, so the closing state sync happens only after a
 * successful purchase or toggle. A purchase checks ownership, counts the required item, consumes
 * it and records the augment. A toggle requires a prior purchase and flips the enabled flag.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.data.AugmentDefinition
import com.solsavia.network.ModPackets
import com.solsavia.sound.ExpeditionSounds
import com.solsavia.util.PlayerInventoryUtil
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923

// ---- C2S Toggle Augment ----

object ToggleAugmentHandler {
    fun handle(payload: ToggleAugmentPayload, player: class_3222) {
        player.field_13995.execute {
            // With no manager available the request is dropped silently, without an error reply.
            val manager = SolsaVia.manager ?: return@execute
            val uuid    = player.method_5667()
            val data    = manager.getOrCreate(uuid)
            // An unknown id is rejected before the action is looked at, for both purchase and
            // toggle.
            val augDef = AugmentDefinition.get(payload.augmentId)
            if (augDef == null) {
                ModPackets.sendError(player, "UNKNOWN_AUGMENT", "Unknown augment: ${payload.augmentId}")
                return@execute
            }

            when (payload.action) {
                "purchase" -> {
                    if (data.isAugmentPurchased(payload.augmentId)) {
                        ModPackets.sendError(player, "ALREADY_PURCHASED", "Augment already purchased")
                        return@execute
                    }
                    // Items are counted before anything is taken. With requiredCount 3 and 2 in
                    // the inventory, the player gets NOT_ENOUGH_ITEMS and a sound, and keeps both
                    // items.
                    val itemId = class_2960.method_60654(augDef.requiredItem)
                    val have   = PlayerInventoryUtil.count(player, itemId)
                    if (have < augDef.requiredCount) {
                        val itemName = class_7923.field_41178.method_10223(itemId).method_7848().string
                        ModPackets.sendError(player, "NOT_ENOUGH_ITEMS",
                            "Need ${augDef.requiredCount}x $itemName")
                        ExpeditionSounds.playTo(player, class_3417.field_15008, class_3419.field_15248, 0.7f, 1.0f)
                        return@execute
                    }
                    // Consumption runs only after the count check has passed, and the augment is
                    // recorded right after it.
                    PlayerInventoryUtil.consume(player, itemId, augDef.requiredCount)
                    data.purchaseAugment(payload.augmentId)
                    ExpeditionSounds.playTo(player, class_3417.field_14815, class_3419.field_15248, 0.8f, 1.0f)
                    player.method_7353(class_2561.method_43470("§aPurchased augment: §e${class_2561.method_43471(augDef.name).string}"), true)
                }
                "toggle" -> {
                    if (!data.isAugmentPurchased(payload.augmentId)) {
                        ModPackets.sendError(player, "NOT_PURCHASED", "You haven't purchased this augment")
                        return@execute
                    }
                    data.toggleAugment(payload.augmentId)
                    // Reads the flag after toggleAugment, so the message shows the new state.
                    val state = if (data.isAugmentEnabled(payload.augmentId)) "§aEnabled" else "§cDisabled"
                    player.method_7353(class_2561.method_43470("$state augment: §e${class_2561.method_43471(augDef.name).string}"), true)
                }
                else -> {
                    // Any action other than purchase or toggle ends here, so no state sync
                    // follows.
                    ModPackets.sendError(player, "UNKNOWN_ACTION", "Unknown augment action: ${payload.action}")
                    return@execute
                }
            }
            // A board block entity at boardPos, within reach, supplies the tier. If none is there,
            // the tier is derived from the player's expedition rank.
            val boardEntity = if (BoardAccess.inReach(player, payload.boardPos)) {
                player.method_37908().method_8321(payload.boardPos)
            } else null
            val bTier = if (boardEntity is ExpeditionBoardBlockEntity) {
                boardEntity.tier
            } else {
                SolsaVia.config.getTierForRank(data.expeditionRank)
            }
            // The sync carries the tier from the board or from the rank, so the client sees the
            // updated purchase or enabled state.
            ModPackets.sendStateSync(player, data, bTier)
        }
    }
}
