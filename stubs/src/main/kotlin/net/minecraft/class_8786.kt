// Stand-in for Minecraft's RecipeEntry (class_8786): a recipe with its id.
package net.minecraft

class class_8786<T : class_1860>(private val id: class_2960, private val value: T) {
    /** id */
    fun comp_1932(): class_2960 = id

    /** value */
    fun comp_1933(): T = value

    override fun toString(): String = "RecipeEntry[$id, $value]"
}
