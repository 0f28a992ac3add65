// Stand-in for DataFixerUpper's MapCodec: a codec handle a block class names as its codec (unused for
// encoding here); optionally holds how to make a value.
package com.mojang.serialization

open class MapCodec<A>(private val factory: (() -> A)? = null) {
    /** A value made by the factory this codec was created with. */
    fun create(): A = (factory ?: throw UnsupportedOperationException("This codec has no factory"))()

    companion object {
        /** A codec that always stands for [value]. */
        @JvmStatic fun <A> unit(value: A): MapCodec<A> = MapCodec { value }
    }
}
