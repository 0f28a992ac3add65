// Stand-in for Minecraft's BlockRenderType (class_2464).
package net.minecraft

enum class class_2464 {
    /** INVISIBLE */
    field_11455,
    /** ENTITYBLOCK_ANIMATED */
    field_11456,
    /** MODEL */
    field_11458
}
