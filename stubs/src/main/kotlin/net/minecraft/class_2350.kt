// Stand-in for Minecraft's Direction (class_2350): the six block faces, in Minecraft's order.
package net.minecraft

enum class class_2350(private val id: String, private val vector: class_2382) {
    /** DOWN */
    field_11033("down", class_2382(0, -1, 0)),
    /** UP */
    field_11036("up", class_2382(0, 1, 0)),
    /** NORTH */
    field_11043("north", class_2382(0, 0, -1)),
    /** SOUTH */
    field_11035("south", class_2382(0, 0, 1)),
    /** WEST */
    field_11039("west", class_2382(-1, 0, 0)),
    /** EAST */
    field_11034("east", class_2382(1, 0, 0));

    /** getName: "north", "east", ... */
    fun method_10151(): String = id

    /** getVector: the unit offset of this face. */
    fun method_10163(): class_2382 = vector

    /** getOpposite */
    fun method_10153(): class_2350 = when (this) {
        field_11033 -> field_11036
        field_11036 -> field_11033
        field_11043 -> field_11035
        field_11035 -> field_11043
        field_11039 -> field_11034
        field_11034 -> field_11039
    }

    /** rotateYClockwise: north → east → south → west → north; up and down have no horizontal turn. */
    fun method_10170(): class_2350 = when (this) {
        field_11043 -> field_11034
        field_11034 -> field_11035
        field_11035 -> field_11039
        field_11039 -> field_11043
        else -> throw IllegalStateException("Unable to get Y-rotated facing of $this")
    }

    override fun toString(): String = id

    companion object {
        /** byName: the direction named [name] ("north"...), or null. */
        @JvmStatic fun method_10168(name: String?): class_2350? = entries.firstOrNull { it.id == name }
    }
}
