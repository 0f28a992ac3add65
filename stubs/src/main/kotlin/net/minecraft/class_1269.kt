// Stand-in for Minecraft's ActionResult (class_1269): how an interaction went.
package net.minecraft

enum class class_1269 {
    /** SUCCESS */
    field_5812,
    /** CONSUME */
    field_21466,
    /** PASS */
    field_5811,
    /** FAIL */
    field_5814;

    /** isAccepted: SUCCESS or CONSUME. */
    fun method_23665(): Boolean = this == field_5812 || this == field_21466
}
