// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a command line against literal and
// typed argument nodes (skipping nodes whose requirement the source does not meet) and runs the command.
package com.mojang.brigadier

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.tree.ArgumentCommandNode
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode
import com.mojang.brigadier.tree.RootCommandNode

class CommandDispatcher<S> {
    val root = RootCommandNode<S>()

    fun register(command: LiteralArgumentBuilder<S>): LiteralCommandNode<S> {
        val node = command.build()
        root.addChild(node)
        @Suppress("UNCHECKED_CAST")
        return root.getChild(node.name) as LiteralCommandNode<S>
    }

    /** Parses [input] as [source] and runs the command it reaches; throws when it does not parse. */
    @Throws(CommandSyntaxException::class)
    fun execute(input: String, source: S): Int {
        val reader = StringReader(input)
        val found = parse(root, reader, source, linkedMapOf())
        val (command, arguments) = found.success
            ?: throw found.error ?: CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.cursor)
        return command.run(CommandContext(source, input, arguments))
    }

    private class Found<S>(val success: Pair<Command<S>, Map<String, Any?>>?, val error: CommandSyntaxException?)

    private fun parse(node: CommandNode<S>, reader: StringReader, source: S, arguments: LinkedHashMap<String, Any?>): Found<S> {
        if (!reader.canRead()) {
            val command = node.command
            return if (command != null) Found(command to arguments, null)
            else Found(null, CommandSyntaxException("Unknown or incomplete command, see below for error", reader.string, reader.cursor))
        }
        if (node !is RootCommandNode) {
            if (reader.peek() != ' ')
                return Found(null, CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.string, reader.cursor))
            reader.skip()
        }
        val start = reader.cursor
        var error: CommandSyntaxException? = null
        for (child in node.relevantNodes(reader)) {
            if (!child.canUse(source)) continue
            reader.cursor = start
            val args = LinkedHashMap(arguments)
            try {
                // Unlike Brigadier, whose literal nodes throw when the next word is not their
                // literal, this branch reads any unquoted word without comparing it to the node's
                // name.
                when (child) {
                    is LiteralCommandNode -> reader.readUnquotedString()
                    is ArgumentCommandNode<S, *> -> args[child.name] = child.type.parse(reader)
                    else -> continue
                }
            } catch (e: CommandSyntaxException) {
                error = error ?: e
                continue
            }
            if (reader.canRead() && reader.peek() != ' ') {
                error = error ?: CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.string, reader.cursor)
                continue
            }
            val found = parse(child, reader, source, args)
            // Returns at the first child whose subtree reaches a command. Brigadier instead parses
            // every relevant child and sorts the results, and it also follows redirects, which
            // this parse never does.
            if (found.success != null) return found
            error = error ?: found.error
        }
        reader.cursor = start
        return Found(null, error ?: CommandSyntaxException("Unknown or incomplete command, see below for error", reader.string, start))
    }
}
