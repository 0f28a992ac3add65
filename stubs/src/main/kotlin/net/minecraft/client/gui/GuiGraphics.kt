// Stand-in for Minecraft's GuiGraphics under its Mojang name (the intermediary class_332, DrawContext).
package net.minecraft.client.gui

typealias GuiGraphics = net.minecraft.class_332
