// Stand-in for Minecraft's NbtList (class_2499): a list of NBT values that all have one type.
package net.minecraft

import java.io.DataOutput

class class_2499 : java.util.AbstractList<class_2520>(), class_2520 {
    private val items = ArrayList<class_2520>()
    private var type: Byte = 0

    override val size: Int get() = items.size

    override fun get(index: Int): class_2520 = items[index]

    private fun accept(element: class_2520) {
        val t = element.method_10711()
        if (t.toInt() == 0) throw UnsupportedOperationException("Trying to add tag of type 0 to list")
        if (type.toInt() == 0 || items.isEmpty()) type = t
        else if (type != t) throw UnsupportedOperationException("Trying to add tag of type $t to list of $type")
    }

    override fun set(index: Int, element: class_2520): class_2520 {
        if (items.size == 1 && index == 0) type = 0
        accept(element)
        return items.set(index, element)
    }

    override fun add(index: Int, element: class_2520) {
        accept(element)
        items.add(index, element)
    }

    /**
     * Removing the last element leaves method_10601 reporting the old held type, unlike
     * Minecraft's NbtList, which resets it to 0 once the list is empty.
     */
    override fun removeAt(index: Int): class_2520 = items.removeAt(index)

    /** getHeldType */
    fun method_10601(): Byte = type

    /** getCompound: the compound at [index], or a new empty one. */
    fun method_10602(index: Int): class_2487 = items.getOrNull(index) as? class_2487 ?: class_2487()

    /** getString: the string at [index], or "". */
    fun method_10608(index: Int): String = items.getOrNull(index)?.method_10714() ?: ""

    /** getInt */
    fun method_10600(index: Int): Int = (items.getOrNull(index) as? class_2514)?.method_10701() ?: 0

    override fun method_10711(): Byte = 9

    override fun method_10707(): class_2520 = class_2499().also { copy ->
        for (e in items) copy.add(e.method_10707())
    }

    override fun method_10713(output: DataOutput) {
        output.writeByte(if (items.isEmpty()) 0 else type.toInt())
        output.writeInt(items.size)
        for (e in items) e.method_10713(output)
    }

    override fun toString(): String = items.joinToString(",", "[", "]")
}
