// Stand-in for Minecraft's ShapeContext (class_3726): who a shape is asked for.
package net.minecraft

interface class_3726 {
    companion object {
        private val ABSENT = object : class_3726 {}

        /** absent: a context with no entity. */
        @JvmStatic fun method_16194(): class_3726 = ABSENT
    }
}
