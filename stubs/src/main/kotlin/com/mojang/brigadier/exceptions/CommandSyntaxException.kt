// Stand-in for Brigadier's CommandSyntaxException: a command line that does not parse, or a command that
// refuses to run; the message is shown to the source.
package com.mojang.brigadier.exceptions

class CommandSyntaxException(
    /** The message without the input context. */
    val rawMessage: String,
    val input: String? = null,
    val cursor: Int = -1,
) : Exception(rawMessage) {
    /** The message, followed by the input up to the failing position and "<--[HERE]" as in the game. */
    override val message: String
        get() {
            if (input == null || cursor < 0) return rawMessage
            val start = maxOf(0, cursor - 10)
            val context = (if (start > 0) "..." else "") + input.substring(start, minOf(cursor, input.length))
            return "$rawMessage at position $cursor: $context<--[HERE]"
        }
}
