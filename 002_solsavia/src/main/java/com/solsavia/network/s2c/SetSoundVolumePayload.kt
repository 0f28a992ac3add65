/*
 * Carries one volume percentage to the client, which the codec encodes as a variable-length int,
 * so a value such as 100 takes a single byte.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → client: set the sound volume to [percent].
 */
data class SetSoundVolumePayload(
    val percent: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetSoundVolumePayload> = ID

    companion object {
        val ID: class_8710.class_9154<SetSoundVolumePayload> =
            class_8710.class_9154(SolsaVia.id("set_sound_volume"))

        /**
         * The decoded int goes straight into the payload, with no range applied here.
         */
        val CODEC: class_9139<class_9129, SetSoundVolumePayload> =
            class_9139.method_56437(
                { buf, payload -> buf.method_10804(payload.percent) },
                { buf -> SetSoundVolumePayload(buf.method_10816()) }
            )
    }
}
