// Stand-in for Minecraft's SoundCategory (class_3419): the volume slider a sound belongs to.
package net.minecraft

enum class class_3419(private val id: String) {
    /** MASTER */ field_15250("master"),
    /** MUSIC */ field_15253("music"),
    /** RECORDS */ field_15247("record"),
    /** WEATHER */ field_15252("weather"),
    /** BLOCKS */ field_15245("block"),
    /** HOSTILE */ field_15251("hostile"),
    /** NEUTRAL */ field_15254("neutral"),
    /** PLAYERS */ field_15248("player"),
    /** AMBIENT */ field_15256("ambient"),
    /** VOICE */ field_15246("voice");

    /** getName */
    fun method_14840(): String = id

    override fun toString(): String = id
}
