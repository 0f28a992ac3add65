// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries.
package net.minecraft

/**
 * Only five registry keys exist here. Minecraft's RegistryKeys has one for every registry.
 */
object class_7924 {
    /** BLOCK */
    @JvmField val field_41254: class_5321<class_2378<class_2248>> = class_5321.method_29180(class_2960("minecraft", "block"))
    /** ITEM */
    @JvmField val field_41197: class_5321<class_2378<class_1792>> = class_5321.method_29180(class_2960("minecraft", "item"))
    /** BLOCK_ENTITY_TYPE */
    @JvmField val field_41255: class_5321<class_2378<class_2591<*>>> = class_5321.method_29180(class_2960("minecraft", "block_entity_type"))
    /** SOUND_EVENT */
    @JvmField val field_41225: class_5321<class_2378<class_3414>> = class_5321.method_29180(class_2960("minecraft", "sound_event"))
    /** ITEM_GROUP */
    @JvmField val field_44688: class_5321<class_2378<class_1761>> = class_5321.method_29180(class_2960("minecraft", "item_group"))
}
