// Stand-in for Cobblemon's Priority: the order in which event subscribers are called (HIGHEST first).
package com.cobblemon.mod.common.api

enum class Priority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
