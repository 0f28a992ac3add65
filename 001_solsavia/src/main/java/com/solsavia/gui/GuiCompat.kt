/*
 * Small Minecraft GUI extension helpers for restyling text, naming an item by its description,
 * outlining a rectangle and drawing text tooltips.
 */
package com.solsavia.gui

import java.util.Optional

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.chat.Style
import net.minecraft.world.item.Item

/**
 * GUI/text helpers shared across GUI classes.
 */

fun MutableComponent.styled(transform: (Style) -> Style): MutableComponent {
    return withStyle { style -> transform(style) }
}

val Item.name: Component
    get() = this.description

fun GuiGraphics.drawBorder(x: Int, y: Int, width: Int, height: Int, color: Int) {
    if (width <= 0 || height <= 0) return
    // Empty or negative sizes draw nothing; otherwise x2 and y2 are the last pixel column and row,
    // so x=10, width=4 gives x2=13.
    val x2 = x + width - 1
    val y2 = y + height - 1
    // Top + bottom
    hLine(x, x2, y, color)
    hLine(x, x2, y2, color)
    // Left + right
    vLine(x, y, y2, color)
    vLine(x2, y, y2, color)
}

fun GuiGraphics.drawTooltip(font: Font, lines: List<Component>, mouseX: Int, mouseY: Int) {
    // Optional.empty() passes no tooltip image, so only the text lines appear.
    renderTooltip(font, lines, Optional.empty(), mouseX, mouseY)
}
