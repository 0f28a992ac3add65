/*
 * Sends sound playback to clients as PlaySoundPayload messages through
 * Platforms.get().sendToPlayer. Each payload carries the sound's method_14833 id, the category,
 * coordinates, volume and pitch. playTo targets a single player, while playAt filters a server
 * level's players by a squared radius around a block center. The only shared state is the base
 * reach constant, so calls can come in any order.
 */
package com.solsavia.sound

import com.solsavia.network.s2c.PlaySoundPayload
import com.solsavia.platform.Platforms
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3414
import net.minecraft.class_3419
import kotlin.math.max

/**
 * Sound dispatch over a custom play payload ([PlaySoundPayload]), which carries the sound
 * category and exact coordinates.
 *
 * - [playTo]: sends the sound to one player at that player's position.
 *
 * - [playAt]: local broadcast — only players within a volume-scaled radius of the
 *   emitter get the payload.
 */
object ExpeditionSounds {

    /**
     * Radius in blocks for any volume of 1 or less; louder volumes multiply it.
     */
    private const val BASE_REACH = 16.0

    /** Plays [sound] for [player] only. */
    fun playTo(
        player: class_3222,
        sound: class_3414,
        source: class_3419,
        volume: Float,
        pitch: Float
    ) {
        // Coordinates are read from the recipient itself, and no distance check applies.
        Platforms.get().sendToPlayer(
            player,
            PlaySoundPayload(
                sound = sound.method_14833(),
                source = source,
                x = player.method_23317(),
                y = player.method_23318(),
                z = player.method_23321(),
                volume = volume,
                pitch = pitch
            )
        )
    }

    /**
     * Plays [sound] at the center of block [pos] for all players close enough for it to be audible
     * given [volume]. The radius scales as `BASE_REACH * max(1, volume)`. Does nothing on the client.
     */
    fun playAt(
        level: class_1937,
        pos: class_2338,
        sound: class_3414,
        source: class_3419,
        volume: Float,
        pitch: Float
    ) {
        if (level !is class_3218) return
        // Adding 0.5 centers the sound in the block, e.g. pos (10, 64, -3) becomes (10.5, 64.5,
        // -2.5).
        val centerX = pos.method_10263() + 0.5
        val centerY = pos.method_10264() + 0.5
        val centerZ = pos.method_10260() + 0.5
        // Volume 0.5 gives reach 16 and volume 3 gives 48, so reachSq is 256 or 2304.
        val reach = BASE_REACH * max(1f, volume)
        val reachSq = reach * reach
        // Built once and reused for every recipient.
        val payload = PlaySoundPayload(
            sound = sound.method_14833(),
            source = source,
            x = centerX,
            y = centerY,
            z = centerZ,
            volume = volume,
            pitch = pitch
        )
        for (player in level.method_18456()) {
            // The comparison is strict, so a player at exactly reachSq gets nothing.
            if (player.method_5649(centerX, centerY, centerZ) < reachSq) {
                Platforms.get().sendToPlayer(player, payload)
            }
        }
    }
}
