// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one command run.
package com.mojang.brigadier.context

/**
 * Maps argument names straight to values, unlike Brigadier, which stores ParsedArgument entries.
 */
class CommandContext<S>(
    val source: S,
    val input: String,
    private val arguments: Map<String, Any?>,
) {
    fun <V> getArgument(name: String, clazz: Class<V>): V {
        if (!arguments.containsKey(name)) throw IllegalArgumentException("No such argument '$name' exists on this command")
        val value = arguments[name]
        val boxed = java.lang.invoke.MethodType.methodType(clazz).wrap().returnType()
        if (!boxed.isInstance(value))
            throw IllegalArgumentException("Argument '$name' is defined as ${value?.javaClass?.simpleName}, not $clazz")
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
