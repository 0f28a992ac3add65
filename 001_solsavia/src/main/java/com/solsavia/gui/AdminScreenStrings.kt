package com.solsavia.gui

// Pure string/colour helpers used by the admin screen.

object AdminScreenStrings {

    /**
     * Allowed characters in entry paths: lowercase ASCII, digits, underscore,
     * dot, forward slash and hyphen. Anything else is stripped.
     */
    private val SAFE_PATH_CHARS = Regex("[^a-z0-9_./-]")

    /** Lowercases [raw], replaces spaces with `_`, and strips unsafe chars. */
    fun sanitizeEntryPath(raw: String): String =
        raw.lowercase().replace(' ', '_').replace(SAFE_PATH_CHARS, "")

    /**
     * Strips the namespace prefix, replaces separators with spaces, and
     * returns a display-friendly representation of an ID-like [raw] string.
     */
    fun humanizeEntryPath(raw: String): String =
        raw.substringAfter(":").replace('_', ' ').replace('/', ' ').replace('.', ' ')

    /** Returns the humanized [id] with the first character upper-cased. */
    fun prettyLootTableLabel(id: String): String =
        humanizeEntryPath(id).replaceFirstChar { it.uppercaseChar() }

    /**
     * Trims [text], strips `#`/`0x` prefixes and parses the rest as hex when it
     * is 6 to 8 characters long. Returns null on any other or unparseable input.
     */
    fun parseHexColor(text: String): Int? {
        val cleaned = text.trim()
            .removePrefix("#")
            .removePrefix("0x")
            .removePrefix("0X")
        // Length is checked after the prefix is removed: "#FF8800" leaves 6 digits and
        // "0x80FF8800" leaves 8. toIntOrNull gives null above 0x7FFFFFFF, so 8 digits with a
        // leading byte of 0x80 or more return null.
        return if (cleaned.length in 6..8) cleaned.toIntOrNull(16) else null
    }

    /**
     * Formats [color] as a `#`-prefixed, upper-case hex string with the alpha
     * bits stripped, padded to 6 digits.
     */
    fun formatHexColor(color: Int): String {
        // The mask drops alpha so negative ARGB values format as 6 digits: 0xFF112233 gives
        // "#112233". padStart restores leading zeros: 0x0000FF gives "#0000FF".
        val rgb = (color and 0xFFFFFF).toString(16).uppercase()
        return "#" + rgb.padStart(6, '0')
    }
}
