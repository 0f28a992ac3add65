/*
 * Stores an expedition board's tier with the block entity, writing it to NBT on save and reading
 * it back on load.
 */
package com.solsavia.block

import kotlin.ranges.coerceIn

import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_7225

class ExpeditionBoardBlockEntity(
    pos: class_2338,
    state: class_2680,
    // Board tier, saved as "boardTier" and clamped to 1..5 when loaded.
    var tier: Int = 1
) : class_2586(ModBlocks.EXPEDITION_BOARD_ENTITY_TYPE, pos, state) {

    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        // Saved under the same key that the load method reads.
        nbt.method_10569("boardTier", tier)
    }

    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        // Any out-of-range stored value is clamped on load, so a saved 0 becomes tier 1 and a
        // saved 9 becomes tier 5.
        tier = nbt.method_10550("boardTier").coerceIn(1, 5)
    }
}
