// Stand-in for Minecraft's Style (Mojang name of class_2583).
package net.minecraft.network.chat

typealias Style = net.minecraft.class_2583
