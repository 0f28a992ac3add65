// Stand-in for Minecraft's ItemConvertible (class_1935): anything that stands for an item (items, blocks).
package net.minecraft

interface class_1935 {
    /** asItem */
    fun method_8389(): class_1792
}
