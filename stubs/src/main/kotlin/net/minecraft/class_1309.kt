// Stand-in for Minecraft's LivingEntity (class_1309): the base of players (and the placer type of blocks).
package net.minecraft

open class class_1309(world: class_1937) : class_1297(world)
