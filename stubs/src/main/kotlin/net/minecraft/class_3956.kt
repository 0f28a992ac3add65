// Stand-in for Minecraft's RecipeType (class_3956).
package net.minecraft

class class_3956<T : class_1860> private constructor(private val id: String) {
    override fun toString(): String = id

    /**
     * Only CRAFTING exists here, unlike Minecraft's several types.
     */
    companion object {
        /** CRAFTING */
        @JvmField val field_17545: class_3956<class_3955> = class_3956("crafting")
    }
}
