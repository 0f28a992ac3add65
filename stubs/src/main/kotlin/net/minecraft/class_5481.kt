// Stand-in for Minecraft's OrderedText (class_5481, Mojang: FormattedCharSequence): characters with styles,
// handed one by one to a visitor.
package net.minecraft

fun interface class_5481 {
    /** Visits every character in order; stops and returns false when the visitor returns false. */
    fun accept(visitor: class_5224): Boolean

    companion object {
        /** EMPTY */
        @JvmField val field_26385: class_5481 = class_5481 { true }
    }
}
