// Stand-in for Mojang authlib's GameProfile: a player's UUID and name.
package com.mojang.authlib

import java.util.UUID

class GameProfile(val id: UUID, val name: String) {
    override fun toString(): String = "GameProfile{id=$id, name=$name}"
}
