// Stand-in for Cobblemon's PoseType: the poses a Pokémon model can take.
package com.cobblemon.mod.common.entity

enum class PoseType { STAND, WALK, SLEEP, HOVER, FLY, SWIM, FLOAT, PORTRAIT, PROFILE, NONE }
