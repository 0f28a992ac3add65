// Stand-in for Minecraft's ItemStack (class_1799): an item and a count.
package net.minecraft

import java.util.Optional

class class_1799(item: class_1935, count: Int) {
    constructor(item: class_1935) : this(item, 1)

    private val item: class_1792 = item.method_8389()
    private var count: Int = count

    /** getItem (air when empty). */
    fun method_7909(): class_1792 = if (method_7960()) class_1802.field_8162 else item

    /** getCount */
    fun method_7947(): Int = if (method_7960()) 0 else count

    /** isEmpty */
    fun method_7960(): Boolean = this === field_8037 || item === class_1802.field_8162 || count <= 0

    /** setCount (the shared EMPTY stack never changes). */
    fun method_7939(count: Int) {
        if (this === field_8037) return
        this.count = count
    }

    /** increment */
    fun method_7933(amount: Int) = method_7939(count + amount)

    /** decrement */
    fun method_7934(amount: Int) = method_7939(count - amount)

    /** getMaxCount */
    fun method_7914(): Int = method_7909().method_7882()

    /** copy */
    fun method_7972(): class_1799 = if (method_7960()) field_8037 else class_1799(item, count)

    /** copyWithCount */
    fun method_46651(count: Int): class_1799 = if (method_7960()) field_8037 else class_1799(item, count)

    /** split: takes up to [amount] off this stack into a new one. */
    fun method_7971(amount: Int): class_1799 {
        val n = minOf(amount, method_7947())
        val out = method_46651(n)
        method_7934(n)
        return out
    }

    /** isOf */
    fun method_31574(item: class_1792): Boolean = method_7909() === item

    /** getName */
    fun method_7964(): class_2561 = method_7909().method_7848()

    /** encode: {id, count}; an empty stack cannot be encoded. */
    fun method_57358(registries: class_7225.class_7874): class_2520 {
        check(!method_7960()) { "Cannot encode empty ItemStack" }
        val nbt = class_2487()
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString())
        nbt.method_10569("count", count)
        return nbt
    }

    override fun toString(): String = "${method_7947()} ${method_7909()}"

    companion object {
        /** EMPTY */
        @JvmField val field_8037: class_1799 = class_1799(class_1802.field_8162, 0)

        /** fromNbt: the stack an encoded {id, count} stands for, or empty when the item is unknown. */
        @JvmStatic fun method_57360(registries: class_7225.class_7874, nbt: class_2520): Optional<class_1799> {
            val tag = nbt as? class_2487 ?: return Optional.empty()
            val id = class_2960.method_12829(tag.method_10558("id")) ?: return Optional.empty()
            if (!class_7923.field_41178.method_10250(id)) return Optional.empty()
            val count = if (tag.method_10545("count")) tag.method_10550("count") else 1
            val stack = class_1799(class_7923.field_41178.method_10223(id), count)
            return if (stack.method_7960()) Optional.empty() else Optional.of(stack)
        }
    }
}
