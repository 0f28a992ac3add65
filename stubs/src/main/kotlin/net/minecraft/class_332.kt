// Stand-in for Minecraft's DrawContext (class_332, GuiGraphics): draws nothing, but records every text it is
// asked to draw with its on-screen position (mapped through the matrix stack, left out where a scissor
// region hides it) so a host can print a screen.
package net.minecraft

import java.util.Optional
import org.joml.Vector3f

class class_332(@JvmField val client: class_310 = class_310.method_1551()) {
    /** One recorded text: on-screen position, the text without formatting codes, and its colour. */
    data class DrawnText(val x: Int, val y: Int, val text: String, val color: Int)

    private val matrices = class_4587()
    private val scissors = ArrayDeque<IntArray>()
    private val drawn = mutableListOf<DrawnText>()

    /** Every text drawn so far, in drawing order. */
    val texts: List<DrawnText> get() = drawn

    /** The recorded texts as lines "(x,y) text", top to bottom, then left to right. */
    fun dump(): String = drawn.sortedWith(compareBy({ it.y }, { it.x }))
        .joinToString("\n") { "(${it.x},${it.y}) ${it.text}" }

    private fun record(text: String, x: Int, y: Int, color: Int): Int {
        val plain = class_327.stripFormatting(text)
        val width = class_327.CHAR_WIDTH * plain.codePointCount(0, plain.length)
        if (plain.isNotBlank()) {
            val p: Vector3f = matrices.transform(x.toFloat(), y.toFloat())
            val px = Math.round(p.x)
            val py = Math.round(p.y)
            val clip = scissors.lastOrNull()
            val visible = clip == null || (px < clip[2] && py < clip[3] &&
                matrices.transform((x + width).toFloat(), (y + 9).toFloat()).let { it.x > clip[0] && it.y > clip[1] })
            if (visible) drawn.add(DrawnText(px, py, plain, color))
        }
        return x + width
    }

    /** getMatrices */
    fun method_51448(): class_4587 = matrices

    /** fill */
    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {}

    /** drawBorder */
    fun method_49601(x: Int, y: Int, width: Int, height: Int, color: Int) {}

    /** drawText of a string; returns the x where the text ends. */
    fun method_51433(textRenderer: class_327, text: String?, x: Int, y: Int, color: Int, shadow: Boolean): Int =
        if (text == null) x else record(text, x, y, color)

    /** drawText of an ordered text. */
    fun method_51430(textRenderer: class_327, text: class_5481, x: Int, y: Int, color: Int, shadow: Boolean): Int =
        record(class_327.plain(text), x, y, color)

    /** drawTexture of a region of a texture, scaled into width x height. */
    fun method_25293(
        texture: class_2960, x: Int, y: Int, width: Int, height: Int, u: Float, v: Float,
        regionWidth: Int, regionHeight: Int, textureWidth: Int, textureHeight: Int,
    ) {}

    /** drawItem */
    fun method_51427(stack: class_1799, x: Int, y: Int) {}

    /** drawItemInSlot: the stack's count, when it is not 1, at the slot's bottom right. */
    fun method_51431(textRenderer: class_327, stack: class_1799, x: Int, y: Int) {
        if (stack.method_7960() || stack.method_7947() == 1) return
        val count = stack.method_7947().toString()
        record(count, x + 19 - 2 - textRenderer.method_1727(count), y + 6 + 3, 0xFFFFFF)
    }

    /** drawTooltip of several lines next to the mouse. */
    fun method_51434(textRenderer: class_327, lines: List<class_2561>, x: Int, y: Int) {
        var ty = y - 12
        for ((i, line) in lines.withIndex()) {
            record(line.string, x + 12, ty, 0xFFFFFF)
            ty += if (i == 0) 12 else 10
        }
    }

    /** drawTooltip of one line next to the mouse. */
    fun method_51438(textRenderer: class_327, text: class_2561, x: Int, y: Int) =
        method_51434(textRenderer, listOf(text), x, y)

    /** enableScissor: texts wholly outside the region (in screen space) are not recorded until it is disabled. */
    fun method_44379(x1: Int, y1: Int, x2: Int, y2: Int) {
        val a = matrices.transform(x1.toFloat(), y1.toFloat())
        val b = matrices.transform(x2.toFloat(), y2.toFloat())
        var r = intArrayOf(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y))
        scissors.lastOrNull()?.let { o ->
            r = intArrayOf(maxOf(r[0], o[0]), maxOf(r[1], o[1]), minOf(r[2], o[2]), minOf(r[3], o[3]))
        }
        scissors.addLast(r)
    }

    /** disableScissor */
    fun method_44380() {
        scissors.removeLastOrNull()
    }

    /** draw: flushes buffered drawing; nothing is buffered here. */
    fun method_51452() {}

    // --- Mojang names (gui/GuiCompat.kt) ---
    fun hLine(minX: Int, maxX: Int, y: Int, color: Int) = method_25294(minX, y, maxX + 1, y + 1, color)

    fun vLine(x: Int, minY: Int, maxY: Int, color: Int) = method_25294(x, minY + 1, x + 1, maxY, color)

    fun renderTooltip(font: class_327, lines: List<class_2561>, image: Optional<out Any>, x: Int, y: Int) =
        method_51434(font, lines, x, y)
}
