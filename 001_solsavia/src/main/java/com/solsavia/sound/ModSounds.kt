package com.solsavia.sound

import com.solsavia.SolsaVia
import net.minecraft.class_3414

/**
 * Custom sound events of the expedition boards. Each one is created under the
 * mod's namespace and collected in [ALL].
 */
object ModSounds {
    /** Every sound declared here. */
    private val events = mutableListOf<class_3414>()
    /**
     * events is declared above the sound properties so it exists before their initialisers call
     * create(). ALL returns that same list, in declaration order.
     */
    val ALL: List<class_3414> get() = events

    // ── Expedition board: per-tier interaction ──
    val COPPER_BOARD_INTERACT: class_3414 = create("block.expedition_board.copper.interact")
    val IRON_BOARD_INTERACT: class_3414 = create("block.expedition_board.iron.interact")
    val GOLD_BOARD_INTERACT: class_3414 = create("block.expedition_board.gold.interact")

    // ── Expedition board: Diamond/Netherite expedition-screen open/close ──
    val DIAMOND_BOARD_ON: class_3414 = create("block.expedition_board.diamond.on")
    val DIAMOND_BOARD_OFF: class_3414 = create("block.expedition_board.diamond.off")
    val NETHERITE_BOARD_ON: class_3414 = create("block.expedition_board.netherite.on")
    val NETHERITE_BOARD_OFF: class_3414 = create("block.expedition_board.netherite.off")

    /** Interaction sound for a board tier (Copper..Gold). */
    fun boardInteract(tier: Int): class_3414? = when (tier) {
        // Tiers start at 1 here. Any other value, including 0, negatives and the Diamond/Netherite
        // tiers, gives null.
        1 -> COPPER_BOARD_INTERACT
        2 -> IRON_BOARD_INTERACT
        3 -> GOLD_BOARD_INTERACT
        else -> null // Diamond/Netherite use the on/off screen sounds
    }

    /** "Expedition screen opens" sound for Diamond/Netherite. */
    fun boardScreenOn(tier: Int): class_3414? = when (tier) {
        // Only tiers 4 and 5 have screen sounds. For tiers 1-3 this returns null, just as
        // boardInteract does for 4 and 5.
        4 -> DIAMOND_BOARD_ON
        5 -> NETHERITE_BOARD_ON
        else -> null
    }

    /** "Expedition screen closes" sound for Diamond/Netherite. */
    fun boardScreenOff(tier: Int): class_3414? = when (tier) {
        4 -> DIAMOND_BOARD_OFF
        5 -> NETHERITE_BOARD_OFF
        else -> null
    }

    /**
     * Every call also appends to events, so each call adds another entry to ALL.
     */
    private fun create(path: String): class_3414 {
        val event = class_3414.method_47908(SolsaVia.id(path))
        events.add(event)
        return event
    }
}
