// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: an identified reload listener whose
// method_14491 (reload) runs with the resource manager each time resources load.
package net.fabricmc.fabric.api.resource

import net.minecraft.class_4013

interface SimpleSynchronousResourceReloadListener : IdentifiableResourceReloadListener, class_4013
