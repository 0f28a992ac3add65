/*
 * Holds the state of one running expedition and converts it to and from NBT compounds. The
 * constructor fixes the party, the duration, the rate snapshots, the mode, the board tier and the
 * RNG seed. Only elapsedMillis, lastWallMillis and resolved can change afterwards.
 * remainingMillis, remainingSeconds and isComplete are all derived from durationMillis and
 * elapsedMillis. toNbt and fromNbt must agree on key names, and fromNbt also accepts compounds
 * that store start and end timestamps instead of a duration.
 */
package com.solsavia.expedition

import java.util.UUID
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2960

data class ExpeditionInstance(
    val instanceId: UUID,
    val expeditionId: class_2960,
    val playerUuid: UUID,
    val pokemonUuids: List<UUID>,
    val durationMillis: Long,
    var elapsedMillis: Long,
    var lastWallMillis: Long,
    val snapshotTEP: Double,
    val snapshotSuccessChance: Double,
    val snapshotGreatChance: Double,
    val snapshotLootMultiplier: Double,
    val snapshotRareMultiplier: Double,
    val snapshotPokemonXpMultiplier: Double,
    val modeAtStart: class_2960,
    val boardTierAtStart: Int,
    val rngSeed: Long,
    val rankXpMultiplier: Double = 1.0,
    val fatigueReduction: Int = 0,
    var resolved: Boolean = false,
) {
    /**
     * Clamped so that an overrun reads as zero: a duration of 60000 with 65000 elapsed gives 0,
     * not -5000.
     */
    val remainingMillis: Long
        get() = (durationMillis - elapsedMillis).coerceAtLeast(0L)

    /**
     * Integer division truncates, so 1999 ms remaining reports 1 second.
     */
    val remainingSeconds: Long
        get() = remainingMillis / 1000L

    /**
     * The expedition counts as complete as soon as elapsed equals the duration, not only after it
     * passes it.
     */
    val isComplete: Boolean get() = elapsedMillis >= durationMillis

    /**
     * Snapshot fields are written under short keys such as tep and lootMult, and fromNbt reads
     * exactly these names, so renaming a key here means renaming it there too.
     */
    fun toNbt(): class_2487 {
        val nbt = class_2487()
        nbt.method_25927("instanceId", instanceId)
        nbt.method_10582("expeditionId", expeditionId.toString())
        nbt.method_25927("playerUuid", playerUuid)

        // Each UUID is wrapped in its own compound under the key uuid, which is why fromNbt reads
        // this list with element type 10.
        val pokemonList = class_2499()
        for (uuid in pokemonUuids) {
            val entry = class_2487()
            entry.method_25927("uuid", uuid)
            pokemonList.add(entry)
        }
        nbt.method_10566("pokemonUuids", pokemonList)

        nbt.method_10544("durationMillis", durationMillis)
        nbt.method_10544("elapsedMillis", elapsedMillis)
        nbt.method_10544("lastWallMillis", lastWallMillis)
        nbt.method_10549("tep", snapshotTEP)
        nbt.method_10549("successChance", snapshotSuccessChance)
        nbt.method_10549("greatChance", snapshotGreatChance)
        nbt.method_10549("lootMult", snapshotLootMultiplier)
        nbt.method_10549("rareMult", snapshotRareMultiplier)
        nbt.method_10549("pokemonXpMult", snapshotPokemonXpMultiplier)
        nbt.method_10582("mode", modeAtStart.toString())
        nbt.method_10569("boardTier", boardTierAtStart)
        nbt.method_10544("rngSeed", rngSeed)
        nbt.method_10549("rankXpMult", rankXpMultiplier)
        nbt.method_10569("fatigueReduction", fatigueReduction)
        nbt.method_10556("resolved", resolved)
        return nbt
    }

    companion object {
        fun fromNbt(nbt: class_2487): ExpeditionInstance {
            val pokemonUuids = mutableListOf<UUID>()
            val pokemonList = nbt.method_10554("pokemonUuids", 10) // 10 = compound tag type
            for (i in 0 until pokemonList.size) {
                val entry = pokemonList.method_10602(i)
                pokemonUuids.add(entry.method_25926("uuid"))
            }

            val durationMillis: Long
            val elapsedMillis: Long
            val lastWallMillis: Long
            // If durationMillis is stored, the duration-and-elapsed layout is read; if not, the
            // timing is rebuilt from startTimeMillis and endTimeMillis.
            if (nbt.method_10545("durationMillis")) {
                durationMillis = nbt.method_10537("durationMillis")
                // Clamped into 0..durationMillis, so remainingMillis never exceeds the duration
                // and an overrun loads as exactly complete.
                elapsedMillis = nbt.method_10537("elapsedMillis").coerceIn(0L, durationMillis)
                lastWallMillis = if (nbt.method_10545("lastWallMillis")) {
                    nbt.method_10537("lastWallMillis")
                } else {
                    // If lastWallMillis is missing, it falls back to the load time.
                    System.currentTimeMillis()
                }
            } else {
                // Example: start 1000, end 61000 and now 31000 give a duration of 60000 and an
                // elapsed time of 30000. If now were 90000, elapsed would clamp to 60000 and the
                // expedition would load as complete. An end before the start gives a duration of
                // 0.
                val start = nbt.method_10537("startTimeMillis")
                val end = nbt.method_10537("endTimeMillis")
                val now = System.currentTimeMillis()
                durationMillis = (end - start).coerceAtLeast(0L)
                elapsedMillis = (now - start).coerceIn(0L, durationMillis)
                lastWallMillis = now
            }

            // When rankXpMult or fatigueReduction is absent, it falls back to 1.0 or 0, the same
            // values as the constructor defaults.
            return ExpeditionInstance(
                instanceId = nbt.method_25926("instanceId"),
                expeditionId = class_2960.method_60654(nbt.method_10558("expeditionId")),
                playerUuid = nbt.method_25926("playerUuid"),
                pokemonUuids = pokemonUuids,
                durationMillis = durationMillis,
                elapsedMillis = elapsedMillis,
                lastWallMillis = lastWallMillis,
                snapshotTEP = nbt.method_10574("tep"),
                snapshotSuccessChance = nbt.method_10574("successChance"),
                snapshotGreatChance = nbt.method_10574("greatChance"),
                snapshotLootMultiplier = nbt.method_10574("lootMult"),
                snapshotRareMultiplier = nbt.method_10574("rareMult"),
                snapshotPokemonXpMultiplier = nbt.method_10574("pokemonXpMult"),
                modeAtStart = class_2960.method_60654(nbt.method_10558("mode")),
                boardTierAtStart = nbt.method_10550("boardTier"),
                rngSeed = nbt.method_10537("rngSeed"),
                rankXpMultiplier = if (nbt.method_10545("rankXpMult")) nbt.method_10574("rankXpMult") else 1.0,
                fatigueReduction = if (nbt.method_10545("fatigueReduction")) nbt.method_10550("fatigueReduction") else 0,
                resolved = nbt.method_10577("resolved")
            )
        }
    }
}
