/*
 * Registers the five board tiers, their block items, the shared part block, one block entity type,
 * a creative tab and the mod's sounds through NeoForge DeferredRegisters, all set up when this
 * object is first initialised. register attaches the registers to the mod bus, and populateHolder
 * may run only after the bus has fired registration, because each DeferredHolder.get() it calls
 * needs the registered object. Each board's tier number goes from registerBoard into the block and
 * is read back when block entities are built and when ModBlocks maps tiers.
 */
package com.solsavia.neoforge

import com.solsavia.SolsaVia
import com.solsavia.block.ExpeditionBoardBlock
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.block.ExpeditionBoardPartBlock
import com.solsavia.block.ModBlocks
import com.solsavia.sound.ModSounds
import net.minecraft.class_1747
import net.minecraft.class_1761
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2561
import net.minecraft.class_2591
import net.minecraft.class_4970
import net.minecraft.class_7924
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * NeoForge registration of the board blocks, their items, the block entity, the item group and
 * the sounds, through DeferredRegisters on the mod bus. [populateHolder] then fills [ModBlocks],
 * as FabricModBlocks does on Fabric.
 */
object NeoForgeModBlocks {
    /**
     * Each register pairs a vanilla registry key with the mod id, so every id created here lives
     * in the mod's namespace.
     */
    private val BLOCKS = DeferredRegister.create(class_7924.field_41254, SolsaVia.MOD_ID)
    private val ITEMS = DeferredRegister.create(class_7924.field_41197, SolsaVia.MOD_ID)
    private val BLOCK_ENTITIES = DeferredRegister.create(class_7924.field_41255, SolsaVia.MOD_ID)
    private val ITEM_GROUPS = DeferredRegister.create(class_7924.field_44688, SolsaVia.MOD_ID)
    private val SOUNDS = DeferredRegister.create(class_7924.field_41225, SolsaVia.MOD_ID)

    /**
     * populateHolder reads these by index 0 to 4, and the creative tab lists them in this order,
     * with the first, copper, supplying the tab icon.
     */
    private val BOARDS = listOf(
        registerBoard("copper_expedition_board", tier = 1, hardness = 3f),
        registerBoard("iron_expedition_board", tier = 2, hardness = 4f),
        registerBoard("gold_expedition_board", tier = 3, hardness = 4f),
        registerBoard("diamond_expedition_board", tier = 4, hardness = 5f),
        registerBoard("netherite_expedition_board", tier = 5, hardness = 6f)
    )

    /**
     * The part block takes no tier here; ExpeditionBoardBlock sets the part's TIER state when it
     * places the parts.
     */
    private val PART = BLOCKS.register("expedition_board_part") { ->
        ExpeditionBoardPartBlock(class_4970.class_2251.method_9637().method_9632(3f).method_29292().method_22488())
    }

    /**
     * A single block entity type serves all five boards. The factory reads the tier from the
     * state's block and falls back to 1 when that block is not an ExpeditionBoardBlock.
     */
    private val ENTITY_TYPE = BLOCK_ENTITIES.register("expedition_board") { ->
        class_2591.class_2592.method_20528(
            { pos, state -> ExpeditionBoardBlockEntity(pos, state, (state.method_26204() as? ExpeditionBoardBlock)?.tier ?: 1) },
            *BOARDS.map { it.get() }.toTypedArray<class_2248>()
        ).method_11034(null)
    }

    init {
        // The tab fills its entries from BOARDS, so only the five board items appear in it, not
        // the part block.
        ITEM_GROUPS.register("main") { ->
            class_1761.method_47307(class_1761.class_7915.field_41049, 0)
                .method_47320 { class_1799(BOARDS.first().get().method_8389()) }
                .method_47321(class_2561.method_43471("itemGroup.cobblemon_expeditions.main"))
                .method_47317 { _, entries -> BOARDS.forEach { entries.method_45421(it.get()) } }
                .method_47324()
        }
        // Each sound is registered under the path of its own id, and the supplier hands back the
        // event object that already exists.
        ModSounds.ALL.forEach { sound -> SOUNDS.register(sound.method_14833().method_12832()) { -> sound } }
    }

    /** Registers the block and its item under one id. */
    private fun registerBoard(name: String, tier: Int, hardness: Float): DeferredHolder<class_2248, ExpeditionBoardBlock> {
        val block = BLOCKS.register(name) { ->
            ExpeditionBoardBlock(class_4970.class_2251.method_9637().method_9632(hardness).method_29292().method_22488(), tier)
        }
        // The item supplier calls block.get() only when it runs, so it depends on the block being
        // registered before the item.
        ITEMS.register(name) { -> class_1747(block.get(), class_1792.class_1793()) }
        return block
    }

    /**
     * Call this once, with the mod bus, before registration fires. Without it no deferred entry is
     * created, and every get in populateHolder throws.
     */
    fun register(modBus: IEventBus) {
        BLOCKS.register(modBus)
        ITEMS.register(modBus)
        BLOCK_ENTITIES.register(modBus)
        ITEM_GROUPS.register(modBus)
        SOUNDS.register(modBus)
    }

    /** Copies the registered objects into [ModBlocks]; runs after registration. */
    fun populateHolder() {
        ModBlocks.COPPER_EXPEDITION_BOARD = BOARDS[0].get()
        ModBlocks.IRON_EXPEDITION_BOARD = BOARDS[1].get()
        ModBlocks.GOLD_EXPEDITION_BOARD = BOARDS[2].get()
        ModBlocks.DIAMOND_EXPEDITION_BOARD = BOARDS[3].get()
        ModBlocks.NETHERITE_EXPEDITION_BOARD = BOARDS[4].get()
        // Each board is mapped under the tier it was built with, so the netherite board maps to 5.
        BOARDS.forEach { ModBlocks.registerTier(it.get().tier, it.get()) }
        ModBlocks.EXPEDITION_BOARD_PART = PART.get()
        ModBlocks.EXPEDITION_BOARD_ENTITY_TYPE = ENTITY_TYPE.get()
    }
}
