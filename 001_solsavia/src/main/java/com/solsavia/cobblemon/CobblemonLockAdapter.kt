/*
 * Tracks which pokemon are held by expeditions as a thread-safe in-memory set of owner/pokemon
 * UUID pairs, and uses it to block Cobblemon battles, send-outs, trades and releases. Lock and
 * unlock calls and rebuildLocks change the set. The event handlers and
 * enforceLocksForOnlinePlayers read it through isLockedFor or the inherited isLocked. The set is
 * empty until rebuildLocks or the lock methods fill it, and no event is blocked until
 * registerEventHooks has run. When a check hits, the handler cancels the event and warns the owner
 * through sendLockFeedbackForPokemon or sendLockMessage.
 */
package com.solsavia.cobblemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.solsavia.SolsaVia
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.PlayerExpeditionManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Lock layer for Cobblemon.
 * Keeps the in-memory lock set and cancels Cobblemon events that involve locked pokemon.
 */
object CobblemonLockAdapter : PokemonLockService {

    /** In-memory set of locked (ownerUUID, pokemonUUID) pairs. */
    private val locks = ConcurrentHashMap.newKeySet<LockKey>()

    override fun lockPokemon(ownerUuid: UUID, pokemonUuid: UUID, expeditionId: UUID) {
        // Set semantics make locking idempotent: locking the same pair twice stores one entry, so
        // a single unlockPokemon call frees it. Only owner and pokemon form the key, so the
        // expedition id passed in does not affect later lookups.
        locks.add(LockKey(ownerUuid, pokemonUuid))
    }

    override fun unlockPokemon(ownerUuid: UUID, pokemonUuid: UUID) {
        // Removing a pair that is not in the set does nothing.
        locks.remove(LockKey(ownerUuid, pokemonUuid))
    }

    override fun isLockedFor(ownerUuid: UUID, pokemonUuid: UUID): Boolean {
        // The lookup matches by value equality of both UUIDs, so a pokemon locked under a
        // different owner returns false here.
        return locks.contains(LockKey(ownerUuid, pokemonUuid))
    }

    override fun isLockedForAnyone(pokemonUuid: UUID): Boolean {
        // Scans every key, so the cost grows with the number of locks; isLocked routes here when
        // the owner is null.
        return locks.any { it.pokemonUuid == pokemonUuid }
    }

    /**
     * Rebuilds the in-memory lock set from persisted PlayerExpeditionData.
     */
    fun rebuildLocks(manager: PlayerExpeditionManager) {
        // Clearing first drops any pair whose player is no longer returned by
        // allWithActiveExpeditions, so afterwards the set mirrors that data.
        locks.clear()
        manager.allWithActiveExpeditions.forEach { data ->
            data.lockedPokemonUuids.forEach { pokemonUuid ->
                locks.add(LockKey(data.playerUuid, pokemonUuid))
            }
        }
        SolsaVia.LOGGER.info("Rebuilt lock set with {} locked pokemon", locks.size)
    }

    /**
     * Applies locks for a single player's expedition team.
     * Does not verify party membership.
     */
    fun applyLocksForPlayer(data: PlayerExpeditionData) {
        val lockedUuids = data.lockedPokemonUuids
        // Players with nothing locked are skipped before logging.
        if (lockedUuids.isEmpty()) return
        // Adds without removing this player's earlier entries, so to replace a player's locks call
        // releaseLocksForPlayer first.
        lockedUuids.forEach { pokemonUuid ->
            locks.add(LockKey(data.playerUuid, pokemonUuid))
        }
        SolsaVia.LOGGER.debug(
            "Applied {} expedition locks for player {}",
            lockedUuids.size, data.playerUuid
        )
    }

    /**
     * Removes all locks held by the player from the in-memory lock set.
     */
    fun releaseLocksForPlayer(playerUuid: UUID) {
        // Clears every pair owned by playerUuid, whatever the pokemon.
        locks.removeIf { it.ownerUuid == playerUuid }
    }

