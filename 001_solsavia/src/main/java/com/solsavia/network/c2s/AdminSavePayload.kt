package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Client -> Server: Save or delete admin-edited expedition data.
 * Operator-only: server validates permission level >= 2.
 */
data class AdminSavePayload(
    val dataType: String,   // "boards", "hazard", "augment", or a registry data type
    val dataId: String,     // entry ID
    val jsonData: String,   // full JSON data string
    val action: String      // "save" or "delete"
) : class_8710 {

    /**
     * The networking layer uses this ID to route the payload to its registered handler.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdminSavePayload> =
            class_8710.class_9154(SolsaVia.id("admin_save"))

        /**
         * Upper length limit for the JSON string. Encode and decode pass the same limit.
         */
        private const val MAX_JSON_BYTES = 131072

        /**
         * The writer and reader must use the same field order and the same limits. A mismatch
         * misreads every field after the first change.
         */
        val CODEC: class_9139<class_9129, AdminSavePayload> =
            class_9139.method_56437(
                { buf, payload ->
                    buf.method_10788(payload.dataType, 64)
                    buf.method_10788(payload.dataId, 256)
                    buf.method_10788(payload.jsonData, MAX_JSON_BYTES)
                    buf.method_10788(payload.action, 16)
                },
                { buf ->
                    val dataType = buf.method_10800(64)
                    val dataId = buf.method_10800(256)
                    val jsonData = buf.method_10800(MAX_JSON_BYTES)
                    val action = buf.method_10800(16)
                    AdminSavePayload(dataType, dataId, jsonData, action)
                }
            )
    }
}
