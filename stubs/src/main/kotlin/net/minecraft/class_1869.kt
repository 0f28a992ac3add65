// Stand-in for Minecraft's ShapedRecipe (class_1869): a crafting recipe laid out in a grid.
package net.minecraft

class class_1869(
    private val width: Int,
    private val height: Int,
    private val ingredients: List<class_1856>,
    private val result: class_1799
) : class_3955 {
    /** getWidth */
    fun method_8150(): Int = width

    /** getHeight */
    fun method_8158(): Int = height

    override fun method_8117(): List<class_1856> = ingredients

    override fun method_8110(registries: class_7225.class_7874): class_1799 = result.method_7972()

    override fun toString(): String = "ShapedRecipe[${width}x$height -> $result]"
}
