// Stand-in for Minecraft's PlayerEntity (class_1657): a player with a game profile, an inventory,
// experience, and the chat / action-bar messages and sounds it received (recorded for the host).
package net.minecraft

import com.mojang.authlib.GameProfile

open class class_1657(world: class_1937, private val profile: GameProfile) : class_1309(world) {
    /** A chat (actionBar = false) or action-bar (actionBar = true) message the player got. */
    class ReceivedMessage(val text: class_2561, val actionBar: Boolean)

    /** A sound the player heard: its id, category (null when none was given), position, volume and pitch. */
    class ReceivedSound(
        val id: class_2960,
        val category: class_3419?,
        val x: Double,
        val y: Double,
        val z: Double,
        val volume: Float,
        val pitch: Float
    )

    private val inventory = class_1661(this)

    /** experienceLevel */
    @JvmField var field_7520: Int = 0
    /** totalExperience */
    @JvmField var field_7495: Int = 0
    /** experienceProgress, 0..1 within the current level */
    @JvmField var field_7510: Float = 0f

    /** Creative mode (breaking drops nothing, placing uses no items). */
    @JvmField var creative: Boolean = false

    /** Every message and sound this player got, in order; the host prints them. */
    @JvmField val messages: MutableList<ReceivedMessage> = mutableListOf()
    @JvmField val sounds: MutableList<ReceivedSound> = mutableListOf()
    /** Called for each message / sound as it arrives (the host sets these to print). */
    @JvmField var messageListener: ((ReceivedMessage) -> Unit)? = null
    @JvmField var soundListener: ((ReceivedSound) -> Unit)? = null

    init {
        method_5826(profile.id)
    }

    /** getGameProfile */
    fun method_7334(): GameProfile = profile

    /** getInventory */
    open fun method_31548(): class_1661 = inventory

    /** isCreative */
    fun method_7337(): Boolean = creative

    override fun method_5477(): class_2561 = class_2561.method_43470(profile.name)

    /** sendMessage: to the chat, or to the action bar when [overlay] is true. */
    open fun method_7353(message: class_2561, overlay: Boolean) {
        val m = ReceivedMessage(message, overlay)
        messages.add(m)
        messageListener?.invoke(m)
    }

    /** sendMessage to the chat. */
    fun method_43496(message: class_2561) = method_7353(message, false)

    /** getNextLevelExperience: points needed to go from the current level to the next. */
    fun method_7349(): Int = when {
        field_7520 >= 30 -> 112 + (field_7520 - 30) * 9
        field_7520 >= 15 -> 37 + (field_7520 - 15) * 5
        else -> 7 + field_7520 * 2
    }

    /** addExperience: adds points, raising the level as each level fills. */
    open fun method_7255(experience: Int) {
        field_7495 = (field_7495 + experience).coerceAtLeast(0)
        var points = (field_7510 * method_7349() + experience).coerceAtLeast(0f)
        while (points >= method_7349()) {
            points -= method_7349()
            field_7520++
        }
        field_7510 = points / method_7349()
    }

    /** playSound at the player: the player hears it. */
    override fun method_5783(sound: class_3414, volume: Float, pitch: Float) {
        hearSound(sound, null, method_23317(), method_23318(), method_23321(), volume, pitch)
    }

    /** Records a sound this player hears. */
    fun hearSound(sound: class_3414, category: class_3419?, x: Double, y: Double, z: Double, volume: Float, pitch: Float) {
        val s = ReceivedSound(sound.method_14833(), category, x, y, z, volume, pitch)
        sounds.add(s)
        soundListener?.invoke(s)
    }
}
