// Stand-in for Minecraft's MutableText (class_5250, Mojang: MutableComponent): a text whose style and
// siblings can be changed.
package net.minecraft

import java.util.function.UnaryOperator
import stubs.text.Lang

class class_5250 private constructor(
    /** The literal string, or null for a translatable text. */
    private val literal: String?,
    /** The translation key of a translatable text. */
    private val key: String?,
    private val args: Array<Any?>,
) : class_2561 {
    private var style: class_2583 = class_2583.field_24360
    private val siblings = mutableListOf<class_2561>()

    /** This text's own piece (without siblings) as a string. */
    private fun ownString(): String =
        literal ?: Lang.translate(key!!, args.map { if (it is class_2561) it.string else it.toString() })

    override val string: String
        get() = buildString {
            append(ownString())
            siblings.forEach { append(it.string) }
        }

    override fun method_10866(): class_2583 = style

    override fun method_10855(): List<class_2561> = siblings

    override fun method_27661(): class_5250 {
        val copy = class_5250(literal, key, args)
        copy.style = style
        copy.siblings.addAll(siblings)
        return copy
    }

    override fun method_30937(): class_5481 = class_5481 { visitor -> visit(visitor, class_2583.field_24360, intArrayOf(0)) }

    private fun visit(visitor: class_5224, parent: class_2583, index: IntArray): Boolean {
        val own = style.inherit(parent)
        if (!visitFormatted(ownString(), own, visitor, index)) return false
        for (sibling in siblings) {
            val ok = if (sibling is class_5250) sibling.visit(visitor, own, index)
            else visitFormatted(sibling.string, sibling.method_10866().inherit(own), visitor, index)
            if (!ok) return false
        }
        return true
    }

    /** setStyle */
    fun method_10862(style: class_2583): class_5250 {
        this.style = style
        return this
    }

    /** styled: replaces the style with what [transform] makes of it. */
    fun method_27694(transform: UnaryOperator<class_2583>): class_5250 = method_10862(transform.apply(style))

    /** formatted: applies one formatting. */
    fun method_27692(formatting: class_124): class_5250 = method_10862(style.withFormatting(formatting))

    /** formatted: applies several formattings in order. */
    fun method_27695(vararg formattings: class_124): class_5250 {
        var s = style
        formattings.forEach { s = s.withFormatting(it) }
        return method_10862(s)
    }

    /** append */
    fun method_10852(text: class_2561): class_5250 {
        siblings.add(text)
        return this
    }

    /** append a literal string */
    fun method_27693(text: String): class_5250 = method_10852(class_2561.method_43470(text))

    // --- Mojang names (NeoForge code and gui/GuiCompat) ---
    fun withStyle(transform: UnaryOperator<class_2583>): class_5250 = method_27694(transform)

    override fun equals(other: Any?): Boolean =
        other is class_5250 && literal == other.literal && key == other.key && args.contentEquals(other.args) &&
            style == other.style && siblings == other.siblings

    override fun hashCode(): Int = listOf(literal, key, args.contentHashCode(), style, siblings).hashCode()

    override fun toString(): String {
        val content = if (literal != null) "literal{$literal}" else "translation{key='$key', args=${args.contentToString()}}"
        return if (siblings.isEmpty() && style == class_2583.field_24360) content
        else "$content[style=$style, siblings=$siblings]"
    }

    companion object {
        internal fun literal(text: String) = class_5250(text, null, emptyArray())
        internal fun translatable(key: String, args: Array<Any?>) = class_5250(null, key, args)

        /** Visits [text] character by character; a § code changes the style for what follows. */
        internal fun visitFormatted(text: String, base: class_2583, visitor: class_5224, index: IntArray): Boolean {
            var current = base
            var i = 0
            while (i < text.length) {
                val c = text[i]
                if (c == '§') {
                    if (i + 1 < text.length) current = class_2583.applyCode(current, base, text[i + 1])
                    i += 2
                    continue
                }
                val cp = text.codePointAt(i)
                if (!visitor.accept(index[0], current, cp)) return false
                index[0]++
                i += Character.charCount(cp)
            }
            return true
        }
    }
}
