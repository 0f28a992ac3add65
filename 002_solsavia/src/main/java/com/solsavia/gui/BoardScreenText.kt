/*
 * Stateless helpers that turn raw strings, durations and type names into text and colors for the
 * board screen. displayString and augmentDisplayName try a translation lookup and fall back to
 * humanized text when the lookup returns the key unchanged. The two wrap functions measure text
 * with the supplied font: one splits text into many lines, while the other keeps only the first
 * line that fits. typeColor prefers the hue of a registered elemental type and uses a fixed table
 * only when the lookup fails.
 */
package com.solsavia.gui

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.solsavia.network.s2c.SyncStatePayload
import net.minecraft.class_2561
import net.minecraft.class_327

object BoardScreenText {
    fun displayString(raw: String): String {
        // Only a dotted string with no spaces is treated as a translation key, so ordinary
        // sentences pass through untouched; an untranslated "a.b.deep_cave" becomes "Deep cave".
        if (raw.contains('.') && !raw.contains(' ')) {
            val translated = class_2561.method_43471(raw).string
            // A result equal to the key means no translation was found.
            if (translated != raw) return translated
            val leaf = raw.split('.').last().replace('_', ' ')
            return leaf.replaceFirstChar { it.uppercaseChar() }
        }
        return raw
    }

    fun humanizeAugmentId(id: String): String =
        id.replace('_', ' ').replace('-', ' ').replaceFirstChar { it.uppercaseChar() }

    fun augmentDisplayName(aug: SyncStatePayload.AugmentSyncInfo): String {
        val raw = aug.name.trim()
        if (raw.isEmpty()) return humanizeAugmentId(aug.id)
        // A name that has spaces but no dots is already readable; any other name is tried as a
        // key, and if that fails the id is humanized rather than the name.
        if (raw.contains(' ') && !raw.contains('.')) return raw
        val translated = class_2561.method_43471(raw).string
        if (translated != raw) return translated
        return humanizeAugmentId(aug.id)
    }

    fun modeSymbol(modePath: String): String {
        val symbolKey = "mode.cobblemon_expeditions.$modePath.icon"
        val symbol = class_2561.method_43471(symbolKey).string
        // Without a translated icon, the first letter of the path is uppercased, so "solo" gives
        // "S" and an empty path gives "".
        return if (symbol != symbolKey) symbol else modePath.take(1).uppercase()
    }

    fun compactDuration(totalSeconds: Int): String {
        // Seconds are truncated to whole minutes: 3725 gives 62 minutes, which is "1h2m", and 59
        // gives "0m".
        val totalMins = totalSeconds / 60
        val h = totalMins / 60
        val m = totalMins % 60
        return when {
            h > 0 && m > 0 -> "${h}h${m}m"
            h > 0 -> "${h}h"
            else -> "${m}m"
        }
    }

    fun shortDuration(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val mins = (totalSeconds % 3600) / 60
        val secs = totalSeconds % 60
        // 3725 gives "1h 2m", while 125 gives "2m 5s".
        return if (hours > 0) "${hours}h ${mins}m" else "${mins}m ${secs}s"
    }

    fun multilineWrap(font: class_327, text: String, maxWidth: Int): List<String> {
        // Words fill each line greedily, and a word that does not fit starts a new line.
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
                    // A single word wider than the limit gets a line of its own, cut to leave room
                    // for "..."; cur stays empty, so the next word starts fresh.
                    lines.add(font.method_27523(word, maxWidth - font.method_1727("...")) + "...")
                }
            }
        }
        if (cur.isNotEmpty()) lines.add(cur.toString())
        // At least one line is always returned.
        return if (lines.isEmpty()) listOf("") else lines
    }

    /**
     * Only the leading words that fit are kept and the rest are dropped.
     */
    fun wrapLineByWord(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        val words = text.split(' ')
        val builder = StringBuilder()
        for (word in words) {
            val candidate = if (builder.isEmpty()) word else "$builder $word"
            if (font.method_1727(candidate) > maxWidth) break
            if (builder.isNotEmpty()) builder.append(' ')
            builder.append(word)
        }
        // If even the first word is too wide, the whole text is cut at the width without an
        // ellipsis.
        if (builder.isEmpty()) return font.method_27523(text, maxWidth)
        return builder.toString()
    }

    /**
     * Names are lowercased before the lookup, and any exception is reported as null.
     */
    fun elementalType(typeName: String): ElementalType? = try {
        ElementalTypes.get(typeName.lowercase())
    } catch (_: Exception) {
        null
    }

    fun typeColor(type: String): Int {
        elementalType(type)?.let { return it.hue }
        return when (type.lowercase()) {
            "normal" -> 0xAAAA88
            "fire" -> 0xFFAA33
            "water" -> 0x3399FF
            "grass" -> 0x55CC55
            "electric" -> 0xFFFF33
            "ice" -> 0x66CCFF
            "fighting" -> 0xCC3333
            "poison" -> 0xAA55AA
            "ground" -> 0xDDAA55
            "flying" -> 0x8899FF
            "psychic" -> 0xFF5599
            "bug" -> 0x99AA33
            "rock" -> 0xBBAA66
            "ghost" -> 0x6666BB
            "dragon" -> 0x7766EE
            "dark" -> 0x775544
            "steel" -> 0xAAAABB
            "fairy" -> 0xEE99EE
            else -> 0xCCCCCC
        }
    }
}
