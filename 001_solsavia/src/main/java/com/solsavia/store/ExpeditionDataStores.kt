package com.solsavia.store

import com.solsavia.SolsaVia
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * Backend registry: stable ids mapped to factories. The two built-in backends
 * are seeded on object init; further backends are added through [register].
 */
object ExpeditionDataStores {
    /**
     * A concurrent map, so register() can run alongside create() and ids().
     */
    private val factories = ConcurrentHashMap<String, () -> ExpeditionDataStore>()

    init {
        register("world") { WorldSavedDataStore() }
        // Path.of is inside the lambda, so the configured directory is read only when this backend
        // is created, not at object init.
        register(SharedFileStore.ID) {
            SharedFileStore(
                Path.of(SolsaVia.config.storage.sharedDirectory),
            )
        }
    }

    /** Register (or override) a backend factory under [id]. */
    fun register(id: String, factory: () -> ExpeditionDataStore) {
        // put returns the replaced factory. A later registration always wins, including over the
        // built-ins.
        if (factories.put(id, factory) != null) {
            SolsaVia.LOGGER.warn(
                "Expedition data store '{}' was registered twice; using the newer one",
                id,
            )
        } else {
            SolsaVia.LOGGER.info("Registered expedition data store backend '{}'", id)
        }
    }

    /**
     * Returns a copy of the keys, not a live view.
     */
    fun ids(): Set<String> = factories.keys.toSet()

    /**
     * Instantiate the configured backend. An unknown id is logged as an error
     * and falls back to the world store instead of failing.
     */
    fun create(id: String): ExpeditionDataStore {
        val factory = factories[id]
        if (factory == null) {
            SolsaVia.LOGGER.error(
                "Unknown expedition storage backend '{}' (registered: {}); falling back to '{}'. " +
                    "If this is a multi-server setup, the addon providing that backend is missing.",
                id,
                ids().sorted(),
                "world",
            )
            // Built directly rather than through the "world" factory, so an overriding "world"
            // registration is not used here.
            return WorldSavedDataStore()
        }
        return factory()
    }
}
