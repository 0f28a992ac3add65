package com.solsavia.gui

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.solsavia.network.s2c.SyncStatePayload
import net.minecraft.class_2561
import net.minecraft.class_327

/**
 * Pure text & styling helpers: translation lookups, duration formatting,
 * type colors, tier labels.
 */
object BoardScreenText {
    /**
     * Resolves a display key that may be a translation key or an already
     * human-readable label. Values without a dot or with a space are returned
     * verbatim; an untranslated key falls back to a label derived from its
     * last segment.
     */
    fun displayString(raw: String): String {
        // A translation that comes back equal to its key counts as untranslated, here and in every
        // lookup below.
        if (!raw.contains('.') || raw.contains(' ')) return raw
        val translated = class_2561.method_43471(raw).string
        if (translated != raw) return translated
        // Untranslated key identifier: derive a label from its last segment.
        val label = raw.split('.').last().replace('_', ' ')
        // Example: an untranslated "biome.forest_edge" shows as "Forest edge"; only the first
        // letter is capitalized.
        return label.replaceFirstChar { it.uppercaseChar() }
    }

    /**
     * Example: "deep-sea_dive" becomes "Deep sea dive".
     */
    fun humanizeAugmentId(id: String): String {
        val label = id.replace('_', ' ').replace('-', ' ')
        return label.replaceFirstChar { it.uppercaseChar() }
    }

    fun augmentDisplayName(aug: SyncStatePayload.AugmentSyncInfo): String {
        val raw = aug.name.trim()
        if (raw.isEmpty()) return humanizeAugmentId(aug.id)
        // Free text (spaces, no dots) passes through; anything else is tried as a translation key.
        if (raw.contains(' ') && !raw.contains('.')) return raw
        val translated = class_2561.method_43471(raw).string
        if (translated != raw) return translated
        // An untranslated name falls back to the humanized id, not to the name itself.
        return humanizeAugmentId(aug.id)
    }

    /** Short glyph for a mode — the translation's icon, or its first letter as a fallback. */
    fun modeSymbol(modePath: String): String {
        val symbolKey = "mode.cobblemon_expeditions.$modePath.icon"
        val symbol = class_2561.method_43471(symbolKey).string
        // Example: an untranslated "solo" gives "S"; an empty mode path gives "".
        return if (symbol != symbolKey) symbol else modePath.take(1).uppercase()
    }

    /**
     * Leftover seconds are dropped: 3599 gives "59m", 3600 gives "1h", and anything under a minute
     * gives "0m".
     */
    fun compactDuration(totalSeconds: Int): String {
        val totalMins = totalSeconds / 60
        val h = totalMins / 60
        val m = totalMins % 60
        return when {
            h > 0 && m > 0 -> "${h}h${m}m"
            h > 0 -> "${h}h"
            else -> "${m}m"
        }
    }

    /** Condensed duration: "1h 20m" / "45m 12s". */
    fun shortDuration(totalSeconds: Long): String {
        // Example: 4812 gives "1h 20m"; seconds are shown only while under an hour.
        val hours = totalSeconds / 3600
        val mins = (totalSeconds % 3600) / 60
        val secs = totalSeconds % 60
        return when {
            hours > 0 -> "${hours}h ${mins}m"
            else -> "${mins}m ${secs}s"
        }
    }

    /** Wraps [text] into lines no wider than [maxWidth] pixels, breaking on word boundaries. */
    fun multilineWrap(font: class_327, text: String, maxWidth: Int): List<String> {
        // Text that already fits is returned as one line, unsplit.
        if (font.method_1727(text) <= maxWidth) return listOf(text)
        val lines = mutableListOf<String>()
        val words = text.split(' ')
        var cur = StringBuilder()
        for (word in words) {
            val test = if (cur.isEmpty()) word else "$cur $word"
            if (font.method_1727(test) <= maxWidth) {
                cur = StringBuilder(test)
            } else {
                if (cur.isNotEmpty()) lines.add(cur.toString())
                cur = StringBuilder()
                if (font.method_1727(word) <= maxWidth) {
                    cur.append(word)
                } else {
                    // A single word too wide on its own is cut to leave room for "..." and becomes
                    // its own line. cur stays empty, so the next word starts a fresh line.
                    lines.add(font.method_27523(word, maxWidth - font.method_1727("...")) + "...")
                }
            }
        }
        if (cur.isNotEmpty()) lines.add(cur.toString())
        return lines.ifEmpty { listOf("") }
    }

    /** Trims [text] to a single word-boundary-respecting line that fits in [maxWidth] pixels. */
    fun wrapLineByWord(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        val words = text.split(' ')
        val builder = StringBuilder()
        for (word in words) {
            val candidate = if (builder.isEmpty()) word else "$builder $word"
            // Stops at the first word that overflows, so the result is always a prefix of the
            // text.
            if (font.method_1727(candidate) > maxWidth) break
            if (builder.isNotEmpty()) builder.append(' ')
            builder.append(word)
        }
        if (builder.isEmpty()) {
            // Even the first word is too wide, so the raw text is cut to width with no ellipsis.
            return font.method_27523(text, maxWidth)
        }
        return builder.toString()
    }

    /** Resolves a Cobblemon [ElementalType] by lowercase type name, or null if unknown. */
    fun elementalType(typeName: String): ElementalType? = try {
        ElementalTypes.get(typeName.lowercase())
    } catch (e: Exception) {
        null
    }

    /** Displayed color of a type name: Cobblemon's own hue when known, a fixed palette by name otherwise, neutral gray as last resort. */
    fun typeColor(type: String): Int {
        elementalType(type)?.let { return it.hue }
        return when (type.lowercase()) {
            "dragon" -> 0x7766EE
            "flying" -> 0x8899FF
            "ground" -> 0xDDAA55
            "normal" -> 0xAAAA88
            "poison" -> 0xAA55AA
            "fighting" -> 0xCC3333
            "psychic" -> 0xFF5599
            "electric" -> 0xFFFF33
            "bug" -> 0x99AA33
            "ice" -> 0x66CCFF
            "dark" -> 0x775544
            "fire" -> 0xFFAA33
            "rock" -> 0xBBAA66
            "fairy" -> 0xEE99EE
            "ghost" -> 0x6666BB
            "grass" -> 0x55CC55
            "steel" -> 0xAAAABB
            "water" -> 0x3399FF
            else -> 0xCCCCCC
        }
    }

    fun tierColor(boardTier: Int): Int = when (boardTier) {
        // Opaque ARGB values; these literals overflow Int, so toInt() keeps the bits as a negative
        // Int.
        1 -> 0xFFB87333.toInt() // Copper
        2 -> 0xFFC0C0C0.toInt() // Iron
        3 -> 0xFFFFD700.toInt() // Gold
        4 -> 0xFF55FFFF.toInt() // Diamond
        5 -> 0xFF8B008B.toInt() // Netherite
        else -> 0xFF666666.toInt()
    }

    /**
     * Keep in step with tierColor; tiers outside 1..5 are "Unknown".
     */
    fun tierName(boardTier: Int): String = when (boardTier) {
        1 -> "Copper"
        2 -> "Iron"
        3 -> "Gold"
        4 -> "Diamond"
        5 -> "Netherite"
        else -> "Unknown"
    }
}