    /**
     * Immediate-enforcement pass: scans every online player's Cobblemon party
     * and displaces any pokemon currently locked for that player into their PC.
     *
     * No-op when no pokemon are locked (locks set is empty).
     */
    fun enforceLocksForOnlinePlayers() {
        // Exits before touching the server or storage when nothing is locked.
        if (locks.isEmpty()) return

        // Returns silently while SolsaVia.server is null.
        val server = SolsaVia.server ?: return

        for (player in server.method_3760().method_14571()) {
            try {
                val party = Cobblemon.storage.getParty(player)
                // Null party slots are dropped before the lock check.
                val locked = party.filterNotNull().filter {
                    isLockedFor(player.method_5667(), it.uuid)
                }
                if (locked.isEmpty()) continue

                val pc = Cobblemon.storage.getPC(player)
                val movedNames = mutableListOf<String>()

                for (pokemon in locked) {
                    // A fresh slot is requested for each locked pokemon; with two locked pokemon
                    // and one free PC slot, the first moves and the second stays in the party with
                    // a warning.
                    val pcPos = pc.getFirstAvailablePosition()
                    if (pcPos == null) {
                        // PC is full; the pokemon stays in the party
                        SolsaVia.LOGGER.warn(
                            "Cannot relocate locked {} for {}: PC is full",
                            pokemon.uuid, player.method_5477().string
                        )
                        continue
                    }
                    // Only a pokemon that was successfully removed from the party is written to
                    // the PC slot.
                    if (party.remove(pokemon)) {
                        pc.set(pcPos, pokemon)
                        movedNames.add(pokemon.species.translatedName.string)
                    } else {
                        SolsaVia.LOGGER.warn(
                            "Failed to remove locked {} from {}'s party",
                            pokemon.uuid, player.method_5477().string
                        )
                    }
                }

                // The chat notice lists only pokemon actually moved and is skipped when every one
                // stayed in the party.
                if (movedNames.isNotEmpty()) {
                    player.method_7353(
                        class_2561.method_43470("⚠ ${movedNames.joinToString(", ")} returned to PC - still on expedition")
                            .method_27692(class_124.field_1061),
                        false
                    )
                }
            } catch (e: Exception) {
                // The catch is per player, so one failing party does not stop enforcement for the
                // remaining players.
                SolsaVia.LOGGER.warn(
                    "Failed to enforce expedition lock for {}: {}",
                    player.method_5477().string, e.message
                )
            }
        }
    }

