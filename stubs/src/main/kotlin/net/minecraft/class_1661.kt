// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0..35, hotbar first),
// 4 armor slots (36..39) and the offhand (40).
package net.minecraft

class class_1661(@JvmField val field_7546: class_1657) {
    /** main */
    @JvmField val field_7547: MutableList<class_1799> = MutableList(36) { class_1799.field_8037 }
    /** armor */
    @JvmField val field_7548: MutableList<class_1799> = MutableList(4) { class_1799.field_8037 }
    /** offHand */
    @JvmField val field_7544: MutableList<class_1799> = MutableList(1) { class_1799.field_8037 }
    /** selectedSlot (hotbar index) */
    @JvmField var field_7545: Int = 0

    /** Bumped by markDirty. */
    var changeCount: Int = 0
        private set

    /** size */
    fun method_5439(): Int = field_7547.size + field_7548.size + field_7544.size

    private fun listFor(slot: Int): Pair<MutableList<class_1799>, Int>? = when {
        slot < 0 -> null
        slot < 36 -> field_7547 to slot
        slot < 40 -> field_7548 to slot - 36
        slot == 40 -> field_7544 to 0
        else -> null
    }

    /** getStack */
    fun method_5438(slot: Int): class_1799 = listFor(slot)?.let { (list, i) -> list[i] } ?: class_1799.field_8037

    /** setStack */
    fun method_5447(slot: Int, stack: class_1799) {
        listFor(slot)?.let { (list, i) -> list[i] = stack }
    }

    private fun canStackAddMore(existing: class_1799, stack: class_1799): Boolean =
        !existing.method_7960() && existing.method_7909() === stack.method_7909() &&
            existing.method_7947() < existing.method_7914()

    /** getOccupiedSlotWithRoomForStack: selected hotbar slot, then offhand, then the main slots; -1 if none. */
    fun method_7390(stack: class_1799): Int {
        if (canStackAddMore(method_5438(field_7545), stack)) return field_7545
        if (canStackAddMore(method_5438(40), stack)) return 40
        for (i in field_7547.indices) if (canStackAddMore(field_7547[i], stack)) return i
        return -1
    }

    /** getEmptySlot: first empty main slot, or -1. */
    fun method_7376(): Int = field_7547.indexOfFirst { it.method_7960() }

    /** insertStack: tops up matching stacks, then fills empty slots; [stack] shrinks by what went in. True if it all fit. */
    fun method_7394(stack: class_1799): Boolean {
        if (stack.method_7960()) return false
        var slot = method_7390(stack)
        while (slot != -1 && !stack.method_7960()) {
            val existing = method_5438(slot)
            val add = minOf(stack.method_7947(), existing.method_7914() - existing.method_7947())
            existing.method_7933(add)
            stack.method_7934(add)
            slot = method_7390(stack)
        }
        while (!stack.method_7960()) {
            val free = method_7376()
            if (free == -1) break
            method_5447(free, stack.method_7971(stack.method_7914()))
        }
        method_5431()
        return stack.method_7960()
    }

    /** markDirty */
    fun method_5431() {
        changeCount++
    }

    /** Empties every slot. */
    fun method_5448() {
        for (list in listOf(field_7547, field_7548, field_7544)) for (i in list.indices) list[i] = class_1799.field_8037
    }
}
