/*
 * Plays expedition sounds on the client, scaled by the volume stored in ClientUiPrefs. Server
 * payloads either play a positioned sound in the world or set that stored volume. UI sounds play
 * at the local player instead.
 */
package com.solsavia.gui

import com.solsavia.network.s2c.PlaySoundPayload
import com.solsavia.network.s2c.SetSoundVolumePayload
import net.minecraft.class_310
import net.minecraft.class_3414

object ClientSounds {

    /** Play a client-side UI sound at the player, scaled by the player's volume preference. */
    fun playUi(sound: class_3414, volume: Float, pitch: Float) {
        val scale = ClientUiPrefs.soundScale()
        // A volume of zero skips playback entirely instead of playing a silent sound.
        if (scale <= 0f) return
        val player = class_310.method_1551().field_1724 ?: return
        player.method_5783(sound, volume * scale, pitch)
    }

    fun play(payload: PlaySoundPayload) {
        val scale = ClientUiPrefs.soundScale()
        if (scale <= 0f) return
        // Positioned sounds need a loaded world and are dropped without one.
        val level = class_310.method_1551().field_1687 ?: return
        level.method_8486(
            payload.x,
            payload.y,
            payload.z,
            class_3414.method_47908(payload.sound),
            payload.source,
            payload.volume * scale,
            payload.pitch,
            false
        )
    }

    fun setVolume(payload: SetSoundVolumePayload) {
        // ClientUiPrefs clamps the value to 0 to 100 and persists it.
        ClientUiPrefs.setSoundVolume(payload.percent)
    }
}
