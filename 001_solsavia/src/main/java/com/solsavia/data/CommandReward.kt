/*
 * Holds a command string, its display text, an icon and a count.
 */
package com.solsavia.data

data class CommandReward(
    val command: String,
    val display: String,
    val icon: String,
    val count: Int,
)
