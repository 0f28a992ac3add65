/*
 * Holds the expedition board blocks and block entity type, assigned at registration, plus a
 * tier-to-board map that registerTier fills and getByTier reads for the part block's pick block.
 */
package com.solsavia.block

import net.minecraft.class_2248
import net.minecraft.class_2591

object ModBlocks {
    /**
     * Reading any of these before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var COPPER_EXPEDITION_BOARD: ExpeditionBoardBlock
    lateinit var IRON_EXPEDITION_BOARD: ExpeditionBoardBlock
    lateinit var GOLD_EXPEDITION_BOARD: ExpeditionBoardBlock
    lateinit var DIAMOND_EXPEDITION_BOARD: ExpeditionBoardBlock
    lateinit var NETHERITE_EXPEDITION_BOARD: ExpeditionBoardBlock

    lateinit var EXPEDITION_BOARD_PART: ExpeditionBoardPartBlock

    lateinit var EXPEDITION_BOARD_ENTITY_TYPE: class_2591<ExpeditionBoardBlockEntity>

    // Mapa de tier → bloque
    private val blocks = mutableMapOf<Int, ExpeditionBoardBlock>()

    /**
     * Returns null for a tier never registered.
     */
    fun getByTier(tier: Int): class_2248? = blocks[tier]

    /**
     * Registering a tier again replaces the earlier block.
     */
    fun registerTier(tier: Int, block: ExpeditionBoardBlock) {
        blocks[tier] = block
    }
}
