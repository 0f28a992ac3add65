package com.solsavia.data

import com.solsavia.SolsaVia
import com.solsavia.platform.Platforms
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.nio.file.Files
import java.nio.file.Path

/**
 * Sequential ID allocator:
 *  - Maintains a per-category counter persisted to `.id_counters.json`.
 *  - Seeds a counter from the existing ids the first time the category is seen
 *    (so new IDs continue from the highest one already known).
 */
object IdCounter {
    private val GSON = GsonBuilder().setPrettyPrinting().create()
    private val nextIds = mutableMapOf<String, Int>()
    private var loaded = false

    private val path: Path
        get() = Platforms.get().configDir().resolve("cobblemon_expeditions").resolve(".id_counters.json")

    /**
     * Allocate the next sequential id for [category]. [existingIds] is the current set of
     * fully qualified ids (namespace:path); on first allocation for this category the
     * counter is seeded to `max(suffix) + 1`.
     */
    @Synchronized
    fun next(category: String, existingIds: Iterable<String>): Int {
        // Loading happens once, on first use. `loaded` is set before reading, so a missing or
        // unreadable file is never retried. Any category it lacks is reseeded from the existing
        // ids.
        if (!loaded) load()
        // A stored counter always wins over the existing ids. Seeding runs only for categories
        // with no stored counter.
        val current = nextIds[category] ?: seedFromExisting(category, existingIds)
        nextIds[category] = current + 1
        // Saving after every allocation keeps a restart from handing out an id twice. A failed
        // save is only logged, and the id is still returned.
        save()
        return current
    }

    /** Allocate a full path like `<category>_3` for [category]. */
    fun nextPath(category: String, existingIds: Iterable<String>): String {
        return "${category}_${next(category, existingIds)}"
    }

    private fun seedFromExisting(category: String, existingIds: Iterable<String>): Int {
        val prefix = "${category}_"
        var max = 0
        for (full in existingIds) {
            val path = full.substringAfter(':')
            if (!path.startsWith(prefix)) continue
            val tail = path.removePrefix(prefix)
            // Tails that are not integers are skipped. For category `cave` with `a:cave_2`,
            // `a:cave_7` and `a:cave_boss`, the seed is 8. With no match, the seed is 1.
            val n = tail.toIntOrNull() ?: continue
            if (n > max) max = n
        }
        nextIds[category] = max + 1
        return max + 1
    }

    private fun load() {
        loaded = true
        if (!Files.exists(path)) return
        try {
            val json = GSON.fromJson(Files.readString(path), JsonObject::class.java)
            json?.entrySet()?.forEach { (k, v) ->
                val value = v.asInt
                // Non-positive stored values are dropped, so that category is reseeded. A
                // non-numeric value throws, and any entries read before it are kept.
                if (value > 0) nextIds[k] = value
            }
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to load id counters; starting fresh", e)
        }
    }

    private fun save() {
        try {
            Files.createDirectories(path.parent)
            val json = JsonObject()
            for ((k, v) in nextIds) json.addProperty(k, v)
            Files.writeString(path, GSON.toJson(json))
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to save id counters", e)
        }
    }
}
