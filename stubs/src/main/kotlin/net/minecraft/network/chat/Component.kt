// Stand-in for Minecraft's Component (Mojang name of class_2561, Text).
package net.minecraft.network.chat

typealias Component = net.minecraft.class_2561
