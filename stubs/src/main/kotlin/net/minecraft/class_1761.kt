// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab with a name, an icon and its entries.
package net.minecraft

import java.util.function.Supplier

class class_1761 private constructor(
    private val displayName: class_2561,
    private val icon: Supplier<class_1799>,
    private val entryCollector: class_7914
) {
    /** DisplayContext: what the entries are collected for. */
    class class_8128

    /** Entries: where an entry collector adds the group's items. */
    fun interface class_7704 {
        /** add */
        fun method_45421(item: class_1935)
    }

    /** EntryCollector */
    fun interface class_7914 {
        fun accept(displayContext: class_8128, entries: class_7704)
    }

    /** Row: the tab row a group sits in. */
    enum class class_7915 {
        /** TOP */
        field_41049,
        /** BOTTOM */
        field_41050
    }

    /** Builder */
    class class_7913 {
        private var displayName: class_2561 = class_2561.method_43473()
        private var icon: Supplier<class_1799> = Supplier { class_1799.field_8037 }
        private var entryCollector: class_7914 = class_7914 { _, _ -> }

        /** icon */
        fun method_47320(icon: Supplier<class_1799>): class_7913 = apply { this.icon = icon }

        /** displayName */
        fun method_47321(displayName: class_2561): class_7913 = apply { this.displayName = displayName }

        /** entries */
        fun method_47317(entryCollector: class_7914): class_7913 = apply { this.entryCollector = entryCollector }

        /** build */
        fun method_47324(): class_1761 = class_1761(displayName, icon, entryCollector)
    }

    companion object {
        /** create: a builder for a group in [row] at [column]. */
        @JvmStatic fun method_47307(row: class_7915, column: Int): class_7913 = class_7913()
    }

    /** getDisplayName */
    fun method_7737(): class_2561 = displayName

    /** getIcon */
    fun method_7747(): class_1799 = icon.get()

    /** The stacks the group shows, collected afresh. */
    fun displayStacks(): List<class_1799> {
        val out = mutableListOf<class_1799>()
        entryCollector.accept(class_8128()) { item -> out.add(class_1799(item)) }
        return out
    }
}
