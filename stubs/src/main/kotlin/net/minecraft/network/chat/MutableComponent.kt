// Stand-in for Minecraft's MutableComponent (Mojang name of class_5250, MutableText).
package net.minecraft.network.chat

typealias MutableComponent = net.minecraft.class_5250
