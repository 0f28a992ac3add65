// Stand-in for Minecraft's CraftingRecipe (class_3955): a crafting-table recipe.
package net.minecraft

interface class_3955 : class_1860 {
    override fun method_17716(): class_3956<*> = class_3956.field_17545
}
