package com.solsavia.block

import com.mojang.serialization.MapCodec

import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2561
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2753
import net.minecraft.class_2758
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5250

/**
 * Segmento del tablero de expediciones multibloque.
 * No tiene BlockEntity: delega la interacción y la rotura en el bloque principal (ExpeditionBoardBlock).
 *
 * offsetX: la parte está a (offsetX - 1) bloques del principal en la dirección clockWise de FACING.
 * top: true si es la parte superior del tablero (el principal está un bloque por debajo).
 */
class ExpeditionBoardPartBlock(properties: class_4970.class_2251) : class_2248(properties) {

    companion object {
        val FACING: class_2753 = class_2741.field_12481
        /** Desplazamiento horizontal respecto al bloque principal (distancia = offsetX - 1). */
        val OFFSET_X: class_2758 = class_2758.method_11867("offset_x", 0, 2)
        val TOP: class_2746 = class_2746.method_11825("top")
        /** Tier del tablero principal; determina el item devuelto al hacer pick block. */
        val TIER: class_2758 = class_2758.method_11867("tier", 1, 5)

        val CODEC: MapCodec<ExpeditionBoardPartBlock> = method_54094(::ExpeditionBoardPartBlock)

        // Caja delgada desplazada según la orientación; la parte superior mide 15 px de alto.
        private fun getPartShape(facing: class_2350, top: Boolean): class_265 {
            val maxY = if (top) 15.0 else 16.0
            return when (facing) {
                // These boxes reach one pixel past the block edge, from 16 to 17 or from 0 to -1,
                // depending on facing.
                class_2350.field_11043 -> method_9541(0.0, 0.0, 6.0, 16.0, maxY, 17.0)
                class_2350.field_11035 -> method_9541(0.0, 0.0, -1.0, 16.0, maxY, 10.0)
                class_2350.field_11034 -> method_9541(-1.0, 0.0, 0.0, 10.0, maxY, 16.0)
                class_2350.field_11039 -> method_9541(6.0, 0.0, 0.0, 17.0, maxY, 16.0)
                else -> class_259.method_1077()
            }
        }
    }

    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(OFFSET_X, 1)
                .method_11657(TOP, false)
                .method_11657(TIER, 1)
        )
    }

    override fun method_53969(): MapCodec<out class_2248> = CODEC

    // Usa el mismo nombre que el tablero principal.
    override fun method_9518(): class_5250 = class_2561.method_43471("block.cobblemon_expeditions.expedition_board")

    // Pick block devuelve el tablero del tier correspondiente, o nada si no está registrado.
    override fun method_9574(world: class_4538, pos: class_2338, state: class_2680): class_1799 {
        val board = ModBlocks.getByTier(state.method_11654(TIER))
        return if (board != null) class_1799(board) else class_1799.field_8037
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING, OFFSET_X, TOP, TIER)
    }

    /** Calcula la posición del bloque principal a partir de la posición de este Part. */
    private fun getMainPos(pos: class_2338, state: class_2680): class_2338 {
        val facing = state.method_11654(FACING)
        val right = facing.method_10170()
        // OFFSET_X 0..2 maps to dx -1..1. Facing north, clockwise is east (+x), so offset_x 2 with
        // top=true puts the main block at (x-1, y-1, z).
        val dx = state.method_11654(OFFSET_X) - 1  // 0→-1, 1→0, 2→1
        val dy = if (state.method_11654(TOP)) 1 else 0
        // The part sits at main + right*dx (+1 up if top), so the main block is found by
        // subtracting that same offset.
        return pos.method_10069(
            -right.method_10163().method_10263() * dx,
            -dy,
            -right.method_10163().method_10260() * dx
        )
    }

    override fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269 {
        val mainPos = getMainPos(pos, state)
        val mainState = world.method_8320(mainPos)
        // If the main block is gone or replaced, the interaction passes instead of failing.
        val mainBlock = mainState.method_26204() as? ExpeditionBoardBlock
            ?: return class_1269.field_5811
        return mainBlock.handleUse(mainState, world, mainPos, player)
    }

    override fun method_9576(world: class_1937, pos: class_2338, state: class_2680, player: class_1657): class_2680 {
        // Breaking only happens server-side; the client relies on the resulting block updates.
        if (!world.field_9236) {
            val mainPos = getMainPos(pos, state)
            val mainState = world.method_8320(mainPos)
            // Si el principal ya no es un ExpeditionBoardBlock, ya fue destruido.
            if (mainState.method_26204() is ExpeditionBoardBlock) {
                // The main block drops its item only outside creative. Once it is removed here,
                // later removal callbacks find no ExpeditionBoardBlock and spawn nothing.
                world.method_8651(mainPos, !player.method_7337(), player)
            }
        }
        return super.method_9576(world, pos, state, player)
    }

    override fun method_9536(state: class_2680, world: class_1937, pos: class_2338, newState: class_2680, moved: Boolean) {
        // This runs only when the block actually changes, not on property-only state updates.
        if (!state.method_27852(newState.method_26204()) && !world.field_9236) {
            // Si el jugador rompió en creativo o el main ya fue eliminado mediante playerWillDestroy
            // (rama creative), se llegará aquí con el block state del main ya siendo aire.
            // En ese caso no spawnear ningún item.
            val mainPos = getMainPos(pos, state)
            val mainState = world.method_8320(mainPos)
            val mainBlock = mainState.method_26204()
            if (mainBlock is ExpeditionBoardBlock) {
                // The drop must come before the main block is cleared, because afterwards this
                // position reads as air.
                method_9577(world, mainPos, class_1799(mainBlock))
                // Removed without a drop, since the item was just spawned manually.
                world.method_8650(mainPos, false)
            }
        }
        super.method_9536(state, world, pos, newState, moved)
    }

    // Se renderiza con el modelo normal del bloque.
    override fun method_9604(state: class_2680): class_2464 = class_2464.field_11455

    /**
     * Outline and collision use the same thin shape.
     */
    override fun method_9530(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265 =
        getPartShape(state.method_11654(FACING), state.method_11654(TOP))

    override fun method_9549(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265 {
        val facing = state.method_11654(FACING)
        val top = state.method_11654(TOP)
        return getPartShape(facing, top)
    }
}
