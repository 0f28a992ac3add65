// Stand-in for Brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier

import com.mojang.brigadier.exceptions.CommandSyntaxException

class StringReader(val string: String) {
    var cursor: Int = 0

    fun canRead(): Boolean = cursor < string.length
    fun peek(): Char = string[cursor]
    fun skip() {
        cursor++
    }

    val remaining: String get() = string.substring(cursor)

    /** Reads up to the next space. */
    fun readUnquotedString(): String {
        val start = cursor
        // Only a space ends the word; Brigadier also ends it at any character besides letters,
        // digits and _-.+
        while (canRead() && peek() != ' ') cursor++
        return string.substring(start, cursor)
    }

    fun readInt(): Int {
        val start = cursor
        while (canRead() && (peek().isDigit() || peek() == '-')) cursor++
        val number = string.substring(start, cursor)
        if (number.isEmpty()) throw CommandSyntaxException("Expected integer", string, start)
        return number.toIntOrNull() ?: run {
            cursor = start
            throw CommandSyntaxException("Invalid integer '$number'", string, start)
        }
    }
}
