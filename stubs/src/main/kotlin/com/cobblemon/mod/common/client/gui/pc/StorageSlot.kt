// Stand-in for Cobblemon's StorageSlot: one slot of the PC screen, with the Pokémon it shows.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_332

open class StorageSlot(val x: Int, val y: Int, open val pokemon: Pokemon?) {
    /** Width (ClickableWidget.getWidth). */
    fun method_25368(): Int = SIZE
    /** Height (ClickableWidget.getHeight). */
    fun method_25364(): Int = SIZE

    /** Draws the slot's content; the mod's PcStorageSlotOverlayMixin targets the end of this method. */
    open fun renderSlot(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    companion object { const val SIZE = 25 }
}
