// Stand-in for Brigadier's RequiredArgumentBuilder: a node that reads a typed argument.
package com.mojang.brigadier.builder

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.tree.ArgumentCommandNode

class RequiredArgumentBuilder<S, T>(val name: String, val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>() {
    override fun getThis(): RequiredArgumentBuilder<S, T> = this

    override fun build(): ArgumentCommandNode<S, T> {
        // Unlike Brigadier, no suggestion provider, redirect or fork reaches the node.
        val node = ArgumentCommandNode(name, type, command, requirement)
        arguments.forEach { node.addChild(it) }
        return node
    }

    companion object {
        @JvmStatic fun <S, T> argument(name: String, type: ArgumentType<T>): RequiredArgumentBuilder<S, T> = RequiredArgumentBuilder(name, type)
    }
}
