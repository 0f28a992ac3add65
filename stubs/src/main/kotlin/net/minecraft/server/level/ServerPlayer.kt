// Stand-in for Minecraft's ServerPlayer under its Mojang name: the same class as class_3222.
package net.minecraft.server.level

typealias ServerPlayer = net.minecraft.class_3222
