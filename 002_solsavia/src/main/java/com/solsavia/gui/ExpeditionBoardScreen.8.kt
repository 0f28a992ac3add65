/*
 * Keeps the client-side state of the expedition board at one block position: the last synced
 * server snapshot, the chosen expedition index, the set of chosen party members, scroll offsets
 * and a timed error message. The expedition and party lists are rebuilt from the snapshot on
 * demand through small caches keyed on the inputs' hash codes. The selected index therefore refers
 * to the sorted and filtered expedition list, not to the raw synced one. Party auto-selection and
 * the start checks share one power estimate, and a start that passes every check sends a payload
 * to the server and then clears the selection.
 */
package com.solsavia.gui

import com.solsavia.network.c2s.StartExpeditionPayload
import com.solsavia.network.s2c.SyncStatePayload
import com.solsavia.platform.ClientPlatforms
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437

// Board screen for choosing expeditions and party Pokemon: sorting and filtering of expeditions
// and party members, cycling the type filter, auto-selecting a party, starting an expedition with
// its validation messages, and the sound, error and text helper functions.
class ExpeditionBoardScreen(private val blockPos: class_2338) : class_437(class_2561.method_43471("block.cobblemon_expeditions.expedition_board")) {

    /**
     * This stays null until a snapshot arrives, and currentlySelectedExpedition returns null while
     * it is.
     */
    private var syncedState: SyncStatePayload? = null

    /**
     * This indexes the list from getSortedExpeditions, not state.availableExpeditions; -1 means
     * nothing is selected, which getOrNull turns into null.
     */
    var selectedExpeditionIndex = 0
    /**
     * A set, so a Pokemon is chosen at most once, and its size is what the party-size checks
     * count.
     */
    private val selectedPokemonUuids = mutableSetOf<UUID>()

    private var expeditionScrollOffset = 0

    private var errorMessage = ""
    /**
     * Wall-clock time in milliseconds up to which errorMessage is meant to be shown.
     */
    private var errorTimer = 0L

    /**
     * The three inputs are folded into one key by multiplying by 31, and the last list is returned
     * unchanged whenever the key equals the previous one, so repeated calls do not re-filter or
     * re-sort.
     */
    private fun getSortedExpeditions(state: SyncStatePayload): List<SyncStatePayload.AvailableExpeditionInfo> {
        val cacheKey = (state.availableExpeditions.hashCode() * 31 +
            ClientUiPrefs.hideLockedExpeditions.hashCode()) * 31 +
            ClientUiPrefs.sortPowerAscending.hashCode()
        if (cacheKey == sortedCacheKey) return sortedCache
        sortedCacheKey = cacheKey
        val filtered = if (ClientUiPrefs.hideLockedExpeditions)
            state.availableExpeditions.filter { !isRankLocked(state, it) }
        else
            state.availableExpeditions
        sortedCache = if (ClientUiPrefs.sortPowerAscending)
            // sortedBy is stable, so required powers 50, 20, 80 become 20, 50, 80 in ascending
            // mode, and equal powers keep their synced order; descending gives 80, 50, 20.
            filtered.sortedBy { it.requiredPower }
        else
            filtered.sortedByDescending { it.requiredPower }
        return sortedCache
    }

    // Highest tier whose unlock rank the player's expedition rank has reached.
    private fun unlockedTierFor(state: SyncStatePayload): Int {
        var tier = 1
        // Every threshold is scanned without stopping early, so the last one reached wins:
        // thresholds [0, 10, 25] with rank 12 give tier 2, and an empty list leaves tier 1.
        for (i in state.tierUnlockRanks.indices) {
            if (state.expeditionRank >= state.tierUnlockRanks[i]) tier = i + 1
        }
        return tier
    }

