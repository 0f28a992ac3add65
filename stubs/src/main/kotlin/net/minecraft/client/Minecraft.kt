// Stand-in for Minecraft's Minecraft client class under its Mojang name (the intermediary class_310).
package net.minecraft.client

typealias Minecraft = net.minecraft.class_310
