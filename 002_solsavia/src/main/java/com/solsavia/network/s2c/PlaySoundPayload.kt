/*
 * Carries a sound to play on a client: the sound's identifier, its category, a world position, and
 * the volume and pitch. It comes with an ID and a stream codec that writes and reads these fields.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia

import net.minecraft.class_2960
import net.minecraft.class_3419
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → client: play [sound] from [source] at the given position with
 * [volume] and [pitch].
 */
data class PlaySoundPayload(
    val sound: class_2960,
    val source: class_3419,
    val x: Double,
    val y: Double,
    val z: Double,
    val volume: Float,
    val pitch: Float
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PlaySoundPayload> = ID

    companion object {
        /**
         * The ID is namespaced through SolsaVia.id, so both sides must register the
         * same one for the payload to be recognised.
         */
        val ID: class_8710.class_9154<PlaySoundPayload> =
            class_8710.class_9154(SolsaVia.id("play_sound"))

        val CODEC: class_9139<class_9129, PlaySoundPayload> =
            class_9139.method_56437(
                { buf, payload ->
                    buf.method_10812(payload.sound)
                    // The writer and reader must keep the same order: identifier, category enum,
                    // the three doubles, then the two floats. Reordering either side misreads
                    // every field after the change.
                    buf.method_10817(payload.source)
                    buf.method_52940(payload.x)
                    buf.method_52940(payload.y)
                    buf.method_52940(payload.z)
                    buf.method_52941(payload.volume)
                    buf.method_52941(payload.pitch)
                },
                { buf ->
                    PlaySoundPayload(
                        buf.method_10810(),
                        buf.method_10818(class_3419::class.java),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readFloat(),
                        buf.readFloat()
                    )
                }
            )
    }
}
