// Stand-in for Brigadier's command tree nodes: a root, literal words and typed arguments, each with its
// children, a requirement on the source and an optional command.
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import java.util.function.Predicate

abstract class CommandNode<S>(
    var command: Command<S>?,
    val requirement: Predicate<S>,
) {
    private val childMap = linkedMapOf<String, CommandNode<S>>()

    abstract val name: String

    val children: Collection<CommandNode<S>> get() = childMap.values

    fun getChild(name: String): CommandNode<S>? = childMap[name]

    fun canUse(source: S): Boolean = requirement.test(source)

    /** Adds [node], merging it into an existing child of the same name. */
    fun addChild(node: CommandNode<S>) {
        val existing = childMap[node.name]
        if (existing == null) {
            childMap[node.name] = node
            return
        }
        if (node.command != null) existing.command = node.command
        node.children.forEach { existing.addChild(it) }
    }

    /** The children that may match the next word: the literal of that name if there is one, else the arguments. */
    fun relevantNodes(reader: StringReader): Collection<CommandNode<S>> {
        val start = reader.cursor
        val word = reader.readUnquotedString()
        reader.cursor = start
        val literal = childMap[word]
        return if (literal is LiteralCommandNode) listOf(literal) else childMap.values.filterIsInstance<ArgumentCommandNode<S, *>>()
    }
}

class RootCommandNode<S> : CommandNode<S>(null, Predicate { true }) {
    override val name: String get() = ""
}

class LiteralCommandNode<S>(val literal: String, command: Command<S>?, requirement: Predicate<S>) :
    CommandNode<S>(command, requirement) {
    override val name: String get() = literal
}

class ArgumentCommandNode<S, T>(override val name: String, val type: ArgumentType<T>, command: Command<S>?, requirement: Predicate<S>) :
    CommandNode<S>(command, requirement)
