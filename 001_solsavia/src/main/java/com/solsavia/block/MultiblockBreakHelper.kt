package com.solsavia.block

import kotlin.jvm.JvmStatic
import net.minecraft.class_2338
import net.minecraft.class_3218

/**
 * Propaga o overlay de break-progress da parte minerada para todos os outros
 * blocos do mesmo multiblock, fazendo a textura de quebra parecer contínua
 * em vez de aplicar frames independentes em cada bloco.
 */
object MultiblockBreakHelper {

    @JvmStatic
    fun sendProgressToSiblings(world: class_3218, minedPos: class_2338, progress: Int) {
        val state  = world.method_8320(minedPos)
        val block  = state.method_26204()

        // Resolve a posição do bloco âncora (inferior, central) e a facing
        val (mainPos, facing) = when (block) {
            is ExpeditionBoardBlock -> minedPos to state.method_11654(ExpeditionBoardBlock.FACING)
            is ExpeditionBoardPartBlock -> {
                val f    = state.method_11654(ExpeditionBoardPartBlock.FACING)
                val side = f.method_10170()
                val dx   = state.method_11654(ExpeditionBoardPartBlock.OFFSET_X) - 1   // L=-1, C=0, R=+1
                // Partes com TOP ficam uma posição acima da âncora
                val dy   = if (state.method_11654(ExpeditionBoardPartBlock.TOP)) -1 else 0
                // Undoes the part's offset: OFFSET_X 2 gives dx 1, so the anchor is one step
                // against side, and one block down for TOP parts.
                minedPos.method_10069(-side.method_10163().method_10263() * dx, dy, -side.method_10163().method_10260() * dx) to f
            }
            else -> return   // não é board/part — nada a fazer
        }

        val side = facing.method_10170()
        val base = minedPos.hashCode()

        // Envia o progresso para todos os 6 blocos, exceto a parte sendo minerada
        for (x in -1..1) {
            for (y in 0..1) {
                val pos = mainPos.method_10069(side.method_10163().method_10263() * x, y, side.method_10163().method_10260() * x)
                // The mined block is skipped, so it gets no extra overlay from here.
                if (pos == minedPos) continue
                // Using hash code offset by coordinates
                val fakeBreakId = base + x * 3 + y * 7
                world.method_8517(fakeBreakId, pos, progress)
            }
        }
    }
}
