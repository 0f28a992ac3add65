// Stand-in for Cobblemon's Pokemon: one Pokémon with its species, level, experience, stats and owner.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_1799
import java.util.UUID
import kotlin.random.Random

class Pokemon @JvmOverloads constructor(
    var species: Species,
    level: Int = 1,
    var shiny: Boolean = false,
    var uuid: UUID = UUID.randomUUID(),
) {
    /** Total experience; the level follows it on a cubic curve (level n needs n^3). */
    var experience: Int = experienceForLevel(level.coerceIn(1, MAX_LEVEL))
        private set

    var level: Int
        get() = levelForExperience(experience)
        set(value) { experience = experienceForLevel(value.coerceIn(1, MAX_LEVEL)) }

    var nickname: String? = null

    /** The UUID of the store (the player) holding this Pokémon, set when it is put in a party or PC. */
    var ownerUUID: UUID? = null
        internal set

    val ivs: IVs = IVs.random()
    val evs: EVs = EVs()

    /** Maximum HP from the species' base HP, IV, EV and level. */
    val hp: Int
        get() = ((2 * (species.baseStats[Stats.HP] ?: 50) + (ivs[Stats.HP] ?: 0) + (evs[Stats.HP] ?: 0) / 4) * level) / 100 + level + 10

    var currentHealth: Int = hp
        set(value) { field = value.coerceIn(0, hp) }

    private var heldItem: class_1799 = class_1799.field_8037

    val primaryType: ElementalType get() = species.primaryType
    val secondaryType: ElementalType? get() = species.secondaryType

    /** Shiny Pokémon carry the "shiny" aspect. */
    val aspects: Set<String> get() = if (shiny) setOf("shiny") else emptySet()

    fun heldItem(): class_1799 = heldItem

    fun swapHeldItem(stack: class_1799): class_1799 {
        val old = heldItem
        heldItem = stack
        return old
    }

    fun getDisplayName(): String = nickname ?: species.name

    /** Adds [xp] experience (negative or zero adds nothing) and reports the level change. */
    fun addExperience(source: ExperienceSource, xp: Int): AddExperienceResult {
        val oldLevel = level
        if (xp <= 0) return AddExperienceResult(oldLevel, oldLevel, 0)
        val cap = experienceForLevel(MAX_LEVEL)
        val before = experience
        experience = (experience.toLong() + xp).coerceAtMost(cap.toLong()).toInt()
        return AddExperienceResult(oldLevel, level, experience - before)
    }

    override fun toString() = "${species.name} (lv $level${if (shiny) ", shiny" else ""}) $uuid"

    companion object {
        const val MAX_LEVEL = 100
        @JvmStatic fun experienceForLevel(level: Int): Int = level * level * level
        @JvmStatic fun levelForExperience(xp: Int): Int {
            var l = 1
            while (l < MAX_LEVEL && experienceForLevel(l + 1) <= xp) l++
            return l
        }
    }
}

/** The outcome of [Pokemon.addExperience]. */
data class AddExperienceResult(val oldLevel: Int, val newLevel: Int, val experienceAdded: Int)

/** Stat values keyed by [Stat]. */
open class PokemonStats {
    protected val values = HashMap<Stat, Int>()
    operator fun get(key: Stat): Int? = values[key]
    operator fun set(key: Stat, value: Int) { values[key] = value }
}

/** Individual values, 0..31 per stat. */
class IVs : PokemonStats() {
    companion object {
        @JvmStatic fun random(): IVs = IVs().also { ivs -> Stats.values().forEach { ivs[it] = Random.nextInt(0, 32) } }
    }
}

/** Effort values, all 0 on a new Pokémon. */
class EVs : PokemonStats() {
    init { Stats.values().forEach { values[it] = 0 } }
}
