package com.solsavia.config

import com.solsavia.SolsaVia
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path

/**
 * All tunable constants for the expedition system.
 * Loaded from config/cobblemon_expeditions.json; a default file is written if none exists.
 */
data class ExpeditionsConfig(
    val general: GeneralConfig = GeneralConfig(),
    val tep: TEPConfig = TEPConfig(),
    val success: SuccessConfig = SuccessConfig(),
    val loot: LootConfig = LootConfig(),
    val rankXP: RankXPConfig = RankXPConfig(),
    val pokemonXP: PokemonXPConfig = PokemonXPConfig(),
    val playerXP: PlayerXPConfig = PlayerXPConfig(),
    val hazards: HazardConfig = HazardConfig(),
    val antiAbuse: AntiAbuseConfig = AntiAbuseConfig(),
    val scheduler: SchedulerConfig = SchedulerConfig(),
    val fatigue: FatigueConfig = FatigueConfig(),
    val boss: BossConfig = BossConfig(),
    val pokeDollars: PokeDollarsConfig = PokeDollarsConfig(),
    val storage: StorageConfig = StorageConfig()
) {
    data class GeneralConfig(
        val baseSlots: Int = 1,
        val maxTotalSlots: Int = 6,
        val slotUnlockRanks: List<Int> = listOf(8, 18),
        val tierUnlockRanks: List<Int> = listOf(0, 4, 9, 15, 18),
        val allowPCSelection: Boolean = true,
        val maxRewardInboxSize: Int = 20,
        val durationScaleFactor: Double = 1.0
    )

    data class TEPConfig(
        val typeMatchMultiplier: Double = 1.2,
        val ivWeight: Double = 0.1,
        val evWeight: Double = 0.1,
        val shinyPowerMultiplier: Double = 1.5,
        val itemBonusCap: Double = 0.15,
        val partyFactorTier1PerPokemon: Double = 0.06,
        val partyFactorTier1Max: Int = 6,
        val partyFactorTier2PerPokemon: Double = 0.02,
        val partyFactorTier2Max: Int = 20,
        val partyFactorTier3PerPokemon: Double = 0.01,
        val partyFactorCap: Double = 2.0,
        val typeBonusPerMatch: Double = 0.10,
        val typeBonusCap: Double = 0.30,
        val hazardMitigationCap: Double = 0.20,
        val hazardMitigationPerMatch: Double = 0.05
    )

    data class SuccessConfig(
        val successLowerThreshold: Double = 0.70,
        val successRange: Double = 0.50,
        val successFloor: Double = 0.05,
        val successCap: Double = 0.95,
        val greatLowerThreshold: Double = 1.05,
        val greatRange: Double = 0.40,
        val greatCap: Double = 0.30
    )

    data class LootConfig(
        val partialCommonScale: Double = 0.60,
        val partialUncommonScale: Double = 0.30,
        val partialRareChance: Double = 0.10,
        val greatCommonBonus: Int = 1,
        val greatUncommonBonus: Int = 1,
        val greatRareMultiplier: Double = 1.5,
        val failConsolationChance: Double = 0.50
    )

    data class RankXPConfig(
        /** Base rank XP per tier. Multiplied by duration factor. */
        val tierBaseXP: List<Int> = listOf(6, 10, 16, 24, 36),
        /** Duration-based XP multipliers. Keys are seconds, values are multipliers. */
        val durationMultipliers: Map<String, Double> = mapOf(
            "600" to 1.0,
            "1800" to 2.2,
            "3600" to 3.6,
            "7200" to 5.5,
            "28800" to 14.0
        ),
        /** Rank XP scale for FAIL results. */
        val failureXPScale: Double = 0.25,
        /** Partial result XP scale. */
        val partialXPScale: Double = 0.6
    )

    data class PokemonXPConfig(
        val enabled: Boolean = true,
        val maxPerExpedition: Int = 500
    )

    data class PlayerXPConfig(
        val enabled: Boolean = true,
        val tierBaseXP: List<Int> = listOf(30, 60, 120, 200, 350),
        val durationBonusPerMinute: Double = 0.5,
        val greatMultiplier: Double = 1.5,
        val successMultiplier: Double = 1.0,
        val partialMultiplier: Double = 0.4,
        val failMultiplier: Double = 0.1
    )

    data class HazardConfig(
        /** TEP penalties per hazard type applied when no team member mitigates. */
        val penalties: Map<String, Double> = mapOf(
            "heat" to -0.20,
            "cold" to -0.20,
            "toxic" to -0.15,
            "cave_in" to -0.15,
            "aquatic" to -0.15,
            "electric" to -0.10,
            "dark" to -0.15
        ),
        /** Types that mitigate each hazard type. */
        val mitigatingTypes: Map<String, List<String>> = mapOf(
            "heat" to listOf("fire", "water", "rock"),
            "cold" to listOf("ice", "fire", "steel"),
            "toxic" to listOf("poison", "steel"),
            "cave_in" to listOf("rock", "ground", "steel"),
            "aquatic" to listOf("water"),
            "electric" to listOf("electric", "ground"),
            "dark" to listOf("dark", "psychic", "fairy")
        ),
        /** Species that also mitigate each hazard. */
        val mitigatingSpecies: Map<String, List<String>> = emptyMap(),
        /** Egg groups that also mitigate each hazard. */
        val mitigatingEggGroups: Map<String, List<String>> = emptyMap(),
        /** Display colors (RGB) per hazard type. */
        val colors: Map<String, Int> = mapOf(
            "heat" to 0xFF6600,
            "cold" to 0x66CCFF,
            "toxic" to 0xAA44AA,
            "cave_in" to 0xBB8833,
            "aquatic" to 0x3388FF,
            "electric" to 0xFFDD33,
            "dark" to 0x665577
        )
    )

    data class AntiAbuseConfig(
        val cancelReturnsRewards: Boolean = false,
        val maxExpeditionsPerHour: Int = 0,
        val minDurationSeconds: Int = 300,
        val maxDurationSeconds: Int = 86400
    )

    data class SchedulerConfig(
        val maxResolutionsPerTick: Int = 5
    )

    data class StorageConfig(
        val backend: String = "world",
        val sharedDirectory: String = "shared/cobblemon_expeditions",
        val autoSaveSeconds: Int = 60
    )

    data class FatigueConfig(
        val enabled: Boolean = true,
        val maxFatigue: Int = 5,
        val fatiguePerExpedition: Int = 1,
        val bossFatigueMultiplier: Int = 2,
        /** TEP reduction per 1 level of fatigue. */
        val tepPenaltyPerLevel: Double = 0.10,
        /** Hours needed to reduce fatigue by 1. */
        val recoveryHours: Double = 1.0
    )

    data class PokeDollarsConfig(
        val enabled: Boolean = true,
        /** PokéDollars multiplier on FAIL outcome. */
        val failMultiplier: Double = 0.0,
        /** PokéDollars multiplier on PARTIAL outcome. */
        val partialMultiplier: Double = 0.5,
        /** PokéDollars multiplier on SUCCESS outcome. */
        val successMultiplier: Double = 1.0,
        /** PokéDollars multiplier on GREAT_SUCCESS outcome. */
        val greatMultiplier: Double = 1.5,
        /** Economy that pays: auto, cobbledollars, impactor or none. */
        val provider: String = "auto",
        /** Scale applied to every PokéDollars payout. */
        val scale: Double = 1.0,
        /** Impactor currency key; blank means Impactor's primary currency. */
        val impactorCurrency: String = ""
    )

    data class BossConfig(
        val enabled: Boolean = true,
        /** Default cooldown in hours between boss expeditions. */
        val defaultCooldownHours: Int = 168,
        /** If true, boss entry requires the configured item. */
        val requireEntryCost: Boolean = true,
        /** Item required for boss entry. */
        val entryCostItem: String = "minecraft:enchanted_golden_apple",
        /** Count of item required per boss entry. */
        val entryCostCount: Int = 1,
        /** If true, Pokemon loses held item on boss FAIL. */
        val loseHeldItemOnFail: Boolean = false
    )

    /**
     * Keys are parsed with toInt, so a key that is not a whole number of seconds throws
     * NumberFormatException here. Sorting makes the early break safe however the map is ordered in
     * the file.
     */
    fun getDurationXPMultiplier(durationSeconds: Int): Double {
        val entries = rankXP.durationMultipliers.entries
            .map { (k, v) -> k.toInt() to v }
            .sortedBy { (k, _) -> k }

        var result = 1.0
        // The result is the multiplier of the largest threshold not above the duration. With the
        // defaults, 5000s gives 3.6 and 40000s gives 14.0. Anything under the smallest threshold
        // keeps 1.0.
        for ((threshold, multiplier) in entries) {
            if (durationSeconds >= threshold) result = multiplier else break
        }
        return result
    }

    /**
     * Computes slot count for a given rank:
     * baseSlots plus one for each unlock rank reached.
     */
    fun getSlotCountForRank(rank: Int): Int {
        var slots = general.baseSlots
        // Each entry counts on its own, so order does not matter here. With the defaults, rank 10
        // gives 2 slots and rank 18 gives 3.
        for (unlockRank in general.slotUnlockRanks) {
            if (rank >= unlockRank) slots++
        }
        return slots
    }

    /**
     * Returns the highest tier unlocked at the given rank.
     */
    fun getTierForRank(rank: Int): Int {
        // Tier 1 is returned for an empty list or for a rank below every entry.
        var tier = 1
        for (i in general.tierUnlockRanks.indices) {
            // Later indices overwrite earlier ones, so the list must be ascending. With the
            // defaults, rank 10 reaches 0, 4 and 9, giving tier 3.
            if (rank >= general.tierUnlockRanks[i]) tier = i + 1
        }
        return tier
    }

    companion object {
        /**
         * Pretty printing keeps the rewritten file readable for hand editing.
         */
        private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
        /**
         * Relative path, so it is resolved against the process working directory.
         */
        private val CONFIG_PATH: Path = Path.of("config", "cobblemon_expeditions.json")

        /**
         * Loads config from disk, creating a default file if it doesn't exist.
         */
        fun load(): ExpeditionsConfig {
            return try {
                if (Files.exists(CONFIG_PATH)) {
                    val json = Files.readString(CONFIG_PATH)
                    // fromJson returns null for an empty file, so that falls back to defaults.
                    // Keys missing from the file keep their constructor defaults, because every
                    // parameter has one.
                    val config = GSON.fromJson(json, ExpeditionsConfig::class.java) ?: ExpeditionsConfig()
                    // Writing the parsed config back adds any newly introduced keys to the user's
                    // file, with their default values.
                    save(config)
                    config
                } else {
                    val default = ExpeditionsConfig()
                    save(default)
                    default
                }
            } catch (e: Exception) {
                SolsaVia.LOGGER.error("Failed to load config, using defaults", e)
                ExpeditionsConfig()
            }
        }

        /**
         * Saves the config to disk.
         */
        fun save(config: ExpeditionsConfig) {
            try {
                // Creates the config directory on first run, since writeString does not create
                // parent directories.
                Files.createDirectories(CONFIG_PATH.parent)
                Files.writeString(CONFIG_PATH, GSON.toJson(config))
            } catch (e: Exception) {
                SolsaVia.LOGGER.error("Failed to save config", e)
            }
        }
    }
}
