/*
 * Carries one player's whole expedition state from server to client as a single payload: rank and
 * XP, board tier and upgrade cost, modes, running expeditions, reward inbox, offered expeditions,
 * party, augments and numbers for client-side previews. CODEC links the instance method write to
 * the companion's read. Both walk one fixed order of fields, and nothing marks a field except list
 * and map counts. Each nested record has its own write/read pair in the companion, and every
 * reader builds its object through positional constructor arguments. Moving a field therefore
 * means the same change in the writer, the reader and the constructor.
 */
package com.solsavia.network.s2c

import com.solsavia.SolsaVia
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * S2C: full player state snapshot.
 */
data class SyncStatePayload(
    val expeditionRank: Int,
    val rankXP: Int,
    val rankXPForNext: Int,
    val selectedMode: class_2960,
    val maxSlots: Int,
    /** Player's current board tier. */
    val boardTier: Int,
    val availableModes: List<class_2960>,
    val activeExpeditions: List<ActiveExpeditionInfo>,
    val rewardInbox: List<RewardInboxEntry>,
    val availableExpeditions: List<AvailableExpeditionInfo>,
    val partyPokemon: List<PartyPokemonInfo>,
    /** Whether a crafting recipe makes the next tier's board, so the board can be upgraded. */
    val canUpgrade: Boolean = false,
    /** Materials needed for the next upgrade, from the next board's recipe. */
    val upgradeCost: List<UpgradeCostPart> = emptyList(),
    // Fatigue
    val fatigueEnabled: Boolean = false,
    val maxFatigue: Int = 5,
    // Augments
    val allAugments: List<AugmentSyncInfo> = emptyList(),
    val purchasedAugments: List<String> = emptyList(),
    val enabledAugments: List<String> = emptyList(),
    // Numeric config for client-side preview calculations
    val previewParams: PreviewParams = PreviewParams(),
    // Rank requirements for board tiers (index = tier)
    val tierUnlockRanks: List<Int> = listOf(0, 4, 9, 15, 18),
    // Selected mode details
    val selectedModeName: String = "",
    val selectedModeDescription: String = "",
    val selectedModeStats: ModeStatsInfo = ModeStatsInfo(),
    // Live multipliers
    val durationFactor: Double = 1.0,
    val boardTepBonus: Double = 0.0,
    val boardHazardMitigation: Double = 0.0
) : class_8710 {

    /**
     * Returns the companion's shared ID, so every instance reports the same "sync_state"
     * identifier built through SolsaVia.id.
     */
    override fun method_56479(): class_8710.class_9154<SyncStatePayload> = ID

    /**
     * Writes the 26 properties in exactly the order read consumes them; there is no field count or
     * version marker, so a reader with a different layout misreads everything after the first
     * difference.
     */
    private fun write(buf: class_9129) {
        // Int scalars go out through method_10804 and come back through method_10816 in the
        // readers; the three rank numbers lead the stream.
        buf.method_10804(expeditionRank); buf.method_10804(rankXP); buf.method_10804(rankXPForNext)
        // Identifiers go through method_10812 here and come back through method_10810; boardTier
        // is the last scalar before the lists start.
        buf.method_10812(selectedMode); buf.method_10804(maxSlots); buf.method_10804(boardTier)
        // Each list is its size followed by its elements (see writeList), so two modes become the
        // count 2 and then two identifiers.
        writeList(buf, availableModes) { buf.method_10812(it) }
        // Nested records hand each element to a section writer, which must match its reader field
        // for field or every later section shifts.
        writeList(buf, activeExpeditions) { writeActive(buf, it) }
        writeList(buf, rewardInbox) { writeReward(buf, it) }
        writeList(buf, availableExpeditions) { writeAvailable(buf, it) }
        writeList(buf, partyPokemon) { writePartyPokemon(buf, it) }
        // Three writes share this line: the upgrade flag, then the cost list (each part a count
        // plus its own identifier list), then fatigueEnabled; read takes them back in this order
        // across two lines.
        buf.method_52964(canUpgrade); writeList(buf, upgradeCost) { writeUpgradeCostPart(buf, it) }; buf.method_52964(fatigueEnabled)
        buf.method_10804(maxFatigue)
        writeList(buf, allAugments) { writeAugment(buf, it) }
        // Purchased and enabled augment ids are plain string lists, each read back under the
        // MAX_STR bound.
        writeStringList(buf, purchasedAugments); writeStringList(buf, enabledAugments)
        // Preview parameters carry no count prefix, so reader and writer must agree on exactly 24
        // values.
        writePreviewParams(buf, previewParams)
        // With the default tierUnlockRanks this sends 5 and then 0, 4, 9, 15, 18; entry i pairs
        // with board tier i, so tier 2 maps to 9.
        writeList(buf, tierUnlockRanks) { buf.method_10804(it) }
        // The mode stats block follows the two mode strings and is twelve fixed values with no
        // prefix.
        buf.method_10814(selectedModeName); buf.method_10814(selectedModeDescription); writeModeStats(buf, selectedModeStats)
        // These three doubles close the stream and are the last three reads in read.
        buf.method_52940(durationFactor); buf.method_52940(boardTepBonus); buf.method_52940(boardHazardMitigation)
    }

    /**
     * readActive fills these by position, so declared order must match the wire: UUID, identifier,
     * name, remainingSeconds as a Long, two doubles, a UUID list and the mode string.
     */
    data class ActiveExpeditionInfo(
        val instanceId: UUID,
        val expeditionId: class_2960,
        val expeditionName: String,
        val remainingSeconds: Long,
        val tep: Double,
        val successChance: Double,
        val pokemonUuids: List<UUID>,
        val modeAtStart: String
    )

    /**
     * readReward passes all seven values, so pokeDollars is always on the wire despite its
     * default; the order is UUID, identifier, two strings, then three Ints.
     */
    data class RewardInboxEntry(
        val rewardId: UUID,
        val expeditionId: class_2960,
        val expeditionName: String,
        val outcomeName: String,
        val itemCount: Int,
        val playerXP: Int,
        val pokeDollars: Int = 0
    )

    /**
     * Travels only inside AvailableExpeditionInfo.rewards; the wire order is itemId and pool, the
     * three Ints, then display and isCommand, which readRewardPreview relies on to place each
     * value.
     */
    data class RewardPreviewInfo(
        val itemId: String,
        val pool: String,
        val minCount: Int,
        val maxCount: Int,
        val weight: Int,
        val display: String = "",
        val isCommand: Boolean = false
    )

    /**
     * readAvailable fills all 22 parameters by position, so swapping two fields of one type, such
     * as minPartySize and maxPartySize, would swap their values without any compile error.
     */
    data class AvailableExpeditionInfo(
        val expeditionId: class_2960,
        val name: String,
        val description: String,
        val icon: String,
        val tier: Int,
        val durationSeconds: Int,
        val requiredPower: Int,
        val preferredTypes: List<String>,
        val hazards: List<String>,
        val minPartySize: Int,
        val maxPartySize: Int,
        val rankXp: Int,
        val pokeDollars: Int = 0,
        val isBoss: Boolean = false,
        val bossCooldownRemaining: Long = 0L,
        val entryCostItem: String = "",
        val entryCostCount: Int = 0,
        val hazardMitigatingTypes: Map<String, List<String>> = emptyMap(),
        val hazardMitigatingSpecies: Map<String, List<String>> = emptyMap(),
        val hazardMitigatingEggGroups: Map<String, List<String>> = emptyMap(),
        val hazardPenalties: Map<String, Double> = emptyMap(),
        val rewards: List<RewardPreviewInfo> = emptyList()
    )

    /**
     * readPartyPokemon fills all 15 fields by position; ivAvg, evTotal, fatigueLevel and
     * fatigueRecoverySeconds are four Int reads in a row, kept apart only by declared order.
     */
    data class PartyPokemonInfo(
        val uuid: UUID,
        val speciesName: String,
        /** Species resource location string. */
        val speciesId: String,
        /** Form aspects (e.g. shiny, regional). */
        val aspects: List<String>,
        val level: Int,
        val types: List<String>,
        val locked: Boolean,
        val source: String,
        /** IV average */
        val ivAvg: Int,
        /** EV total on this Pokemon */
        val evTotal: Int,
        /** Current fatigue level (0-maxFatigue). 0 = not tired. */
        val fatigueLevel: Int = 0,
        /** Seconds remaining before all fatigue recovers. 0 = fresh. */
        val fatigueRecoverySeconds: Int = 0,
        /** Egg group(s) for this Pokémon. */
        val eggGroups: List<String> = emptyList(),
        /** Current HP; 0 = fainted. */
        val hp: Int = 0,
        /** Label the Best pick weighs ("peak", "improved", "low"); blank = none. */
        val labelId: String = ""
    )

    /** One material of the next board's recipe: [count] of any of [items]. */
    data class UpgradeCostPart(
        val count: Int,
        val items: List<class_2960>
    )

    /**
     * Wire order is four strings, color, requiredItem, requiredCount, five doubles,
     * fatigueReduction and xpMultiplier; readAugment depends on declared order to place the five
     * consecutive doubles.
     */
    data class AugmentSyncInfo(
        val id: String,
        val name: String,
        val description: String,
        val icon: String,
        val color: Int,
        val requiredItem: String,
        val requiredCount: Int,
        val speedMultiplier: Double,
        val lootQuantityMultiplier: Double,
        val lootQualityBonus: Double,
        val tepBonus: Double,
        val successBonus: Double,
        val fatigueReduction: Int,
        val xpMultiplier: Double
    )

    /**
     * Twelve values on the wire: eight doubles, slotBonus, hazardMultiplier, exhaustionMultiplier
     * and pokemonXpMultiplier, with the two Ints at positions 9 and 11.
     */
    data class ModeStatsInfo(
        val durationMultiplier: Double = 1.0,
        val lootRollMultiplier: Double = 1.0,
        val rareWeightMultiplier: Double = 1.0,
        val successCapOverride: Double = -1.0,
        val greatChanceAdjust: Double = 0.0,
        val typeBonusOverride: Double = -1.0,
        val typeBonusCap: Double = -1.0,
        val nonMatchingPenalty: Double = 0.0,
        val slotBonus: Int = 0,
        val hazardMultiplier: Double = 1.0,
        val exhaustionMultiplier: Int = 1,
        val pokemonXpMultiplier: Double = 1.0
    )

    /**
     * Twenty-four values, of which only partyFactorTier1Max, partyFactorTier2Max and the three
     * label weights are Ints, sent at positions 6, 8 and 22 to 24.
     */
    data class PreviewParams(
        val typeMatchMultiplier: Double = 1.2,
        val ivWeight: Double = 0.1,
        val evWeight: Double = 0.1,
        val shinyPowerMultiplier: Double = 1.5,
        val partyFactorTier1PerPokemon: Double = 0.06,
        val partyFactorTier1Max: Int = 6,
        val partyFactorTier2PerPokemon: Double = 0.02,
        val partyFactorTier2Max: Int = 20,
        val partyFactorTier3PerPokemon: Double = 0.01,
        val partyFactorCap: Double = 2.0,
        val fatigueTepPenaltyPerLevel: Double = 0.1,
        val successLowerThreshold: Double = 0.7,
        val successRange: Double = 0.5,
        val successFloor: Double = 0.05,
        val successCap: Double = 0.95,
        val typeBonusPerMatch: Double = 0.1,
        val typeBonusCap: Double = 0.30,
        val hazardMitigationPerMatch: Double = 0.05,
        val hazardMitigationCap: Double = 0.20,
        val alphaPowerMultiplier: Double = 1.0,
        val levelWeight: Double = 0.0,
        val labelWeightPeak: Int = 0,
        val labelWeightImproved: Int = 0,
        val labelWeightLow: Int = 0
    )

    /**
     * Holds the payload identity, the codec and every writer/reader pair; the helpers are private,
     * so outside this class the stream is reached only through CODEC.
     */
    companion object {
        // Length bound given to every string read in this codec, map keys and string-list entries
        // included.
        private const val MAX_STR = 32768
        val ID: class_8710.class_9154<SyncStatePayload> =
            class_8710.class_9154(SolsaVia.id("sync_state"))

        // The encoder lambda calls the instance write and the decoder calls the companion read;
        // they must stay exact mirrors because the stream has no field boundaries.
        val CODEC: class_9139<class_9129, SyncStatePayload> =
            class_9139.method_56437(
                { buf, payload -> payload.write(buf) },
                { buf -> read(buf) }
            )

        // ---- list helpers ====================================================

        private inline fun <T> writeList(buf: class_9129, items: List<T>, write: (T) -> Unit) {
            // The count goes first so readList knows how many elements follow; an empty list is
            // just the count 0.
            buf.method_10804(items.size)
            // Elements go out in list order, and readList rebuilds them in that order.
            items.forEach(write)
        }

        private inline fun <T> readList(buf: class_9129, read: () -> T): List<T> {
            // The count comes back through method_10816, pairing with method_10804 in writeList.
            val n = buf.method_10816()
            // List(n) calls read n times in index order, so each element's fields are taken from
            // buf in sequence; n = 0 makes an empty list with no further reads.
            return List(n) { read() }
        }

        private fun writeStringList(buf: class_9129, list: List<String>) =
            writeList(buf, list) { buf.method_10814(it) }

        // Each string entry is read under MAX_STR, mirroring writeStringList.
        private fun readStringList(buf: class_9129): List<String> =
            readList(buf) { buf.method_10800(MAX_STR) }

        // A map is its size, then per entry the key and its string list; {"lava" to ["water",
        // "rock"]} writes 1, "lava", 2, "water", "rock".
        private fun writeStringListMap(buf: class_9129, map: Map<String, List<String>>) {
            buf.method_10804(map.size)
            // Entries go in the map's iteration order, which readStringListMap keeps by rebuilding
            // into a LinkedHashMap.
            for ((k, v) in map) {
                buf.method_10814(k)
                writeStringList(buf, v)
            }
        }

        // Same layout with one double per key: {"storm" to 0.25} becomes 1, "storm", 0.25.
        private fun writeStringDoubleMap(buf: class_9129, map: Map<String, Double>) {
            buf.method_10804(map.size)
            for ((k, v) in map) {
                buf.method_10814(k)
                buf.method_52940(v)
            }
        }

        private fun readStringDoubleMap(buf: class_9129): Map<String, Double> {
            val n = buf.method_10816()
            // A zero count returns emptyMap without allocating.
            if (n == 0) return emptyMap()
            // LinkedHashMap sized to n keeps entries in wire order, so the decoded map iterates
            // like the sender's.
            val out = LinkedHashMap<String, Double>(n)
            repeat(n) {
                // The key must be read before its value because that is their wire order; a
                // repeated key would keep only its last value.
                val k = buf.method_10800(MAX_STR)
                out[k] = buf.readDouble()
            }
            return out
        }

        private fun readStringListMap(buf: class_9129): Map<String, List<String>> {
            val n = buf.method_10816()
            if (n == 0) return emptyMap()
            // Same shape as readStringDoubleMap, with a counted string list in place of each
            // double.
            val out = LinkedHashMap<String, List<String>>(n)
            repeat(n) {
                val k = buf.method_10800(MAX_STR)
                // readStringList reads its own count, so the next key starts right after the last
                // list entry.
                out[k] = readStringList(buf)
            }
            return out
        }

        // ---- section helpers =================================================

        private fun writeRewardPreview(buf: class_9129, r: RewardPreviewInfo) {
            // Two strings and three Ints, then display and isCommand, matching the argument order
            // of readRewardPreview.
            buf.method_10814(r.itemId); buf.method_10814(r.pool)
            buf.method_10804(r.minCount); buf.method_10804(r.maxCount); buf.method_10804(r.weight)
            buf.method_10814(r.display); buf.method_52964(r.isCommand)
        }
        // Kotlin evaluates arguments left to right, so the order of calls inside each constructor
        // call here is the read order.
        private fun readRewardPreview(buf: class_9129): RewardPreviewInfo =
            RewardPreviewInfo(
                buf.method_10800(MAX_STR), buf.method_10800(MAX_STR),
                buf.method_10816(), buf.method_10816(), buf.method_10816(),
                buf.method_10800(MAX_STR), buf.readBoolean()
            )

        private fun writeActive(buf: class_9129, a: ActiveExpeditionInfo) {
            // UUID, identifier and name lead; remainingSeconds is a Long sent through method_10791
            // and read back through method_10792.
            buf.method_10797(a.instanceId); buf.method_10812(a.expeditionId); buf.method_10814(a.expeditionName)
            buf.method_10791(a.remainingSeconds); buf.method_52940(a.tep); buf.method_52940(a.successChance)
            // modeAtStart comes after the counted UUID list, so the string is found only if the
            // count matches the UUIDs written.
            writeList(buf, a.pokemonUuids) { buf.method_10797(it) }; buf.method_10814(a.modeAtStart)
        }
        private fun readActive(buf: class_9129): ActiveExpeditionInfo =
            ActiveExpeditionInfo(
                buf.method_10790(), buf.method_10810(), buf.method_10800(MAX_STR),
                buf.method_10792(), buf.readDouble(), buf.readDouble(),
                readList(buf) { buf.method_10790() }, buf.method_10800(MAX_STR)
            )

        private fun writeReward(buf: class_9129, e: RewardInboxEntry) {
            buf.method_10797(e.rewardId); buf.method_10812(e.expeditionId); buf.method_10814(e.expeditionName)
            // pokeDollars is written last and always, even when 0, because readReward expects a
            // seventh value.
            buf.method_10814(e.outcomeName); buf.method_10804(e.itemCount); buf.method_10804(e.playerXP); buf.method_10804(e.pokeDollars)
        }
        private fun readReward(buf: class_9129): RewardInboxEntry =
            RewardInboxEntry(buf.method_10790(), buf.method_10810(), buf.method_10800(MAX_STR),
                buf.method_10800(MAX_STR), buf.method_10816(), buf.method_10816(), buf.method_10816())

        // Writes the 22 fields in declared order: scalars and two string lists, boss data, entry
        // cost, then three string-list maps, the penalty map and reward previews.
        private fun writeAvailable(buf: class_9129, exp: AvailableExpeditionInfo) {
            buf.method_10812(exp.expeditionId); buf.method_10814(exp.name); buf.method_10814(exp.description)
            buf.method_10814(exp.icon); buf.method_10804(exp.tier); buf.method_10804(exp.durationSeconds)
            buf.method_10804(exp.requiredPower); writeStringList(buf, exp.preferredTypes)
            writeStringList(buf, exp.hazards); buf.method_10804(exp.minPartySize); buf.method_10804(exp.maxPartySize)
            buf.method_10804(exp.rankXp); buf.method_10804(exp.pokeDollars); buf.method_52964(exp.isBoss)
            // bossCooldownRemaining is the record's only Long, paired with method_10792 in
            // readAvailable.
            buf.method_10791(exp.bossCooldownRemaining); buf.method_10814(exp.entryCostItem); buf.method_10804(exp.entryCostCount)
            // The three mitigation maps share one layout and are told apart only by position:
            // types, species, then egg groups.
            writeStringListMap(buf, exp.hazardMitigatingTypes)
            writeStringListMap(buf, exp.hazardMitigatingSpecies)
            writeStringListMap(buf, exp.hazardMitigatingEggGroups)
            writeStringDoubleMap(buf, exp.hazardPenalties)
            // Reward previews come last, each through writeRewardPreview.
            writeList(buf, exp.rewards) { writeRewardPreview(buf, it) }
        }

        // Reads follow the writer's groups: identifier and three strings, three Ints, two string
        // lists, four Ints and the boss flag, the cooldown Long, the entry cost pair, four maps,
        // then previews.
        private fun readAvailable(buf: class_9129): AvailableExpeditionInfo =
            AvailableExpeditionInfo(
                buf.method_10810(), buf.method_10800(MAX_STR), buf.method_10800(MAX_STR), buf.method_10800(MAX_STR),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), readStringList(buf), readStringList(buf),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readBoolean(),
                buf.method_10792(), buf.method_10800(MAX_STR), buf.method_10816(),
                readStringListMap(buf), readStringListMap(buf), readStringListMap(buf), readStringDoubleMap(buf),
                readList(buf) { readRewardPreview(buf) }
            )

        private fun writePartyPokemon(buf: class_9129, p: PartyPokemonInfo) {
            // UUID and the two species strings lead; aspects and types are counted lists placed
            // around level.
            buf.method_10797(p.uuid); buf.method_10814(p.speciesName); buf.method_10814(p.speciesId)
            writeStringList(buf, p.aspects); buf.method_10804(p.level); writeStringList(buf, p.types)
            buf.method_52964(p.locked); buf.method_10814(p.source); buf.method_10804(p.ivAvg); buf.method_10804(p.evTotal)
            buf.method_10804(p.fatigueLevel); buf.method_10804(p.fatigueRecoverySeconds)
            // eggGroups sits between fatigueRecoverySeconds and hp, so readPartyPokemon reads a
            // list there before the last Int and labelId.
            writeStringList(buf, p.eggGroups); buf.method_10804(p.hp); buf.method_10814(p.labelId)
        }

        private fun readPartyPokemon(buf: class_9129): PartyPokemonInfo =
            PartyPokemonInfo(
                buf.method_10790(), buf.method_10800(MAX_STR), buf.method_10800(MAX_STR), readStringList(buf),
                buf.method_10816(), readStringList(buf), buf.readBoolean(), buf.method_10800(MAX_STR),
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), readStringList(buf),
                buf.method_10816(), buf.method_10800(MAX_STR)
            )

        private fun writeUpgradeCostPart(buf: class_9129, part: UpgradeCostPart) {
            // A part is its count then its identifier list: 3 of either of two items goes out as
            // 3, 2, item, item.
            buf.method_10804(part.count); writeList(buf, part.items) { buf.method_10812(it) }
        }

        // The part's own count is read first, then readList reads the item count, the order
        // writeUpgradeCostPart used.
        private fun readUpgradeCostPart(buf: class_9129): UpgradeCostPart =
            UpgradeCostPart(buf.method_10816(), readList(buf) { buf.method_10810() })

        private fun writeAugment(buf: class_9129, a: AugmentSyncInfo) {
            // The four strings come before color, and requiredItem sits between the two Ints, as
            // readAugment expects.
            buf.method_10814(a.id); buf.method_10814(a.name); buf.method_10814(a.description)
            buf.method_10814(a.icon); buf.method_10804(a.color); buf.method_10814(a.requiredItem)
            buf.method_10804(a.requiredCount); buf.method_52940(a.speedMultiplier)
            buf.method_52940(a.lootQuantityMultiplier); buf.method_52940(a.lootQualityBonus)
            buf.method_52940(a.tepBonus); buf.method_52940(a.successBonus)
            // fatigueReduction is the only Int among the trailing numbers, just before
            // xpMultiplier.
            buf.method_10804(a.fatigueReduction); buf.method_52940(a.xpMultiplier)
        }

        private fun readAugment(buf: class_9129): AugmentSyncInfo =
            AugmentSyncInfo(
                buf.method_10800(MAX_STR), buf.method_10800(MAX_STR), buf.method_10800(MAX_STR), buf.method_10800(MAX_STR),
                buf.method_10816(), buf.method_10800(MAX_STR), buf.method_10816(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.method_10816(), buf.readDouble()
            )

        private fun writeModeStats(buf: class_9129, s: ModeStatsInfo) {
            // Follows ModeStatsInfo's declared order; slotBonus and exhaustionMultiplier use
            // method_10804 and every other field uses method_52940.
            buf.method_52940(s.durationMultiplier); buf.method_52940(s.lootRollMultiplier)
            buf.method_52940(s.rareWeightMultiplier); buf.method_52940(s.successCapOverride)
            buf.method_52940(s.greatChanceAdjust); buf.method_52940(s.typeBonusOverride)
            buf.method_52940(s.typeBonusCap); buf.method_52940(s.nonMatchingPenalty)
            buf.method_10804(s.slotBonus); buf.method_52940(s.hazardMultiplier)
            buf.method_10804(s.exhaustionMultiplier); buf.method_52940(s.pokemonXpMultiplier)
        }

        // The two method_10816 calls sit at positions 9 and 11, where writeModeStats put the Ints.
        private fun readModeStats(buf: class_9129): ModeStatsInfo =
            ModeStatsInfo(
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.method_10816(), buf.readDouble(), buf.method_10816(), buf.readDouble()
            )

        private fun writePreviewParams(buf: class_9129, p: PreviewParams) {
            // Follows PreviewParams' declared order field by field; a new field must go at the
            // same position here, in readPreviewParams and in the constructor.
            buf.method_52940(p.typeMatchMultiplier); buf.method_52940(p.ivWeight); buf.method_52940(p.evWeight)
            buf.method_52940(p.shinyPowerMultiplier); buf.method_52940(p.partyFactorTier1PerPokemon)
            buf.method_10804(p.partyFactorTier1Max); buf.method_52940(p.partyFactorTier2PerPokemon)
            buf.method_10804(p.partyFactorTier2Max); buf.method_52940(p.partyFactorTier3PerPokemon)
            buf.method_52940(p.partyFactorCap); buf.method_52940(p.fatigueTepPenaltyPerLevel)
            buf.method_52940(p.successLowerThreshold); buf.method_52940(p.successRange)
            buf.method_52940(p.successFloor); buf.method_52940(p.successCap)
            buf.method_52940(p.typeBonusPerMatch); buf.method_52940(p.typeBonusCap)
            buf.method_52940(p.hazardMitigationPerMatch); buf.method_52940(p.hazardMitigationCap)
            buf.method_52940(p.alphaPowerMultiplier); buf.method_52940(p.levelWeight)
            buf.method_10804(p.labelWeightPeak); buf.method_10804(p.labelWeightImproved); buf.method_10804(p.labelWeightLow)
        }

        // Apart from the Ints at 6, 8 and 22 to 24, every argument is a double, so only the order
        // written in writePreviewParams keeps each value on the right field.
        private fun readPreviewParams(buf: class_9129): PreviewParams =
            PreviewParams(
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.method_10816(), buf.readDouble(), buf.method_10816(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.method_10816(), buf.method_10816(), buf.method_10816()
            )

        // ---- top-level decode ================================================

        private fun read(buf: class_9129): SyncStatePayload {
            // Decodes in the order write encodes; each local is taken from buf before the next, so
            // the buffer advances field by field.
            val rank = buf.method_10816(); val xp = buf.method_10816(); val xpNext = buf.method_10816()
            val mode = buf.method_10810(); val slots = buf.method_10816()
            val tier = buf.method_10816()
            val modes = readList(buf) { buf.method_10810() }
            val actives = readList(buf) { readActive(buf) }
            val rewards = readList(buf) { readReward(buf) }
            val avail = readList(buf) { readAvailable(buf) }
            val party = readList(buf) { readPartyPokemon(buf) }
            // Mirrors the upgrade line in write: flag, cost parts, then the fatigue flag on the
            // next line.
            val canUpgrade = buf.readBoolean(); val upgradeCost = readList(buf) { readUpgradeCostPart(buf) }
            val fatigue = buf.readBoolean(); val maxFatigue = buf.method_10816()
            val augments = readList(buf) { readAugment(buf) }
            val purchased = readStringList(buf); val enabled = readStringList(buf)
            // readPreviewParams takes exactly 24 values, so the tier-rank list count is read right
            // after them.
            val preview = readPreviewParams(buf)
            val tierRanks = readList(buf) { buf.method_10816() }
            // The two mode strings come before the twelve mode stats, as in write.
            val selModeName = buf.method_10800(MAX_STR); val selModeDesc = buf.method_10800(MAX_STR)
            val selModeStats = readModeStats(buf)
            val durFactor = buf.readDouble()
            val boardTep = buf.readDouble(); val boardHaz = buf.readDouble()
            // All 26 arguments are passed by position, so none of the constructor defaults apply
            // to a decoded payload.
            return SyncStatePayload(
                rank, xp, xpNext, mode, slots, tier, modes, actives, rewards, avail, party,
                canUpgrade, upgradeCost, fatigue, maxFatigue, augments, purchased, enabled,
                preview, tierRanks, selModeName, selModeDesc, selModeStats,
                durFactor, boardTep, boardHaz
            )
        }
    }
}
