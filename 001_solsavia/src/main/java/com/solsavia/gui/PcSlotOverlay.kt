package com.solsavia.gui

import com.cobblemon.mod.common.client.gui.pc.StorageSlot

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Draws, on top of a box slot's already-rendered Pokémon icon, a "✖" and the time left on the
 * expedition that Pokémon is currently on.
 */
object PcSlotOverlay {

    /** Translucent ARGB tint drawn over the slot. */
    private const val TINT = 0x55AA2222

    private const val CROSS = "✖"
    private const val CROSS_COLOR = 0xFF3333
    private const val TIME_COLOR = 0xFFCCCC

    /** The cross is scaled down so it sits inside the corner rather than dominating the slot. */
    private const val CROSS_SCALE = 0.7f
    private const val CROSS_INSET = 2

    /** How far to lift the overlay towards the viewer, in z-units, so it draws over the Pokémon model. */
    private const val Z_ABOVE_MODEL = 300.0

    /**
     * Draws the overlay for [slot] at its position in the containing screen's space. No-ops unless
     * the slot holds a Pokémon that is currently out on an expedition.
     */
    fun render(context: class_332, slot: StorageSlot, x: Int, y: Int) {
        val pokemon = slot.pokemon ?: return
        // A null result means no expedition lock for this Pokémon, so nothing is drawn.
        val remaining = ClientExpeditionLocks.remainingSeconds(pokemon.uuid) ?: return

        val client = class_310.method_1551()
        val font: class_327 = client.field_1772

        val w = slot.method_25368()
        val h = slot.method_25364()

        // Pushed so the z-lift, and anything nested inside it, is undone by the final pop.
        context.method_51448().method_22903()
        context.method_51448().method_22904(0.0, 0.0, Z_ABOVE_MODEL)

        context.method_25294(x, y, x + w, y + h, TINT)

        // Cross in the top-right corner, then the time centred along the bottom edge.
        val crossWidth = font.method_1727(CROSS) * CROSS_SCALE

        // The nested push keeps the cross's translate and scale from affecting the time label
        // drawn afterwards.
        context.method_51448().method_22903()
        context.method_51448().method_22904(
            (x + w - crossWidth - CROSS_INSET).toDouble(),
            (y + CROSS_INSET).toDouble(),
            0.0
        )
        context.method_51448().method_22905(CROSS_SCALE, CROSS_SCALE, 1f)
        context.method_51433(font, CROSS, 0, 0, CROSS_COLOR, true)
        context.method_51448().method_22909()

        val label = formatRemaining(remaining)
        // Centred by half the leftover width; a label wider than the slot starts left of x.
        context.method_51433(font, label, x + (w - font.method_1727(label)) / 2, y + h - 9, TIME_COLOR, true)

        context.method_51448().method_22909()
    }

    private fun formatRemaining(seconds: Int): String = when {
        // Zero or below shows the translated "done" text instead of a time.
        seconds <= 0 -> class_2561.method_43471("gui.cobblemon_expeditions.pc_expedition_done").string
        seconds < 60 -> "${seconds}s"
        else -> BoardScreenText.compactDuration(seconds)
    }
}
