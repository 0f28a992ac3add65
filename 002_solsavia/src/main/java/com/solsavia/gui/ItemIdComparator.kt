/*
 * Sorts class_1792 values by the string form of class_7923.field_41178.method_10221 for each one,
 * compared case-sensitively; any other element fails the cast.
 */
package com.solsavia.gui

import net.minecraft.class_1792
import net.minecraft.class_7923

class ItemIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(class_7923.field_41178.method_10221(a as class_1792).toString(), class_7923.field_41178.method_10221(b as class_1792).toString())
}
