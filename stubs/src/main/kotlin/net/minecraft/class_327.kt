// Stand-in for Minecraft's TextRenderer (class_327, Font): every character is 6 px wide and a line is 9 px
// high; § formatting codes take no width. Wraps and trims text by that measure.
package net.minecraft

class class_327 {
    /** fontHeight */
    @JvmField val field_2000: Int = 9

    /** getWidth of a string. */
    fun method_1727(text: String?): Int = if (text == null) 0 else CHAR_WIDTH * visibleLength(text)

    /** getWidth of an ordered text. */
    fun method_30880(text: class_5481): Int = method_1727(plain(text))

    /** wrapLines: splits [text] into lines no wider than [width], breaking at spaces where it can. */
    fun method_1728(text: class_2561, width: Int): List<class_5481> {
        val cps = mutableListOf<Int>()
        val styles = mutableListOf<class_2583>()
        text.method_30937().accept { _, style, codePoint -> cps.add(codePoint); styles.add(style); true }
        val maxChars = (width / CHAR_WIDTH).coerceAtLeast(1)
        val lines = mutableListOf<class_5481>()
        fun line(from: Int, to: Int) {
            lines.add(class_5481 { sink -> (from until to).all { sink.accept(it - from, styles[it], cps[it]) } })
        }
        var start = 0
        var lastSpace = -1
        var i = 0
        while (i < cps.size) {
            val cp = cps[i]
            if (cp == '\n'.code) {
                line(start, i); start = i + 1; lastSpace = -1
            } else if (i - start >= maxChars) {
                if (cp == ' '.code) {
                    line(start, i); start = i + 1
                } else if (lastSpace > start) {
                    line(start, lastSpace); start = lastSpace + 1
                } else {
                    line(start, i); start = i
                }
                lastSpace = -1
                if (start > i) i++
                continue
            } else if (cp == ' '.code) {
                lastSpace = i
            }
            i++
        }
        if (start < cps.size || lines.isEmpty()) line(start, cps.size)
        return lines
    }

    /** trimToWidth: the longest start of [text] that fits in [width]. */
    fun method_27523(text: String, width: Int): String = method_27524(text, width, false)

    /** trimToWidth: the longest start (or, with [backwards], end) of [text] that fits in [width]. */
    fun method_27524(text: String, width: Int, backwards: Boolean): String {
        if (method_1727(text) <= width) return text
        if (!backwards) {
            var end = 0
            while (end < text.length && method_1727(text.substring(0, end + 1)) <= width) end++
            return text.substring(0, end)
        }
        var start = text.length
        while (start > 0 && method_1727(text.substring(start - 1)) <= width) start--
        return text.substring(start)
    }

    companion object {
        const val CHAR_WIDTH = 6

        /** Characters shown, leaving out § formatting codes. */
        @JvmStatic fun visibleLength(text: String): Int = stripFormatting(text).let { it.codePointCount(0, it.length) }

        /** [text] without § formatting codes. */
        @JvmStatic fun stripFormatting(text: String): String {
            if (text.indexOf('§') < 0) return text
            val sb = StringBuilder()
            var i = 0
            while (i < text.length) {
                if (text[i] == '§') { i += 2; continue }
                sb.append(text[i]); i++
            }
            return sb.toString()
        }

        /** The characters of an ordered text as a plain string. */
        @JvmStatic fun plain(text: class_5481): String {
            val sb = StringBuilder()
            text.accept { _, _, codePoint -> sb.appendCodePoint(codePoint); true }
            return sb.toString()
        }
    }
}
