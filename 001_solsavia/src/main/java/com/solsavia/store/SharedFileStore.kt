package com.solsavia.store

import com.solsavia.SolsaVia
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.RewardBundle
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.name
import net.minecraft.class_2487
import net.minecraft.class_2505
import net.minecraft.class_2507
import net.minecraft.class_7225
import net.minecraft.server.MinecraftServer

/**
 * A [ExpeditionDataStore] backed by a shared directory.
 *
 * Layout under the configured directory:
 *
 * ```
 * players/<uuid>.dat        full player record (written via a temp file and atomic move)
 * claims/resolution/<id>    empty marker; created-exclusively = resolve id
 * claims/reward/<id>        empty marker; created-exclusively = claim id
 * ```
 *
 * Records are written whole per player. Claims rely on exclusive file
 * creation: whoever creates the marker first wins the claim.
 */
class SharedFileStore(private val root: Path) : ExpeditionDataStore {
    override val id: String = ID

    /**
     * Only players passed through loadOrCreate are held in memory. peek returns null for everyone
     * else, even when a file exists.
     */
    override val keepsOfflinePlayersResident: Boolean = false

    private val resident = ConcurrentHashMap<UUID, PlayerExpeditionData>()
    private var registries: class_7225.class_7874? = null

    private val playersDir: Path get() = root.resolve("players")
    private val resolutionClaimsDir: Path get() = root.resolve("claims").resolve("resolution")
    private val rewardClaimsDir: Path get() = root.resolve("claims").resolve("reward")

    private fun recordPath(playerUuid: UUID): Path = playersDir.resolve("$playerUuid.dat")

    /**
     * Set in start() and cleared in stop(). Reads and writes fail outside that window.
     */
    private fun registries(): class_7225.class_7874 = registries
        ?: error("SharedFileStore used before start(); the server lifecycle hook did not run")

    override fun start(server: MinecraftServer) {
        registries = server.method_30611()
        Files.createDirectories(playersDir)
        Files.createDirectories(resolutionClaimsDir)
        Files.createDirectories(rewardClaimsDir)
        // Runs after the claim directories exist, so listing them normally succeeds.
        pruneStaleClaims()
        SolsaVia.LOGGER.info(
            "Shared expedition storage at {}",
            root.toAbsolutePath().normalize(),
        )
    }

    override fun stop() {
        // Flush before clearing, and before registries is nulled, because writeRecord needs the
        // registries.
        flushAll()
        resident.clear()
        registries = null
    }

    /**
     * A missing file yields a fresh record. An unreadable file throws from readRecord, and nothing
     * is cached.
     */
    override fun loadOrCreate(playerUuid: UUID): PlayerExpeditionData = resident.getOrPut(playerUuid) {
        readRecord(playerUuid) ?: PlayerExpeditionData(playerUuid)
    }

    override fun peek(playerUuid: UUID): PlayerExpeditionData? = resident[playerUuid]

    override fun unload(playerUuid: UUID) {
        // Write the record to the shared directory before dropping it.
        val data = resident[playerUuid] ?: return
        // Writes even when the record is clean. A failed write is logged and leaves the record
        // dirty, so it stays in memory and the next flush retries.
        writeRecord(data)
        if (!data.isDirty) resident.remove(playerUuid)
    }

    override fun resident(): Collection<PlayerExpeditionData> = resident.values

    override fun claimResolution(data: PlayerExpeditionData, instanceId: UUID): Boolean {
        // Local checks come first, so markers are made only for active, unresolved instances. The
        // marker is never removed here.
        val instance = data.getActiveExpedition(instanceId) ?: return false
        if (instance.resolved) return false
        return tryClaim(resolutionClaimsDir.resolve(instanceId.toString()))
    }

    override fun claimReward(data: PlayerExpeditionData, rewardId: UUID): RewardBundle? {
        // The marker is created before the reward is looked up. If the reward is absent, the
        // marker remains and null is returned.
        if (!tryClaim(rewardClaimsDir.resolve(rewardId.toString()))) return null
        val bundle = data.removeReward(rewardId) ?: return null
        // Written at once so the removal reaches the shared file, not just memory.
        writeRecord(data)
        return bundle
    }

    override fun flush(data: PlayerExpeditionData) {
        if (data.isDirty) writeRecord(data)
    }

    override fun flushAll() {
        resident.values.forEach(::flush)
    }

    /**
     * Atomically create [marker]; true when this server created it. Any I/O
     * failure counts as "not claimed".
     */
    private fun tryClaim(marker: Path): Boolean = try {
        Files.createFile(marker)
        true
    } catch (e: FileAlreadyExistsException) {
        false
    } catch (e: Exception) {
        SolsaVia.LOGGER.error("Could not write claim marker {}; treating as lost", marker, e)
        false
    }

    private fun readRecord(playerUuid: UUID): PlayerExpeditionData? {
        val path = recordPath(playerUuid)
        if (!Files.exists(path)) return null
        return try {
            val tag: class_2487 = class_2507.method_30613(path, class_2505.method_53898())
            // Marked clean so an unchanged record is not rewritten on flush.
            PlayerExpeditionData.fromNbt(tag, registries())
                .also { it.clearDirty() }
        } catch (e: Exception) {
            // Surface rather than silently creating a fresh record.
            SolsaVia.LOGGER.error("Failed to read expedition record {}", path, e)
            throw e
        }
    }

    private fun writeRecord(data: PlayerExpeditionData) {
        val target = recordPath(data.playerUuid)
        // The temp file sits next to the target so the atomic move stays within one directory.
        val temp = target.resolveSibling("${data.playerUuid}.dat.tmp")
        try {
            class_2507.method_30614(data.toNbt(registries()), temp)
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            // Cleared only after the move succeeds. On failure the record stays dirty, so the next
            // flush retries.
            data.clearDirty()
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to write expedition record for {}", data.playerUuid, e)
            runCatching { Files.deleteIfExists(temp) }
        }
    }

    /** Drop claim markers older than [CLAIM_RETENTION_MILLIS] on startup. */
    private fun pruneStaleClaims() {
        val cutoff = System.currentTimeMillis() - CLAIM_RETENTION_MILLIS
        var pruned = 0
        for (dir in listOf(resolutionClaimsDir, rewardClaimsDir)) {
            try {
                Files.newDirectoryStream(dir).use { stream ->
                    for (path in stream) {
                        // Age is judged by last-modified time. A marker counts only if this call
                        // deleted it.
                        if (Files.getLastModifiedTime(path).toMillis() < cutoff && Files.deleteIfExists(path)) {
                            pruned++
                        }
                    }
                }
            } catch (e: Exception) {
                SolsaVia.LOGGER.warn("Could not prune claim markers in {}: {}", dir.name, e.message)
            }
        }
        if (pruned > 0) {
            SolsaVia.LOGGER.info("Pruned {} stale expedition claim markers", pruned)
        }
    }

    companion object {
        const val ID = "shared_file"

        /**
         * 14 days is 14 × 86,400,000 = 1,209,600,000 ms. After pruning, the same id can be claimed
         * again.
         */
        private const val CLAIM_RETENTION_MILLIS = 14L * 24 * 60 * 60 * 1000
    }
}
