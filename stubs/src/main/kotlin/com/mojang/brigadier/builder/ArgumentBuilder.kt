// Stand-in for Brigadier's ArgumentBuilder: builds a node with its children, requirement and command.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.tree.CommandNode
import java.util.function.Predicate

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    /**
     * Unlike Brigadier, then() here does not merge a child into an earlier same-named one.
     */
    protected val arguments = mutableListOf<CommandNode<S>>()
    var command: Command<S>? = null
        private set
    var requirement: Predicate<S> = Predicate { true }
        private set

    protected abstract fun getThis(): T

    fun then(argument: ArgumentBuilder<S, *>): T {
        arguments.add(argument.build())
        return getThis()
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return getThis()
    }

    fun requires(requirement: Predicate<S>): T {
        this.requirement = requirement
        return getThis()
    }

    abstract fun build(): CommandNode<S>
}
