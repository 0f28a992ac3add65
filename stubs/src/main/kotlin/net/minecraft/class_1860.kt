// Stand-in for Minecraft's Recipe (class_1860): a recipe's ingredients, result and type.
package net.minecraft

interface class_1860 {
    /** getIngredients, in slot order (empty slots as empty ingredients). */
    fun method_8117(): List<class_1856>

    /** getResult */
    fun method_8110(registries: class_7225.class_7874): class_1799

    /** getType */
    fun method_17716(): class_3956<*>
}
