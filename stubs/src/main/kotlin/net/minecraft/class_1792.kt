// Stand-in for Minecraft's Item (class_1792, Mojang: Item): an item type with a max stack size; its id
// and name come from the item registry.
package net.minecraft

open class class_1792(settings: class_1793) : class_1935 {
    /** Item.Settings */
    class class_1793 {
        internal var maxCount = 64

        /** maxCount */
        fun method_7889(maxCount: Int): class_1793 = apply { this.maxCount = maxCount }
    }

    private val maxCount = settings.maxCount

    override fun method_8389(): class_1792 = this

    /** getMaxCount */
    fun method_7882(): Int = maxCount

    /** getTranslationKey: "item.<namespace>.<path>". */
    open fun method_7876(): String {
        val id = class_7923.field_41178.method_10221(this)
        return "item.${id.method_12836()}.${id.method_12832().replace('/', '.')}"
    }

    /** getName */
    open fun method_7848(): class_2561 = class_2561.method_43471(method_7876())

    /** Mojang name of getName (getDescription), read by the NeoForge-named helpers. */
    val description: class_2561 get() = method_7848()

    override fun toString(): String = class_7923.field_41178.method_10221(this).toString()

    companion object {
        /** BLOCK_ITEMS: the item of each block that has one. */
        @JvmField val field_8003: MutableMap<class_2248, class_1792> = HashMap()
    }
}
