/*
 * Checks that the mitigators for a hazard are the union of the config's lists and the expedition's
 * lists, kept apart as types, species and egg groups. Also checks that a Pokémon mitigates when
 * any of its types, its species id or any of its egg groups is in that set.
 */
package com.solsavia.expedition

import com.solsavia.SolsaVia
import com.solsavia.cobblemon.PokemonSnapshot
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.ExpeditionDefinition
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HazardMitigationTest {

    /**
     * The species id is always cobblemon:<species>, so a species mitigator must be written in that
     * namespaced form to match.
     */
    private fun mon(species: String, types: List<String>, eggGroups: List<String> = emptyList()) =
        PokemonSnapshot(UUID.randomUUID(), species, "cobblemon:$species", emptyList(), 10, types, null,
            IntArray(0), IntArray(0), eggGroups)

    @Test
    fun `config and expedition mitigators combine, and any of type, species or egg group mitigates`() {
        val config = ExpeditionsConfig(hazards = ExpeditionsConfig.HazardConfig(
            mitigatingTypes = mapOf("heat" to listOf("fire", "water")),
            mitigatingSpecies = mapOf("heat" to listOf("cobblemon:snorlax")),
        ))
        val expedition = ExpeditionDefinition(
            id = SolsaVia.id("hz"), tier = 1, durationSeconds = 60, requiredPower = 1, preferredTypes = emptyList(),
            lootTable = SolsaVia.id("none"), lootBudget = ExpeditionDefinition.LootBudget(), rankXp = 0,
            hazardMitigatingTypes = mapOf("heat" to listOf("water", "rock")),
            hazardMitigatingEggGroups = mapOf("heat" to listOf("mineral"), "void" to emptyList()),
        )
        val set = HazardMitigation.effectiveMitigators("heat", expedition, config)
        // Both sources list water, yet it appears once, because the lists are merged as sets.
        assertEquals(setOf("fire", "water", "rock"), set.types)
        assertEquals(setOf("cobblemon:snorlax"), set.species)
        assertEquals(setOf("mineral"), set.eggGroups)

        // Each case hits a single source. Rock comes only from the expedition, snorlax only from
        // the config's species list and mineral only from the expedition's egg groups, while
        // pidgey matches none of them.
        assertTrue(HazardMitigation.mitigates(mon("geodude", listOf("rock", "ground")), "heat", expedition, config))
        assertTrue(HazardMitigation.mitigates(mon("snorlax", listOf("normal")), "heat", expedition, config))
        assertTrue(HazardMitigation.mitigates(mon("onix", listOf("normal"), listOf("mineral")), "heat", expedition, config))
        assertFalse(HazardMitigation.mitigates(mon("pidgey", listOf("normal", "flying"), listOf("flying")), "heat", expedition, config))
        // A hazard nobody lists, or one with only empty lists, mitigates nothing.
        assertFalse(HazardMitigation.mitigates(mon("geodude", listOf("rock")), "void", expedition, config))
        assertFalse(HazardMitigation.mitigates(mon("geodude", listOf("rock")), "cold", expedition, config))
    }
}
