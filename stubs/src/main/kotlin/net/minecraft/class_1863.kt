// Stand-in for Minecraft's RecipeManager (class_1863): the recipes loaded from data/<namespace>/recipe/*.json.
// Shaped crafting recipes ("minecraft:crafting_shaped") are read; ingredients name items ("item") or lists
// of them; tags and other recipe types are skipped.
package net.minecraft

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Optional

class class_1863 {
    private var recipes: Map<class_2960, class_8786<*>> = emptyMap()

    /** get: the recipe with [id]. */
    fun method_8130(id: class_2960): Optional<class_8786<*>> = Optional.ofNullable(recipes[id])

    /** listAllOfType */
    @Suppress("UNCHECKED_CAST")
    fun <T : class_1860> method_30027(type: class_3956<T>): List<class_8786<T>> =
        recipes.values.filter { it.comp_1933().method_17716() === type }.map { it as class_8786<T> }

    /** values: every recipe. */
    fun method_8126(): Collection<class_8786<*>> = recipes.values

    /** Loads the recipes from [manager]; a file that cannot be read is reported and skipped. */
    fun reload(manager: class_3300) {
        val loaded = LinkedHashMap<class_2960, class_8786<*>>()
        for ((fileId, resource) in manager.method_14488("recipe") { it.method_12832().endsWith(".json") }) {
            val id = class_2960(fileId.method_12836(), fileId.method_12832().removePrefix("recipe/").removeSuffix(".json"))
            try {
                val json = resource.method_43039().use { GSON.fromJson(it, JsonObject::class.java) }
                parse(json)?.let { loaded[id] = class_8786(id, it) }
            } catch (e: Exception) {
                System.err.println("Couldn't parse recipe $id: $e")
            }
        }
        recipes = loaded
    }

    private fun parse(json: JsonObject): class_1860? {
        val type = class_2960.method_60654(json.get("type")?.asString ?: return null)
        if (type != class_2960("minecraft", "crafting_shaped")) return null
        val pattern = json.getAsJsonArray("pattern").map { it.asString }
        require(pattern.isNotEmpty()) { "Invalid pattern: empty pattern not allowed" }
        val width = pattern.maxOf { it.length }
        val keys = HashMap<Char, class_1856>()
        for ((k, v) in json.getAsJsonObject("key").entrySet()) {
            require(k.length == 1 && k != " ") { "Invalid key entry: '$k'" }
            keys[k[0]] = ingredient(v) ?: return null
        }
        val ingredients = ArrayList<class_1856>()
        for (row in pattern) for (x in 0 until width) {
            val c = row.getOrElse(x) { ' ' }
            ingredients.add(if (c == ' ') class_1856.field_9017 else keys[c] ?: throw IllegalArgumentException("Pattern references symbol '$c' but it's not defined in the key"))
        }
        val resultJson = json.getAsJsonObject("result")
        val resultId = class_2960.method_60654((resultJson.get("id") ?: resultJson.get("item")).asString)
        require(class_7923.field_41178.method_10250(resultId)) { "Unknown item '$resultId'" }
        val count = resultJson.get("count")?.asInt ?: 1
        return class_1869(width, pattern.size, ingredients, class_1799(class_7923.field_41178.method_10223(resultId), count))
    }

    /** An ingredient from {"item": id}, or a list of those; null for what this stand-in cannot read (tags). */
    private fun ingredient(json: JsonElement): class_1856? {
        val items = ArrayList<class_1792>()
        val entries = if (json.isJsonArray) json.asJsonArray.toList() else listOf(json)
        for (e in entries) {
            val obj = e.asJsonObject
            val itemId = obj.get("item")?.asString ?: return null
            val id = class_2960.method_60654(itemId)
            require(class_7923.field_41178.method_10250(id)) { "Unknown item '$id'" }
            items.add(class_7923.field_41178.method_10223(id))
        }
        return class_1856.method_8091(*items.toTypedArray())
    }

    companion object {
        private val GSON = Gson()
    }
}
