// Stand-in for Minecraft's Item under its Mojang name: the same class as class_1792.
package net.minecraft.world.item

typealias Item = net.minecraft.class_1792
