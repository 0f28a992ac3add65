// Stand-in for Cobblemon's TypeIcon: an elemental type icon at a screen position (drawing records nothing).
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_332

class TypeIcon(
    val x: Number,
    val y: Number,
    val type: ElementalType,
    val secondaryType: ElementalType? = null,
    val small: Boolean = false,
) {
    fun render(context: class_332) {}
}
