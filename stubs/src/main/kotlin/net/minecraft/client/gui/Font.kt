// Stand-in for Minecraft's Font under its Mojang name (the intermediary class_327, TextRenderer).
package net.minecraft.client.gui

typealias Font = net.minecraft.class_327
