/*
 * RewardBundle holds one expedition payout, meaning items, XP amounts, currency, Pokemon UUIDs and
 * command rewards, tagged with its own reward id and the instance that produced it. It round-trips
 * through an NBT compound. toNbt writes each field under a fixed key, and fromNbt reads the same
 * keys back. Item encoding in both directions goes through the registry lookup passed in by the
 * caller. empty builds a zero-payout placeholder.
 */
package com.solsavia.player

import com.solsavia.SolsaVia
import com.solsavia.data.CommandReward
import com.solsavia.expedition.ExpeditionOutcome

import java.util.UUID

import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2960
import net.minecraft.class_7225

data class RewardBundle(
    val rewardId: UUID,
    val sourceInstanceId: UUID,
    val expeditionId: class_2960,
    val outcome: ExpeditionOutcome,
    val items: List<class_1799>,
    val rankXPEarned: Int,
    val pokemonXP: Int,
    val playerXP: Int,
    val pokemonUuids: List<UUID>,
    /** PokeDollar (Cobblemon currency) amount; 0 = none. */
    val pokeDollars: Int = 0,
    /** Command rewards, kept separate from [items]. */
    val commands: List<CommandReward> = emptyList(),
) {
    /**
     * Key names here must match those read in fromNbt. rankXPEarned is stored under "rankXP", not
     * under its property name.
     */
    fun toNbt(lookup: class_7225.class_7874): class_2487 {
        val nbt = class_2487()

        nbt.method_25927("rewardId", rewardId)
        nbt.method_25927("sourceInstanceId", sourceInstanceId)
        nbt.method_10582("expeditionId", expeditionId.toString())
        nbt.method_10582("outcome", outcome.name)
        nbt.method_10569("rankXP", rankXPEarned)
        nbt.method_10569("pokemonXP", pokemonXP)
        nbt.method_10569("playerXP", playerXP)
        nbt.method_10569("pokeDollars", pokeDollars)

        val itemNbtList = class_2499()
        // Skipped items are lost, so a bundle with three items can come back from fromNbt with
        // two.
        for (item in items) {
            // Only compound encodings are stored
            val itemNbt = item.method_57358(lookup) as? class_2487 ?: continue
            itemNbtList.add(itemNbt)
        }
        nbt.method_10566("items", itemNbtList)

        val pokemonNbtList = class_2499()
        // Each UUID gets its own small compound under "uuid", which is the shape fromNbt expects
        // for every list element.
        for (uuid in pokemonUuids) {
            val pokeNbt = class_2487()
            pokeNbt.method_25927("uuid", uuid)
            pokemonNbtList.add(pokeNbt)
        }
        nbt.method_10566("pokemonUuids", pokemonNbtList)

        // The "commands" key is written only when there is at least one command, so bundles
        // without commands have no such key.
        if (commands.isNotEmpty()) {
            val cmdList = class_2499()
            for (c in commands) {
                val cn = class_2487()
                cn.method_10582("command", c.command)
                cn.method_10582("display", c.display)
                cn.method_10582("icon", c.icon)
                cn.method_10569("count", c.count)
                cmdList.add(cn)
            }
            nbt.method_10566("commands", cmdList)
        }

        return nbt
    }
    
    companion object {
        fun fromNbt(nbt: class_2487, lookup: class_7225.class_7874): RewardBundle {
            val itemNbtList = nbt.method_10554("items", 10)
            val items = mutableListOf<class_1799>()
            for (i in 0 until itemNbtList.size) {
                // Entries that fail to decode are dropped through ifPresent rather than failing
                // the whole bundle.
                class_1799.method_57360(lookup, itemNbtList.method_10602(i)).ifPresent { items.add(it) }
            }

            val pokemonNbtList = nbt.method_10554("pokemonUuids", 10)
            val pokemonUuids = mutableListOf<UUID>()
            for (i in 0 until pokemonNbtList.size) {
                val pokeNbt = pokemonNbtList.method_10602(i)
                pokemonUuids.add(pokeNbt.method_25926("uuid"))
            }

            val commandNbtList = nbt.method_10554("commands", 10)
            val commands = mutableListOf<CommandReward>()
            for (i in 0 until commandNbtList.size) {
                val cn = commandNbtList.method_10602(i)
                // Count is clamped to at least 1, so a stored 0 or a missing "count" key yields a
                // reward with count 1.
                commands.add(CommandReward(
                    cn.method_10558("command"), cn.method_10558("display"), cn.method_10558("icon"),
                    cn.method_10550("count").coerceAtLeast(1)))
            }

            // pokeDollars is read only if its key exists and otherwise defaults to 0. valueOf
            // throws IllegalArgumentException if the stored outcome name matches no
            // ExpeditionOutcome constant.
            return RewardBundle(
                rewardId = nbt.method_25926("rewardId"),
                sourceInstanceId = nbt.method_25926("sourceInstanceId"),
                expeditionId = class_2960.method_60654(nbt.method_10558("expeditionId")),
                outcome = ExpeditionOutcome.valueOf(nbt.method_10558("outcome")),
                items = items,
                rankXPEarned = nbt.method_10550("rankXP"),
                pokemonXP = nbt.method_10550("pokemonXP"),
                playerXP = nbt.method_10550("playerXP"),
                pokemonUuids = pokemonUuids,
                pokeDollars = if (nbt.method_10545("pokeDollars")) nbt.method_10550("pokeDollars") else 0,
                commands = commands,
            )
        }
        
        /**
         * Each call makes a new random rewardId, so two empty bundles for the same instance are
         * still distinct. The bundle has outcome FAIL, zero XP and no contents.
         */
        fun empty(sourceInstanceId: UUID): RewardBundle {
            return RewardBundle(
                rewardId = UUID.randomUUID(),
                sourceInstanceId = sourceInstanceId,
                expeditionId = SolsaVia.id("empty"),
                outcome = ExpeditionOutcome.FAIL,
                items = emptyList(),
                rankXPEarned = 0,
                pokemonXP = 0,
                playerXP = 0,
                pokemonUuids = emptyList()
            )
        }
    }
}
