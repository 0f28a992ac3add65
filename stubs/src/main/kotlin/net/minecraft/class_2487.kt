// Stand-in for Minecraft's NbtCompound (class_2487): named NBT values; missing or mistyped keys read as
// 0, false, "" or empty.
package net.minecraft

import java.io.DataOutput
import java.util.UUID

class class_2487 : class_2520 {
    private val entries = LinkedHashMap<String, class_2520>()

    override fun method_10711(): Byte = 10

    override fun method_10707(): class_2520 = class_2487().also { copy ->
        for ((k, v) in entries) copy.entries[k] = v.method_10707()
    }

    override fun method_10713(output: DataOutput) {
        for ((key, value) in entries) {
            output.writeByte(value.method_10711().toInt())
            output.writeUTF(key)
            value.method_10713(output)
        }
        output.writeByte(0)
    }

    /** getKeys */
    fun method_10541(): Set<String> = entries.keys

    /** getSize */
    fun method_10546(): Int = entries.size

    /** isEmpty */
    fun method_33133(): Boolean = entries.isEmpty()

    /** put */
    fun method_10566(key: String, element: class_2520): class_2520? = entries.put(key, element)

    /** get */
    fun method_10580(key: String): class_2520? = entries[key]

    /** remove */
    fun method_10551(key: String) {
        entries.remove(key)
    }

    /** contains */
    fun method_10545(key: String): Boolean = entries.containsKey(key)

    /** getType of the value at [key], 0 when absent. */
    fun method_10540(key: String): Byte = entries[key]?.method_10711() ?: 0

    /** contains a value of [type] (99 = any number). */
    fun method_10573(key: String, type: Int): Boolean {
        val t = method_10540(key).toInt()
        return t == type || (type == 99 && entries[key] is class_2514)
    }

    private fun number(key: String): class_2514? = entries[key] as? class_2514

    /** putByte / getByte */
    fun method_10567(key: String, value: Byte) { entries[key] = class_2481(value) }
    fun method_10571(key: String): Byte = number(key)?.method_10698() ?: 0

    /** putBoolean / getBoolean */
    fun method_10556(key: String, value: Boolean) { entries[key] = class_2481(if (value) 1 else 0) }
    fun method_10577(key: String): Boolean = method_10571(key).toInt() != 0

    /** putInt / getInt */
    fun method_10569(key: String, value: Int) { entries[key] = class_2497(value) }
    fun method_10550(key: String): Int = number(key)?.method_10701() ?: 0

    /** putLong / getLong */
    fun method_10544(key: String, value: Long) { entries[key] = class_2503(value) }
    fun method_10537(key: String): Long = number(key)?.method_10699() ?: 0L

    /** putDouble / getDouble */
    fun method_10549(key: String, value: Double) { entries[key] = class_2489(value) }
    fun method_10574(key: String): Double = number(key)?.method_10697() ?: 0.0

    /** putString / getString */
    fun method_10582(key: String, value: String) { entries[key] = class_2519.method_23256(value) }
    fun method_10558(key: String): String = (entries[key] as? class_2519)?.value ?: ""

    /** putIntArray / getIntArray */
    fun method_10539(key: String, value: IntArray) { entries[key] = class_2495(value) }
    fun method_10561(key: String): IntArray = (entries[key] as? class_2495)?.method_10588() ?: IntArray(0)

    /** putUuid: stored as four ints. */
    fun method_25927(key: String, value: UUID) {
        val most = value.mostSignificantBits
        val least = value.leastSignificantBits
        entries[key] = class_2495(intArrayOf((most shr 32).toInt(), most.toInt(), (least shr 32).toInt(), least.toInt()))
    }

    /** getUuid: fails when the key holds no four-int array. */
    fun method_25926(key: String): UUID {
        val a = (entries[key] as? class_2495)?.method_10588()
        require(a != null && a.size == 4) { "Expected UUID-Array to be of length 4, but found ${a?.size}" }
        val most = (a[0].toLong() shl 32) or (a[1].toLong() and 0xFFFFFFFFL)
        val least = (a[2].toLong() shl 32) or (a[3].toLong() and 0xFFFFFFFFL)
        return UUID(most, least)
    }

    /** containsUuid */
    fun method_25928(key: String): Boolean = (entries[key] as? class_2495)?.method_10588()?.size == 4

    /** getCompound: the compound at [key], or a new empty one. */
    fun method_10562(key: String): class_2487 = entries[key] as? class_2487 ?: class_2487()

    /** getList: the list at [key] whose elements are of [type], or a new empty list. */
    fun method_10554(key: String, type: Int): class_2499 {
        val list = entries[key] as? class_2499 ?: return class_2499()
        return if (list.isEmpty() || list.method_10601().toInt() == type) list else class_2499()
    }

    override fun equals(other: Any?): Boolean = other is class_2487 && other.entries == entries

    override fun hashCode(): Int = entries.hashCode()

    override fun toString(): String = entries.entries.joinToString(",", "{", "}") { (k, v) -> "$k:$v" }
}
