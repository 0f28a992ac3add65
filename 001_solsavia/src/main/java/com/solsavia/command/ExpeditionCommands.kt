/*
 * Registers an "expedition" command tree for viewing and administering expeditions. The check and
 * rewards handlers only read the caller's record from SolsaVia.manager. The finish, reload, xp and
 * admin handlers are gated by method_9259(2), and finish and xp change state and then push a sync
 * packet to the target. Each handler returns 1 when it runs through. It returns 0 after reporting
 * an error when the manager or scheduler is null.
 */
package com.solsavia.command

import com.solsavia.SolsaVia
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.economy.Economy
import com.solsavia.network.ModPackets
import com.solsavia.player.RankProgression
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.context.CommandContext

import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561

/**
 * /expedition command tree.
 */
object ExpeditionCommands {

    fun register(dispatcher: CommandDispatcher<class_2168>) {
        // IntegerArgumentType.integer(1) sets a minimum of 1, so Brigadier rejects zero or
        // negative amounts before addXP runs. The four admin branches share the same
        // method_9259(2) requirement.
        dispatcher.register(
            class_2170.method_9247("expedition")
                .then(
                    class_2170.method_9247("check")
                        .executes { ctx -> checkExpeditions(ctx) }
                )
                .then(
                    class_2170.method_9247("rewards")
                        .executes { ctx -> checkRewards(ctx) }
                )
                .then(
                    class_2170.method_9247("finish")
                        .requires { it.method_9259(2) }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .executes { ctx -> finishExpeditions(ctx) }
                        )
                )
                .then(
                    class_2170.method_9247("reload")
                        .requires { it.method_9259(2) }
                        .executes { ctx -> reloadConfig(ctx) }
                )
                .then(
                    class_2170.method_9247("xp")
                        .requires { it.method_9259(2) }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .then(
                                    class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                        .executes { ctx -> addXP(ctx) }
                                )
                        )
                )
                .then(
                    class_2170.method_9247("admin")
                        .requires { it.method_9259(2) }
                        .executes { ctx -> openAdminGui(ctx) }
                )
        )
    }

    /**
     * Lists the caller's active expeditions, one feedback line each, after a header with the
     * count.
     */
    private fun checkExpeditions(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_9207()
        val manager = SolsaVia.manager ?: run {
            ctx.source.method_9213(class_2561.method_43470("Expedition system not initialized"))
            return 0
        }

        val data = manager.getOrCreate(player.method_5667())
        val active = data.activeExpeditions

        // Having nothing active is still a success (returns 1), not an error.
        if (active.isEmpty()) {
            ctx.source.method_9226({ class_2561.method_43470("You have no active expeditions.") }, false)
            return 1
        }

        ctx.source.method_9226({ class_2561.method_43470("§eActive Expeditions (${active.size}):") }, false)

        for (exp in active) {
            val def = ExpeditionRegistry.getExpedition(exp.expeditionId)
            // Falls back to the identifier's method_12832() text when the registry has no
            // definition or the definition has no display name.
            val name = def?.display?.name ?: exp.expeditionId.method_12832()
            val remaining = exp.remainingSeconds
            val timeStr = formatTime(remaining)
            // Zero or negative remaining time shows COMPLETE, so overdue expeditions are not shown
            // with a negative countdown.
            val status = if (remaining <= 0) "§a§lCOMPLETE" else "§7$timeStr remaining"
            // toInt truncates, so a chance of 0.755 gives 75.5 and is printed as "75%".
            val chance = "${(exp.snapshotSuccessChance * 100).toInt()}%"

            ctx.source.method_9226(
                { class_2561.method_43470("  §f$name §7- $status §7(${exp.pokemonUuids.size} pokemon, $chance success)") },
                false
            )
        }

        return 1
    }

    /**
     * Lists bundles waiting in the reward inbox. Claiming happens elsewhere, through a board, as
     * the empty message says.
     */
    private fun checkRewards(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_9207()
        val manager = SolsaVia.manager ?: run {
            ctx.source.method_9213(class_2561.method_43470("Expedition system not initialized"))
            return 0
        }

        val data = manager.getOrCreate(player.method_5667())
        val rewards = data.rewardInbox

        if (rewards.isEmpty()) {
            ctx.source.method_9226({ class_2561.method_43470("No pending rewards. Open a board to claim!") }, false)
            return 1
        }

        ctx.source.method_9226({ class_2561.method_43470("§ePending Rewards (${rewards.size}):") }, false)

        for (bundle in rewards) {
            val def = ExpeditionRegistry.getExpedition(bundle.expeditionId)
            val name = def?.display?.name ?: bundle.expeditionId.method_12832()
            // Matches on the outcome's enum name text. Any name other than the three listed is
            // shown in red.
            val outcomeColor = when (bundle.outcome.name) {
                "SUCCESS" -> "§a"
                "PARTIAL" -> "§6"
                "GREAT" -> "§e"
                else -> "§c"
            }
            ctx.source.method_9226(
                { class_2561.method_43470("  §f$name §7- $outcomeColor${bundle.outcome.name} §7(${bundle.items.size} items)") },
                false
            )
        }

        return 1
    }

    /**
     * Force-completes every active expedition of the target player, then ticks the scheduler so
     * the completions are processed before the sync is sent.
     */
    private fun finishExpeditions(ctx: CommandContext<class_2168>): Int {
        val target = class_2186.method_9315(ctx, "player")
        val manager = SolsaVia.manager ?: run {
            ctx.source.method_9213(class_2561.method_43470("Expedition system not initialized"))
            return 0
        }
        val scheduler = SolsaVia.scheduler ?: run {
            ctx.source.method_9213(class_2561.method_43470("Scheduler not initialized"))
            return 0
        }

        val data = manager.getOrCreate(target.method_5667())
        // toList() copies the list first, so the loop and count use the expeditions that were
        // active when the command started.
        val active = data.activeExpeditions.toList()

        if (active.isEmpty()) {
            ctx.source.method_9226(
                { class_2561.method_43470("${target.method_5477().string} has no active expeditions.") },
                false
            )
            return 1
        }

        // Counts each forceComplete call, whatever that call did with the instance.
        var completed = 0
        for (exp in active) {
            scheduler.forceComplete(exp.instanceId)
            completed++
        }

        // Tick right away so the forced completions are processed
        scheduler.tick()

        // Send state sync
        val updatedData = manager.getOrCreate(target.method_5667())
        // Fetches the record again after the tick so the packet carries the post-completion state.
        ModPackets.pushStateSync(target, updatedData)

        ctx.source.method_9226(
            { class_2561.method_43470("§aForce-completed $completed expedition(s) for ${target.method_5477().string}.") },
            false
        )
        return 1
    }

    /**
     * Replaces the config before calling Economy.refresh, so the refresh sees the newly loaded
     * values. It checks no manager and always returns 1.
     */
    private fun reloadConfig(ctx: CommandContext<class_2168>): Int {
        SolsaVia.config = ExpeditionsConfig.load()
        Economy.refresh()
        ctx.source.method_9226(
            { class_2561.method_43470("§aCobblemon Expeditions config reloaded.") },
            false
        )
        return 1
    }

    /**
     * RankProgression.addXP gets the current rank, current XP and amount, and returns the new rank
     * and XP as a pair. Both are written back, then setChanged marks the record before the sync.
     */
    private fun addXP(ctx: CommandContext<class_2168>): Int {
        val target = class_2186.method_9315(ctx, "player")
        val amount = IntegerArgumentType.getInteger(ctx, "amount")
        val manager = SolsaVia.manager ?: run {
            ctx.source.method_9213(class_2561.method_43470("Expedition system not initialized"))
            return 0
        }

        val data = manager.getOrCreate(target.method_5667())
        // Add XP using the progression system
        val (newRank, newXP) = RankProgression.addXP(
            data.expeditionRank, data.rankXP, amount
        )
        data.expeditionRank = newRank
        data.rankXP = newXP
        data.setChanged()

        ModPackets.pushStateSync(target, data)

        val needed = RankProgression.getXPForNextRank(newRank)
        // Unlike the other feedback calls here, this passes true as the second argument of
        // method_9226.
        ctx.source.method_9226(
            {
                // The translation key receives its arguments in this order: amount, target name,
                // new XP, XP needed for the next rank, new rank.
                class_2561.method_43469(
                    "cobblemon_expeditions.xp_granted",
                    amount, target.method_5477().string,
                    newXP, needed, newRank
                )
            },
            true
        )

        return 1
    }

    /**
     * Sends admin data to the executing player, then confirms in chat.
     */
    private fun openAdminGui(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_9207()
        ModPackets.sendAdminData(player)
        ctx.source.method_9226({ class_2561.method_43470("§aOpening expedition admin panel...") }, false)
        return 1
    }

    /**
     * Shows hours and minutes when there is at least one hour, and drops the seconds. For example,
     * 3725 gives 1h 2m, while 125 gives "2m 5s".
     */
    private fun formatTime(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val mins = (totalSeconds % 3600) / 60
        val secs = totalSeconds % 60
        return if (hours > 0) "${hours}h ${mins}m" else "${mins}m ${secs}s"
    }
}
