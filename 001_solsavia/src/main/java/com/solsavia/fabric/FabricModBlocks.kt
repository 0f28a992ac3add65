/*
 * Registers the five tiered expedition board blocks, each with an item under the same id. It also
 * registers a shared helper part block, one block entity type serving all five boards, and an item
 * group listing them. registerBoard registers one board and its item, passes the tier to ModBlocks
 * and returns the block, which register stores in a ModBlocks field. The block entity builder and
 * the item group read those fields, so the board calls must come first, and register must finish
 * before common init.
 */
package com.solsavia.fabric

import com.solsavia.SolsaVia
import com.solsavia.block.ExpeditionBoardBlock
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.block.ExpeditionBoardPartBlock
import com.solsavia.block.ModBlocks

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2591
import net.minecraft.class_4970
import net.minecraft.class_5321
import net.minecraft.class_7923
import net.minecraft.class_7924

/**
 * Rejestracja bloków tablicy ekspedycji per tier dla Fabric + ItemGroup.
 * Wywoływane z [FabricSolsaVia.onInitialize] PRZED common init.
 */
object FabricModBlocks {

    fun register() {
        // Per-tier bloki
        ModBlocks.COPPER_EXPEDITION_BOARD = registerBoard("copper_expedition_board", tier = 1, hardness = 3f)
        // Tiers run 1 to 5 in this order; iron and gold share hardness 4f, so only the tier number
        // tells them apart.
        ModBlocks.IRON_EXPEDITION_BOARD = registerBoard("iron_expedition_board", tier = 2, hardness = 4f)
        ModBlocks.GOLD_EXPEDITION_BOARD = registerBoard("gold_expedition_board", tier = 3, hardness = 4f)
        ModBlocks.DIAMOND_EXPEDITION_BOARD = registerBoard("diamond_expedition_board", tier = 4, hardness = 5f)
        ModBlocks.NETHERITE_EXPEDITION_BOARD = registerBoard("netherite_expedition_board", tier = 5, hardness = 6f)

        // Blok pomocniczy "part" tablicy.
        val partSettings = class_4970.class_2251.method_9637()
            .method_9632(3f)
            .method_29292()
            .method_22488()
        // The part block has a fixed hardness of 3f, gets no item here and is left out of both the
        // block entity type and the item group.
        ModBlocks.EXPEDITION_BOARD_PART = class_2378.method_10230(
            class_7923.field_41175,
            SolsaVia.id("expedition_board_part"),
            ExpeditionBoardPartBlock(partSettings)
        )

        // BlockEntity (wszystkie tiery używają tego samego BE)
        ModBlocks.EXPEDITION_BOARD_ENTITY_TYPE = class_2378.method_10230(
            class_7923.field_41181,
            SolsaVia.id("expedition_board"),
            class_2591.class_2592.method_20528(
                { pos, state ->
                    // Tier wyprowadzany z bloku
                    val tier = (state.method_26204() as? ExpeditionBoardBlock)?.tier ?: 1
                    // Tier falls back to 1 when the state's block is not an ExpeditionBoardBlock;
                    // a netherite board state yields tier 5.
                    ExpeditionBoardBlockEntity(pos, state, tier)
                },
                ModBlocks.COPPER_EXPEDITION_BOARD,
                ModBlocks.IRON_EXPEDITION_BOARD,
                ModBlocks.GOLD_EXPEDITION_BOARD,
                ModBlocks.DIAMOND_EXPEDITION_BOARD,
                ModBlocks.NETHERITE_EXPEDITION_BOARD
            ).method_11034(null)
        )

        // ItemGroup z 5 piętrami
        class_2378.method_39197(
            class_7923.field_44687,
            class_5321.method_29179(class_7924.field_44688, SolsaVia.id("main")),
            FabricItemGroup.builder()
                .method_47320 { class_1799(ModBlocks.COPPER_EXPEDITION_BOARD.method_8389()) }
                .method_47321(class_2561.method_43471("itemGroup.cobblemon_expeditions.main"))
                .method_47317 { _, entries ->
                    entries.method_45421(ModBlocks.COPPER_EXPEDITION_BOARD)
                    // Entries are added copper to netherite, which fixes their order in the group;
                    // the group icon above is the copper board's item.
                    entries.method_45421(ModBlocks.IRON_EXPEDITION_BOARD)
                    entries.method_45421(ModBlocks.GOLD_EXPEDITION_BOARD)
                    entries.method_45421(ModBlocks.DIAMOND_EXPEDITION_BOARD)
                    entries.method_45421(ModBlocks.NETHERITE_EXPEDITION_BOARD)
                }
                .method_47324()
        )
    }

    /**
     * Registers the block before the item because the item wraps the registered block; both go
     * under the same id built from name.
     */
    private fun registerBoard(name: String, tier: Int, hardness: Float): ExpeditionBoardBlock {
        val settings = class_4970.class_2251.method_9637()
            .method_9632(hardness)
            .method_29292()
            .method_22488()
        val block = class_2378.method_10230(
            class_7923.field_41175,
            SolsaVia.id(name),
            ExpeditionBoardBlock(settings, tier)
        )
        class_2378.method_10230(
            class_7923.field_41178,
            SolsaVia.id(name),
            class_1747(block, class_1792.class_1793())
        )
        // Runs only after both registrations have returned, so ModBlocks.registerTier receives a
        // block that is already registered.
        ModBlocks.registerTier(tier, block)
        return block
    }
}