    /**
     * Registers Cobblemon event subscriptions that block locked pokemon.
     * Registration is wrapped in try/catch — failures are logged and skipped (no crash).
     */
    fun registerEventHooks() {
        // This try only covers subscribing. The handler lambdas run later when events fire, so
        // their exceptions are not caught here, and a failure partway through leaves earlier
        // subscriptions active.
        try {
        // Battle entry — cancel if any expedition pokémon is on a player's team
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST) { event ->
            event.battle.actors.forEach { actor ->
                if (actor is PlayerBattleActor) {
                    // Names are gathered per actor so the message lists every locked team member
                    // of that player.
                    val lockedNames = mutableListOf<String>()
                    actor.pokemonList.forEach { battlePokemon ->
                        if (isLockedFor(actor.uuid, battlePokemon.originalPokemon.uuid)) {
                            lockedNames.add(battlePokemon.originalPokemon.species.translatedName.string)
                        }
                    }
                    if (lockedNames.isNotEmpty()) {
                        // If no player is found for the actor uuid, the battle is still cancelled,
                        // just without a message.
                        val player = SolsaVia.server
                            ?.method_3760()?.method_14602(actor.uuid)
                        player?.let { sendLockMessage(it, lockedNames) }
                        event.cancel()
                        // Leaving the handler after the first offending actor means only that
                        // player is told, even if another actor also brings locked pokemon.
                        return@subscribe
                    }
                }
            }
        }

        // Sending out a pokémon
        CobblemonEvents.POKEMON_SENT_PRE.subscribe(Priority.HIGHEST) { event ->
            val pokemon = event.pokemon
            // With a null ownerUUID, isLocked falls back to isLockedForAnyone, so a pokemon locked
            // under any owner is blocked.
            if (isLocked(pokemon.ownerUUID, pokemon.uuid)) {
                sendLockFeedbackForPokemon(pokemon.uuid, listOf(pokemon.species.translatedName.string))
                event.cancel()
            }
        }

        // Trades
        CobblemonEvents.TRADE_EVENT_PRE.subscribe(Priority.HIGHEST) { event ->
            val p1 = event.tradeParticipant1Pokemon
            // Both sides are checked before cancelling; if only p2 is locked, only feedback for p2
            // is sent and the trade is still cancelled.
            val p2 = event.tradeParticipant2Pokemon
            val locked1 = isLocked(p1.ownerUUID, p1.uuid)
            val locked2 = isLocked(p2.ownerUUID, p2.uuid)
            if (locked1 || locked2) {
                if (locked1) sendLockFeedbackForPokemon(p1.uuid, listOf(p1.species.translatedName.string))
                if (locked2) sendLockFeedbackForPokemon(p2.uuid, listOf(p2.species.translatedName.string))
                event.cancel()
            }
        }

        // Releases
        CobblemonEvents.POKEMON_RELEASED_EVENT_PRE.subscribe(Priority.HIGHEST) { event ->
            val pokemon = event.pokemon
            // Same check as send-out; cancelling the pre event stops the release.
            if (isLocked(pokemon.ownerUUID, pokemon.uuid)) {
                sendLockFeedbackForPokemon(pokemon.uuid, listOf(pokemon.species.translatedName.string))
                event.cancel()
            }
        }

        // Reached only when all four subscriptions succeed.
        SolsaVia.LOGGER.info("Cobblemon lock event hooks registered")
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Could not register Cobblemon event hooks: {}", e.message)
        }
    }

    /** Sends feedback message to the player who owns the given pokémon. */
    private fun sendLockFeedbackForPokemon(pokemonUuid: UUID, names: List<String>) {
        try {
            // The owner is found by searching storage rather than by owner UUID: for each player,
            // the party first, then the PC when allowPCSelection is on.
            val server = SolsaVia.server ?: return
            for (player in server.method_3760().method_14571()) {
                val party = Cobblemon.storage.getParty(player)
                if (party.any { it?.uuid == pokemonUuid }) {
                    sendLockMessage(player, names)
                    // Stops at the first match, so at most one message is sent.
                    return
                }
                // With allowPCSelection off, a locked pokemon that is only in a PC gets no
                // message, though the caller still cancels the event.
                if (SolsaVia.config.general.allowPCSelection) {
                    val pc = Cobblemon.storage.getPC(player)
                    if (pc.any { it?.uuid == pokemonUuid }) {
                        sendLockMessage(player, names)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // best-effort
        }
    }

    private fun sendLockMessage(player: class_3222, pokemonNames: List<String> = emptyList()) {
        val msg = if (pokemonNames.isNotEmpty()) {
            val namesStr = pokemonNames.joinToString(", ")
            class_2561.method_43470("⚠ $namesStr is on an expedition and cannot be used!")
        } else {
            // With an empty name list, a translatable key is shown instead of the names.
            class_2561.method_43471("cobblemon_expeditions.pokemon_on_expedition")
        }
        // Unlike the enforcement notice, which passes false, this warning is sent with true.
        player.method_7353(
            msg.method_27661().method_27695(class_124.field_1061, class_124.field_1067),
            true  // action bar
        )
    }

    /**
     * Data class equality over both UUIDs is what lets the set dedupe pairs and match lookups.
     */
    private data class LockKey(val ownerUuid: UUID, val pokemonUuid: UUID)
}
