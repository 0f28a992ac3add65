// Stand-in for Minecraft's Properties (class_2741): the shared block-state properties.
package net.minecraft

object class_2741 {
    /** HORIZONTAL_FACING */
    @JvmField val field_12481: class_2753 = class_2753.method_11844(
        "facing", class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034
    )
}
