// Stand-in for Minecraft's SoundEvent (class_3414): a sound, named by its id.
package net.minecraft

class class_3414 private constructor(private val id: class_2960) {
    /** getId */
    fun method_14833(): class_2960 = id

    override fun equals(other: Any?): Boolean = other is class_3414 && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "SoundEvent[$id]"

    companion object {
        /** of */
        @JvmStatic fun method_47908(id: class_2960): class_3414 = class_3414(id)
    }
}