    private fun isRankLocked(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Boolean {
        // Because unlockedTierFor never returns less than 1, tier 1 expeditions are never locked.
        return exp.tier > unlockedTierFor(state)
    }

    private fun toggleExpeditionList(state: SyncStatePayload, toggleHide: Boolean) {
        // The selection is captured before the preference flips, because flipping changes the
        // cache key and the order. The same expedition is then found again by id, which gives -1
        // if hiding locked entries removed it.
        val selected = currentlySelectedExpedition()
        if (toggleHide) ClientUiPrefs.toggleHideLocked() else ClientUiPrefs.toggleSortAscending()
        val newList = getSortedExpeditions(state)
        selectedExpeditionIndex = if (selected != null) newList.indexOfFirst { it.expeditionId == selected.expeditionId } else -1
        expeditionScrollOffset = 0
        playSound(class_3417.field_15015.comp_349(), 0.5f, 1.2f)
    }

    private fun currentlySelectedExpedition(): SyncStatePayload.AvailableExpeditionInfo? {
        val state = syncedState ?: return null
        return getSortedExpeditions(state).getOrNull(selectedExpeditionIndex)
    }

    private fun pokemonMitigatesAny(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo): Boolean =
        BoardPreviewMath.pokemonMitigatesAny(poke, exp)

    private fun pokemonMitigatedHazards(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo): List<String> =
        BoardPreviewMath.pokemonMitigatedHazards(poke, exp)

    /**
     * The !! means this may only be called after a snapshot has arrived, or it throws.
     */
    private fun pokemonPower(poke: SyncStatePayload.PartyPokemonInfo, exp: SyncStatePayload.AvailableExpeditionInfo): Int =
        BoardPreviewMath.pokemonPower(syncedState!!, poke, exp)

    var searchQuery = ""
    var typeFilter = ""
    private var pokemonScrollOffset = 0

    private var sortedCacheKey = 0
    private var sortedCache: List<SyncStatePayload.AvailableExpeditionInfo> = emptyList()

    private var filteredCacheKey = 0
    private var filteredCache: List<SyncStatePayload.PartyPokemonInfo> = emptyList()

    private fun getFilteredPokemon(state: SyncStatePayload): List<SyncStatePayload.PartyPokemonInfo> {
        // This uses the same hashing scheme as the expedition cache, here over the party, the type
        // filter and the search text.
        val cacheKey = state.partyPokemon.hashCode() * 31 * 31 +
            typeFilter.hashCode() * 31 +
            searchQuery.hashCode()
        if (cacheKey == filteredCacheKey) return filteredCache
        filteredCacheKey = cacheKey
        var list = state.partyPokemon.toList()
        if (typeFilter.isNotEmpty()) {
            val filterValue = typeFilter
            // The type match ignores case, so "fire" matches a Pokemon listed as "Fire".
            list = list.filter { poke ->
                poke.types.any { it.equals(filterValue, ignoreCase = true) }
            }
        }
        if (searchQuery.isNotEmpty()) {
            val q = searchQuery
            list = list.filter { poke ->
                val translated = getTranslatedSpeciesName(poke.speciesId, poke.speciesName)
                // A query matches either the translated name or the raw species name, so both
                // forms find the Pokemon.
                translated.contains(q, ignoreCase = true) || poke.speciesName.contains(q, ignoreCase = true)
            }
        }
        // The result is ordered by level, highest first.
        filteredCache = list.sortedByDescending { poke -> poke.level }
        return filteredCache
    }

    private fun cycleTypeFilter(state: SyncStatePayload) {
        // Only types present in the current party are offered, sorted alphabetically without
        // duplicates.
        val allTypes = state.partyPokemon.flatMap { it.types }.distinct().sorted()
        if (allTypes.isEmpty()) { typeFilter = ""; return }
        val currentIdx = allTypes.indexOf(typeFilter)
        // The cycle goes from empty to the first type, on to the last type, then back to empty:
        // with [Fire, Water] it runs "" → Fire → Water → "". A filter no longer in the party
        // resets to "".
        typeFilter = if (currentIdx < 0 || currentIdx >= allTypes.size - 1) {
            if (typeFilter.isEmpty()) allTypes[0] else ""
        } else {
            allTypes[currentIdx + 1]
        }
        // The filtered list changes length, so scrolling restarts at the top.
        pokemonScrollOffset = 0
    }

    private fun cycleTypeFilterBack(state: SyncStatePayload) {
        val allTypes = state.partyPokemon.flatMap { it.types }.distinct().sorted()
        if (allTypes.isEmpty()) { typeFilter = ""; return }
        val currentIdx = allTypes.indexOf(typeFilter)
        // This runs the cycle in reverse: with [Fire, Water] it goes "" → Water → Fire → "".
        typeFilter = if (currentIdx <= 0) {
            if (typeFilter.isEmpty()) allTypes.last() else ""
        } else {
            allTypes[currentIdx - 1]
        }
        pokemonScrollOffset = 0
    }

    private fun selectBestPokemon(state: SyncStatePayload) {
        val sortedExps = getSortedExpeditions(state)
        val selectedExp = sortedExps.getOrNull(selectedExpeditionIndex)
        // With no expedition selected, the party is capped at six and no preferred types apply.
        val maxParty = selectedExp?.maxPartySize ?: 6
        val preferredTypes = selectedExp?.preferredTypes ?: emptyList()
        val requiredPower = selectedExp?.requiredPower ?: Int.MAX_VALUE
        // estimatePower reads selectedPokemonUuids directly, so the set is cleared here and
        // candidates are added to it before each estimate.
        selectedPokemonUuids.clear()
        val p = state.previewParams
        // Locked Pokemon are never candidates, and neither are those at or above maxFatigue while
        // fatigue is enabled. Pokemon with hp at or below 0 score -1 and sort after any
        // non-negative score.
        val candidates = state.partyPokemon
            .filter { !it.locked && (!state.fatigueEnabled || it.fatigueLevel < state.maxFatigue) }
            .sortedByDescending { poke ->
                if (poke.hp <= 0) return@sortedByDescending -1.0
                // Level counts once on its own and again scaled by levelWeight. For example, level
                // 30 with levelWeight 0.5, label "peak" weighted 10 and one matching preferred
                // type gives 30 + 15 + 10 + 20 = 75.
                var score = poke.level.toDouble()
                score += p.levelWeight * poke.level
                score += when (poke.labelId) {
                    "peak" -> p.labelWeightPeak.toDouble()
                    "improved" -> p.labelWeightImproved.toDouble()
                    "low" -> p.labelWeightLow.toDouble()
                    else -> 0.0
                }
                // Each preferred type the Pokemon carries adds a flat 20, so matching two
                // preferred types adds 40.
                for (type in preferredTypes) {
                    if (poke.types.any { it.equals(type, ignoreCase = true) })
                        score += 20.0
                }
                score
            }
        if (selectedExp != null) {
            // Add candidates until the party is full or the required power is reached
            for (poke in candidates) {
                if (selectedPokemonUuids.size >= maxParty) break
                selectedPokemonUuids.add(poke.uuid)
                // Power is estimated again after each addition, so the fill stops at the shortest
                // prefix of the ranking that meets the requirement, or when maxParty is reached.
                val power = estimatePower(state, selectedExp)
                if (power >= requiredPower) break
            }
        } else {
            // With no expedition to measure against, the top-scoring candidates simply fill the
            // cap.
            candidates.take(maxParty).forEach { selectedPokemonUuids.add(it.uuid) }
        }
    }

    private fun tryStartExpedition(state: SyncStatePayload) {
        // Nothing happens when the index does not point into the current sorted list.
        val exp = getSortedExpeditions(state).getOrNull(selectedExpeditionIndex) ?: return
        val pokemonToSend = selectedPokemonUuids.toList()

        // The checks run in a fixed order and return at the first failure, so only one message is
        // shown at a time.
        if (isRankLocked(state, exp)) {
            // Tier n needs the rank at index n-1, and a missing entry is shown as 0.
            val reqRank = state.tierUnlockRanks.getOrNull(exp.tier - 1) ?: 0
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.rank_locked", reqRank, state.expeditionRank).string)
            return
        }

        if (pokemonToSend.isEmpty()) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.select_pokemon").string); return
        }
        if (pokemonToSend.size < exp.minPartySize) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.min_pokemon", exp.minPartySize).string); return
        }
        if (pokemonToSend.size > exp.maxPartySize) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.max_pokemon", exp.maxPartySize).string); return
        }
        // This is the same estimate that auto-selection stops on, so a party it picked that
        // reached the requirement passes here.
        val power = estimatePower(state, exp)
        if (power < exp.requiredPower) {
            showError(class_2561.method_43469("gui.cobblemon_expeditions.error.not_enough_power", exp.requiredPower).string); return
        }
        if (state.activeExpeditions.size >= state.maxSlots) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.no_slots").string); return
        }
        if (exp.isBoss && exp.bossCooldownRemaining > 0L) {
            showError(class_2561.method_43471("gui.cobblemon_expeditions.error.boss_cooldown").string); return
        }
        if (state.fatigueEnabled) {
            // Only UUIDs found in the party snapshot are checked; a UUID absent from it does not
            // count as fatigued.
            val hasFatigued = pokemonToSend.any { uuid ->
                val info = state.partyPokemon.find { it.uuid == uuid }
                info != null && info.fatigueLevel >= state.maxFatigue
            }
            if (hasFatigued) {
                showError(class_2561.method_43471("gui.cobblemon_expeditions.error.pokemon_fatigued").string); return
            }
        }

        // Sending happens only after every check has passed, and it carries the expedition id, the
        // chosen UUIDs and the board position.
        ClientPlatforms.get().sendToServer(
            StartExpeditionPayload(exp.expeditionId, pokemonToSend, blockPos)
        )
        selectedPokemonUuids.clear()
        // After -1, currentlySelectedExpedition returns null until the player picks again.
        selectedExpeditionIndex = -1
    }

    fun showError(msg: String) {
        errorMessage = msg
        // The message lasts three seconds from the time of the call.
        errorTimer = System.currentTimeMillis() + 3000
        playSound(class_3417.field_14624.comp_349(), 0.6f, 0.5f)
    }

    private fun playSound(sound: class_3414, volume: Float, pitch: Float) {
        ClientSounds.playUi(sound, volume, pitch)
    }

    /**
     * This measures the screen's current selection rather than a party passed in, so callers fill
     * selectedPokemonUuids first.
     */
    private fun estimatePower(state: SyncStatePayload, exp: SyncStatePayload.AvailableExpeditionInfo): Int =
        BoardPreviewMath.estimatePower(state, selectedPokemonUuids, exp)

    /**
     * When no fallback is given, the species id itself is used.
     */
    private fun getTranslatedSpeciesName(speciesId: String, fallback: String = speciesId): String =
        PokemonI18n.speciesName(speciesId, fallback)

    private fun getTranslatedTypeName(type: String): String = PokemonI18n.typeName(type)

    private fun getAugmentDisplayName(aug: SyncStatePayload.AugmentSyncInfo): String =
        BoardScreenText.augmentDisplayName(aug)

    private fun displayString(raw: String): String = BoardScreenText.displayString(raw)
}
