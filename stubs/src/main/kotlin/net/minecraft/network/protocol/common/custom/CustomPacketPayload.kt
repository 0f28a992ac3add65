// Stand-in for Minecraft's CustomPacketPayload (Mojang name of class_8710, CustomPayload).
package net.minecraft.network.protocol.common.custom

typealias CustomPacketPayload = net.minecraft.class_8710
