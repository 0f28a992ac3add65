// Stand-in for Minecraft's Identifier (ResourceLocation): a namespace and a path.
package net.minecraft

data class class_2960(val namespace: String, val path: String) : Comparable<class_2960> {
    /** compareTo: by path, then namespace. */
    override fun compareTo(other: class_2960): Int =
        path.compareTo(other.path).let { if (it != 0) it else namespace.compareTo(other.namespace) }

    fun method_12836(): String = namespace
    fun method_12832(): String = path
    override fun toString() = "$namespace:$path"

    companion object {
        @JvmStatic fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
        @JvmStatic fun method_60654(id: String): class_2960 {
            val i = id.indexOf(':')
            return if (i < 0) class_2960("minecraft", id) else class_2960(id.substring(0, i), id.substring(i + 1))
        }
        /** tryParse: null for a text that is no valid identifier (a-z 0-9 _ - . in the namespace, and / also in the path). */
        @JvmStatic fun method_12829(id: String): class_2960? =
            method_60654(id).takeIf { valid(it.namespace, "_-.") && valid(it.path, "_-./") }

        private fun valid(text: String, extra: String) = text.all { it in 'a'..'z' || it in '0'..'9' || it in extra }
    }
}
