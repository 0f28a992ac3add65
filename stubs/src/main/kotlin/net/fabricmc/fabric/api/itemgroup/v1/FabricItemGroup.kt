// Stand-in for Fabric API's FabricItemGroup: a builder for an item group with no fixed position.
package net.fabricmc.fabric.api.itemgroup.v1

import net.minecraft.class_1761

object FabricItemGroup {
    @JvmStatic fun builder(): class_1761.class_7913 = class_1761.class_7913()
}
