// Stand-in for Brigadier's IntegerArgumentType: an integer within a range.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

/**
 * Two instances with equal bounds are not equal here, unlike Brigadier, whose IntegerArgumentType
 * compares minimum and maximum in equals.
 */
class IntegerArgumentType private constructor(val minimum: Int, val maximum: Int) : ArgumentType<Int> {
    override fun parse(reader: StringReader): Int {
        val start = reader.cursor
        val value = reader.readInt()
        if (value < minimum) {
            reader.cursor = start
            throw CommandSyntaxException("Integer must not be less than $minimum, found $value", reader.string, start)
        }
        if (value > maximum) {
            reader.cursor = start
            throw CommandSyntaxException("Integer must not be more than $maximum, found $value", reader.string, start)
        }
        return value
    }

    companion object {
        @JvmStatic fun integer(): IntegerArgumentType = integer(Int.MIN_VALUE)
        @JvmStatic fun integer(min: Int): IntegerArgumentType = integer(min, Int.MAX_VALUE)
        @JvmStatic fun integer(min: Int, max: Int): IntegerArgumentType = IntegerArgumentType(min, max)

        @JvmStatic fun getInteger(context: CommandContext<*>, name: String): Int =
            context.getArgument(name, Int::class.javaObjectType)
    }
}
