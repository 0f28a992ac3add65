/*
 * Packs six JSON strings into one payload by gzip-compressing each and writing it as a byte array,
 * then reverses this on receipt. The encoder and decoder below go through the fields in
 * declaration order, so the decoder's positional constructor arguments depend on that write order.
 * An empty string skips compression and is sent as a zero-length array, which decodes back to an
 * empty string.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * The last three fields default to empty, so callers may leave them out, but they are still
 * written as zero-length blobs.
 */
data class OpenAdminPayload(
    val expeditionsJson: String,
    val lootTablesJson: String,
    val modesJson: String,
    val hazardsJson: String = "",
    val augmentsJson: String = "",
    val boardsJson: String = "",
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenAdminPayload> = ID

    companion object {
        val ID: class_8710.class_9154<OpenAdminPayload> =
            class_8710.class_9154(SolsaVia.id("open_admin"))

        // Cap on the compressed size of each blob read from the buffer.
        private const val MAX_GZIP_BYTES = 256 * 1024

        /**
         * Returning an empty array instead of compressing avoids sending a gzip header and trailer
         * when there is no data.
         */
        private fun gzip(s: String): ByteArray {
            if (s.isEmpty()) return ByteArray(0)
            val out = ByteArrayOutputStream()
            GZIPOutputStream(out).use { it.write(s.toByteArray(Charsets.UTF_8)) }
            return out.toByteArray()
        }

        private fun gunzip(bytes: ByteArray): String {
            if (bytes.isEmpty()) return ""
            return GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes().toString(Charsets.UTF_8) }
        }

        private fun writeBlob(buf: class_9129, json: String) {
            buf.method_10813(gzip(json))
        }

        private fun readBlob(buf: class_9129): String {
            val bytes = buf.method_10803(MAX_GZIP_BYTES)
            return gunzip(bytes)
        }

        /**
         * To add a field, insert a writeBlob and a readBlob at matching positions, or every later
         * blob is read into the wrong field.
         */
        val CODEC: class_9139<class_9129, OpenAdminPayload> = class_9139.method_56437(
            { buf, payload ->
                writeBlob(buf, payload.expeditionsJson)
                writeBlob(buf, payload.lootTablesJson)
                writeBlob(buf, payload.modesJson)
                writeBlob(buf, payload.hazardsJson)
                writeBlob(buf, payload.augmentsJson)
                writeBlob(buf, payload.boardsJson)
            },
            { buf ->
                OpenAdminPayload(
                    readBlob(buf),
                    readBlob(buf),
                    readBlob(buf),
                    readBlob(buf),
                    readBlob(buf),
                    readBlob(buf),
                )
            }
        )
    }
}
