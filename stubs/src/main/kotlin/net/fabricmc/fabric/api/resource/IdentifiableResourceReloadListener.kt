// Stand-in for Fabric API's IdentifiableResourceReloadListener: a reload listener with an id.
package net.fabricmc.fabric.api.resource

import net.minecraft.class_2960

interface IdentifiableResourceReloadListener {
    fun getFabricId(): class_2960
}
