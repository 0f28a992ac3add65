/*
 * Pays out a pending reward that a client claims. handle takes the reward from the manager and
 * then pays it in order: items go into the inventory or are dropped at the player's feet, XP goes
 * to each listed Pokémon, then player XP, money and commands follow. After that the player's data
 * is marked changed and flushed, and a state sync and a sound go back to the player.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.block.ExpeditionBoardBlockEntity
import com.solsavia.data.CommandReward
import com.solsavia.economy.Economy
import com.solsavia.network.ModPackets
import com.solsavia.sound.ExpeditionSounds
import net.minecraft.class_1542
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419

object ClaimRewardHandler {

    fun handle(payload: ClaimRewardPayload, player: class_3222) {
        // All work runs inside the server's execute, and if no manager exists the request is
        // dropped without a reply.
        player.field_13995.execute {
            val manager = SolsaVia.manager ?: return@execute
            val uuid = player.method_5667()
            val data = manager.getOrCreate(uuid)

            // A null result is reported as NO_REWARD, and nothing is paid out.
            val reward = manager.claimReward(uuid, payload.rewardId)
            if (reward == null) {
                ModPackets.sendError(player, "NO_REWARD", "Reward not found or already claimed")
                return@execute
            }

            for (stack in reward.items) {
                giveOrDrop(player, stack)
            }

            if (reward.pokemonXP > 0) {
                val access = SolsaVia.accessService
                for (pokemonUuid in reward.pokemonUuids) {
                    access.addExperience(player, pokemonUuid, reward.pokemonXP)
                }
            }

            if (reward.playerXP > 0) {
                player.method_7255(reward.playerXP)
            }

            if (reward.pokeDollars > 0) {
                Economy.pay(player, reward.pokeDollars)
            }

            // Command rewards
            for (cmd in reward.commands) {
                runCommandReward(player, cmd)
            }

            data.setChanged()
            manager.flush(data)

            val be = player.method_37908().method_8321(payload.boardPos) as? ExpeditionBoardBlockEntity
            // Uses the tier of the board block entity at boardPos; if none is there, the tier
            // comes from the config for the player's expedition rank.
            val boardTier = be?.tier ?: SolsaVia.config.getTierForRank(data.expeditionRank)
            ModPackets.sendStateSync(player, data, boardTier)

            ExpeditionSounds.playTo(player, class_3417.field_14627, class_3419.field_15248, 1f, 1f)
        }
    }

    private fun runCommandReward(player: class_3222, reward: CommandReward) {
        var cmd = reward.command
            .replace("{player}", player.method_7334().name)
            .replace("{uuid}", player.method_5845())

        // With a {count} placeholder the command runs once with the count filled in;
        // without one it is repeated count times
        val runs = if (cmd.contains("{count}")) {
            // Counts of 0 or below become 1, so count 0 fills in 1 and count 3 fills in 3; the
            // same floor applies to the repeat count.
            cmd = cmd.replace("{count}", reward.count.coerceAtLeast(1).toString())
            1
        } else {
            reward.count.coerceAtLeast(1)
        }

        val commandSource = player.method_5671().method_9206(4).method_9217()

        // The catch sits outside repeat, so a failing run skips the remaining repeats of this
        // command, but the reward's other commands still run.
        try {
            repeat(runs) {
                player.field_13995.method_3734().method_44252(
                    commandSource, cmd
                )
            }
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Command reward failed for {}: {}", player.method_7334().name, cmd, e)
        }
    }

    private fun giveOrDrop(player: class_3222, stack: class_1799) {
        val inv = player.method_31548()
        // remaining holds what is still to be placed and shrinks as items go in; an empty stack
        // needs nothing done.
        val remaining = stack.method_7972()
        if (remaining.method_7960()) return

        // Top up existing stacks first, then fill empty slots, then drop the rest
        var slotIdx = inv.method_7390(remaining)
        while (slotIdx != -1 && !remaining.method_7960()) {
            val slot = inv.method_5438(slotIdx)
            // Adds at most the matched slot's free room: with 40 left and a slot at 50 of 64, it
            // adds 14 and leaves 26.
            val canAdd = minOf(remaining.method_7947(), slot.method_7914() - slot.method_7947())
            slot.method_7933(canAdd)
            remaining.method_7934(canAdd)
            slotIdx = inv.method_7390(remaining)
        }
        while (!remaining.method_7960()) {
            val free = inv.method_7376()
            if (free == -1) break
            // Each free slot gets up to a full stack split off remaining; when no free slot is
            // left (-1), the loop stops and the rest is dropped.
            inv.method_5447(free, remaining.method_7971(remaining.method_7914()))
        }
        if (!remaining.method_7960()) {
            val drop = class_1542(
                player.method_37908(),
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                remaining
            )
            drop.method_6988()
            player.method_37908().method_8649(drop)
        }
        inv.method_5431()
    }
}
