/*
 * Keeps two Expedition Board toggles in memory and mirrors them to a pretty-printed JSON file
 * under config. Both start false and are read from disk once, lazily, by ensureLoaded. Each toggle
 * loads first, then flips its flag, then rewrites the whole file. Because of that order, a toggle
 * made before any load never overwrites stored values with defaults.
 */
package com.solsavia.gui

import com.solsavia.SolsaVia
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path

/**
 * Client-only UI preferences (Expedition Board filter/sort toggles), persisted
 * to `config/cobblemon_expeditions_client.json`.
 */
object ClientUiPrefs {
    private data class Data(
        val hideLockedExpeditions: Boolean = false,
        val sortPowerAscending: Boolean = false,
    )

    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
    private val PATH: Path = Path.of("config", "cobblemon_expeditions_client.json")

    var hideLockedExpeditions: Boolean = false
        private set
    var sortPowerAscending: Boolean = false
        private set

    /**
     * Set before the file is read, so a missing or unreadable file is not retried and the defaults
     * stay.
     */
    private var loaded = false

    fun toggleHideLocked() {
        ensureLoaded()
        hideLockedExpeditions = !hideLockedExpeditions
        save()
    }

    fun toggleSortAscending() {
        ensureLoaded()
        sortPowerAscending = !sortPowerAscending
        save()
    }

    fun ensureLoaded() {
        if (loaded) return
        loaded = true
        try {
            if (!Files.exists(PATH)) return
            // A null parse result, such as from an empty file, keeps the defaults.
            val data = GSON.fromJson(Files.readString(PATH), Data::class.java) ?: return
            hideLockedExpeditions = data.hideLockedExpeditions
            sortPowerAscending = data.sortPowerAscending
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Could not read client UI prefs, using defaults", e)
        }
    }

    private fun save() {
        try {
            Files.createDirectories(PATH.parent)
            Files.writeString(PATH, GSON.toJson(Data(hideLockedExpeditions, sortPowerAscending)))
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Could not save client UI prefs", e)
        }
    }
}
