// Stand-in for Minecraft's Block (class_2248): a block type with its state manager and default state;
// its item and name come from the registries, its drops from its loot table.
package net.minecraft

import com.google.gson.JsonParser
import com.mojang.serialization.MapCodec
import kotlin.random.Random

open class class_2248(settings: class_4970.class_2251) : class_4970(settings), class_1935 {
    /** stateManager */
    @JvmField protected val field_10647: class_2689<class_2248, class_2680>

    private var defaultState: class_2680

    init {
        val builder = class_2689.class_2690<class_2248, class_2680>(this)
        @Suppress("LeakingThis")
        method_9515(builder)
        field_10647 = builder.method_11668 { block, values -> class_2680(block, values) }
        defaultState = field_10647.method_11664()
    }

    /** appendProperties: a block adds its state properties here. */
    open fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
    }

    /** getStateManager */
    fun method_9595(): class_2689<class_2248, class_2680> = field_10647

    /** setDefaultState */
    fun method_9590(state: class_2680) {
        defaultState = state
    }

    /** getDefaultState */
    fun method_9564(): class_2680 = defaultState

    /** getCodec */
    open fun method_53969(): MapCodec<out class_2248> = method_54094(::class_2248)

    /** asItem: the block's item, or air when it has none. */
    override fun method_8389(): class_1792 = class_1792.field_8003[this] ?: class_1802.field_8162

    /** getTranslationKey: "block.<namespace>.<path>". */
    fun method_9539(): String {
        val id = class_7923.field_41175.method_10221(this)
        return "block.${id.method_12836()}.${id.method_12832().replace('/', '.')}"
    }

    /** getName */
    open fun method_9518(): class_5250 = class_2561.method_43471(method_9539())

    /** getPickStack: the stack pick-block gives for this block. */
    open fun method_9574(world: class_4538, pos: class_2338, state: class_2680): class_1799 = class_1799(this)

    /** getPlacementState: the state a block item places, or null to refuse. */
    open fun method_9605(ctx: class_1750): class_2680? = method_9564()

    /** onPlaced: called after a block item set this block. */
    open fun method_9567(world: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, itemStack: class_1799) {
    }

    /** onBreak: a player is about to break the block; returns the state being broken. */
    open fun method_9576(world: class_1937, pos: class_2338, state: class_2680, player: class_1657): class_2680 = state

    override fun toString(): String = class_7923.field_41175.method_10221(this).toString()

    companion object {
        /** createCuboidShape, in pixels (0..16). */
        @JvmStatic fun method_9541(minX: Double, minY: Double, minZ: Double, maxX: Double, maxY: Double, maxZ: Double): class_265 =
            class_259.method_1081(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0)

        /** dropStack: spawns [stack] as an item entity at the middle of [pos]. */
        @JvmStatic fun method_9577(world: class_1937, pos: class_2338, stack: class_1799) {
            if (world.field_9236 || stack.method_7960()) return
            val entity = class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack)
            entity.method_6988()
            world.method_8649(entity)
        }

        /**
         * dropStacks: drops what the block's loot table (<namespace>:loot_table/blocks/<path>.json, read through
         * the server's resource manager) names: each pool rolls "rolls" times (1 when not given) and picks one
         * "minecraft:item" entry by "weight" (1 when not given). A block without a loot table drops nothing.
         */
        @JvmStatic fun method_9497(state: class_2680, world: class_1937, pos: class_2338) {
            val server = (world as? class_3218)?.method_8503() ?: return
            val id = class_7923.field_41175.method_10221(state.method_26204())
            val table = server.resourceManager.method_14486(class_2960(id.method_12836(), "loot_table/blocks/${id.method_12832()}.json"))
                .orElse(null) ?: return
            val pools = table.method_43039().use { JsonParser.parseReader(it) }.asJsonObject.getAsJsonArray("pools") ?: return
            for (pool in pools.map { it.asJsonObject }) {
                val entries = pool.getAsJsonArray("entries").map { it.asJsonObject }.filter { it.get("type").asString == "minecraft:item" }
                val total = entries.sumOf { it.get("weight")?.asInt ?: 1 }
                if (total <= 0) continue
                repeat(pool.get("rolls")?.asInt ?: 1) {
                    var pick = Random.nextInt(total)
                    val entry = entries.first { e -> pick -= e.get("weight")?.asInt ?: 1; pick < 0 }
                    method_9577(world, pos, class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(entry.get("name").asString))))
                }
            }
        }

        /** createCodec: a codec that makes the block from fresh settings. */
        @JvmStatic fun <B : class_2248> method_54094(factory: (class_4970.class_2251) -> B): MapCodec<B> =
            MapCodec { factory(class_4970.class_2251.method_9637()) }
    }
}
