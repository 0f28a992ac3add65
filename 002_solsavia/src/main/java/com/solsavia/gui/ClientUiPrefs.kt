/*
 * Holds client UI preferences and loads them lazily from a JSON file. Every mutator and soundScale
 * first calls ensureLoaded, which reads the file once per run. Each mutator then changes one field
 * and rewrites the whole snapshot through save. The public getters do not load anything
 * themselves, so callers reading them directly must call ensureLoaded first. Read or write
 * failures are logged and never thrown, and the in-memory values stay in use.
 */
package com.solsavia.gui

import com.solsavia.SolsaVia
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path

/**
 * Client-side UI preferences persisted to config/cobblemon_expeditions_client.json.
 */
object ClientUiPrefs {

    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
    private val PATH: Path = Path.of("config", "cobblemon_expeditions_client.json")

    private data class Data(
        val hideLockedExpeditions: Boolean = false,
        val sortPowerAscending: Boolean = false,
        val soundVolumePercent: Int = 100,
    )

    /**
     * Reading this before ensureLoaded gives the default, not the saved value.
     */
    var hideLockedExpeditions: Boolean = false
        private set
    var sortPowerAscending: Boolean = false
        private set
    /** Multiplier applied to every expedition sound at the client. 0 silences, 100 is full volume. */
    var soundVolumePercent: Int = 100
        private set

    /** Volume multiplier in the 0.0 to 1.0 range. */
    fun soundScale(): Float {
        ensureLoaded()
        return soundVolumePercent / 100f
    }

    /** Applies a new volume level, clamped to 0 to 100. */
    fun setSoundVolume(percent: Int) {
        ensureLoaded()
        // 150 becomes 100 and -5 becomes 0 before the value is saved.
        soundVolumePercent = percent.coerceIn(0, 100)
        save()
    }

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
        // The flag is set before reading, so a bad file is not retried and the defaults remain.
        loaded = true
        try {
            if (Files.exists(PATH)) {
                // An empty file parses to null, which leaves the defaults in place.
                val data = GSON.fromJson(Files.readString(PATH), Data::class.java) ?: return
                hideLockedExpeditions = data.hideLockedExpeditions
                sortPowerAscending = data.sortPowerAscending
                // The value is clamped again in case the file was edited by hand.
                soundVolumePercent = data.soundVolumePercent.coerceIn(0, 100)
            }
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Could not read client UI prefs, using defaults", e)
        }
    }

    private fun save() {
        try {
            Files.createDirectories(PATH.parent)
            // All three fields are written each time, so one change never drops the others.
            Files.writeString(PATH, GSON.toJson(Data(hideLockedExpeditions, sortPowerAscending, soundVolumePercent)))
        } catch (e: Exception) {
            SolsaVia.LOGGER.warn("Could not save client UI prefs", e)
        }
    }
}
