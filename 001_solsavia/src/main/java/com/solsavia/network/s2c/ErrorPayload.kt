/*
 * Carries a server-to-client error as a code string and a message string. Both are written and
 * read in that order, each under its own length cap.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → client: an error occurred, with a code and a message.
 */
data class ErrorPayload(val code: String, val message: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ErrorPayload> = ID
    companion object {
        val ID: class_8710.class_9154<ErrorPayload> = class_8710.class_9154(SolsaVia.id("error"))
        /**
         * The reader must take code then message in the same order the writer puts them, with the
         * same caps.
         */
        val CODEC: class_9139<class_9129, ErrorPayload> = class_9139.method_56437(
            { buf, payload -> buf.method_10788(payload.code, MAX_CODE_LEN); buf.method_10788(payload.message, MAX_MESSAGE_LEN) },
            { buf -> ErrorPayload(buf.method_10800(MAX_CODE_LEN), buf.method_10800(MAX_MESSAGE_LEN)) },
        )
        /**
         * A string longer than its cap makes encoding or decoding fail; it is not cut short.
         */
        private const val MAX_CODE_LEN = 64
        private const val MAX_MESSAGE_LEN = 512
    }
}
